package com.drataza.bean;

/**
 * One line of a saved survey record's content, shown by HisAdapter.
 */
public class ProgramContent {
	/**
	 * 内容
	 */
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
