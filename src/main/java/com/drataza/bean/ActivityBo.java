/*
 * Holds one news entry, either a server activity or a saved push message, told apart by type.
 * SortClass is an inner class, so it is created through an ActivityBo instance (bo.new
 * SortClass()). It orders entries by comparing createTime strings, which matches time order only
 * while every createTime uses the same zero-padded pattern.
 */
package com.drataza.bean;

import java.util.Comparator;

/**
 * 最新资讯：服务器的活动（type 1）或本地保存的推送消息（type 2）。时间为 "yyyy-MM-dd HH:mm:ss" 文本。
 */
public class ActivityBo {
	/**
	 * 编号：活动编号，或本地消息的 msgId
	 */
	private Long id;
	/**
	 * 标题
	 */
	private String activities;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 活动时间
	 */
	private String activityTime;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 是否已读
	 */
	private boolean readStatus;
	/**
	 * 1 服务器活动，2 本地消息
	 */
	private int type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivities() {
		return activities;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 按创建时间排序，最新的在前。"yyyy-MM-dd HH:mm:ss" 文本按字符比较即按时间比较。
	 */
	public class SortClass implements Comparator<ActivityBo> {
		@Override
		public int compare(ActivityBo lhs, ActivityBo rhs) {
			// rhs before lhs reverses natural order, so a later time compares greater and sorts
			// first; a null createTime on either side throws NullPointerException.
			return rhs.getCreateTime().compareTo(lhs.getCreateTime());
		}
	}
}
