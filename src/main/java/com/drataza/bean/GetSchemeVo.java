package com.drataza.bean;

/**
 * One scheme's reply: its id and its text.
 */
public class GetSchemeVo {
	/**
	 * 方案编号
	 */
	private Long schemeId;
	/**
	 * 方案内容
	 */
	private String text;

	public Long getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(Long schemeId) {
		this.schemeId = schemeId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
