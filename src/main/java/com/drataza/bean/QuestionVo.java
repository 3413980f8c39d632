package com.drataza.bean;

import java.util.List;

/**
 * One question of a survey: its id and the answers given to it.
 */
public class QuestionVo {
	/**
	 * 问题编号
	 */
	private Long qId;
	/**
	 * 答案列表
	 */
	private List<AnswerVo> answerVoList;
	public Long getqId() {
		return qId;
	}
	public void setqId(Long qId) {
		this.qId = qId;
	}
	public List<AnswerVo> getAnswerVoList() {
		return answerVoList;
	}
	public void setAnswerVoList(List<AnswerVo> answerVoList) {
		this.answerVoList = answerVoList;
	}
}
