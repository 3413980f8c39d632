/*
 * Groups the question list with a customer id and a type id.
 */
package com.drataza.bean;

import java.util.List;

public class SaveAnswersVo {
	/**
	 * 问题列表
	 */
	private List<QuestionVo> questionVoList;

	private Long custId;

	private Long typeId;
	/**
	 * 获取 问题列表
	 */
	public List<QuestionVo> getQuestionVoList() {
		return questionVoList;
	}

	/**
	 * 设置 问题列表
	 */
	public void setQuestionVoList(List<QuestionVo> questionVoList) {
		this.questionVoList = questionVoList;
	}

	/**
	 * Returns a primitive, so the Long field is unboxed and must be set first; getTypeId works the
	 * same way.
	 */
	public long getCustId() {
		return custId;
	}

	public void setCustId(long custId) {
		this.custId = custId;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}
}
