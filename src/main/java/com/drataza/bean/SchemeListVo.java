package com.drataza.bean;

/**
 * One entry in a scheme list. isRead and isReply are ints, 0 when never set. schemeId can be null.
 */
public class SchemeListVo {
	/**
	 * 方案编号
	 */
	private Long schemeId;
	/**
	 * 创建时间
	 */
	private String creatDate;
	/**
	 * 方案名称
	 */
	private String schemeName;
	/**
	 * 是否已读
	 */
	private int isRead;
	/**
	 * 是否已回复
	 */
	private int isReply;

	/**
	 * 获取 方案编号
	 */
	public Long getSchemeId() {
		return schemeId;
	}

	/**
	 * 设置 方案编号
	 */
	public void setSchemeId(Long schemeId) {
		this.schemeId = schemeId;
	}

	/**
	 * 获取 创建时间
	 */
	public String getCreatDate() {
		return creatDate;
	}

	/**
	 * 设置 创建时间
	 */
	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	/**
	 * 获取 方案名称
	 */
	public String getSchemeName() {
		return schemeName;
	}

	/**
	 * 设置 方案名称
	 */
	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * 获取 是否已读
	 */
	public int getIsRead() {
		return isRead;
	}

	/**
	 * 设置 是否已读
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * 获取 是否已回复
	 */
	public int getIsReply() {
		return isReply;
	}

	/**
	 * 设置 是否已回复
	 */
	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

}
