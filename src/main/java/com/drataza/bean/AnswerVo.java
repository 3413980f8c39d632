/*
 * Holds one answer as a Long id and a String value, each null until set.
 */
package com.drataza.bean;

public class AnswerVo {
	/**
	 * 编号
	 */
	private Long aId;
	/**
	 * 答案
	 */
	private String aValue;
	public Long getaId() {
		return aId;
	}
	public void setaId(Long aId) {
		this.aId = aId;
	}
	public String getaValue() {
		return aValue;
	}
	public void setaValue(String aValue) {
		this.aValue = aValue;
	}
}
