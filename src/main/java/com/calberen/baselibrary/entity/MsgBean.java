/*
 * Maps one message row of the MsgBean table through ORMLite annotations. ORMLite uses the
 * no-argument constructor when reading rows. The other constructor sets the fields a new message
 * needs before DataBaseManager.insertMessage stores it.
 */
package com.calberen.baselibrary.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条消息(推送或聊天). 列名 msgId, group_Id, userId, businessInstanceId, msgPubTime 是
 * DataBaseManager 查询时用的名字.
 */
@DatabaseTable(tableName = "MsgBean")
public class MsgBean {

	/**
	 * Generated by SQLite on insert; it stays 0 on a new object until create writes the id back.
	 */
	@DatabaseField(generatedId = true, columnName = "msgId")
	private int msgId;

	@DatabaseField(columnName = "msgTitle")
	private String msgTitle;

	@DatabaseField(columnName = "msgDetail")
	private String msgDetail;

	// 格式 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm, 按字符串排序即按时间排序
	@DatabaseField(columnName = "msgPubTime")
	private String msgPubTime;

	@DatabaseField(columnName = "readState")
	private boolean readState;

	// 业务实例id(推送带来的 NOTIFICATION_ID)
	@DatabaseField(columnName = "businessInstanceId")
	private String businessInstanceId;

	@DatabaseField(columnName = "redrectUri")
	private String redrectUri;

	@DatabaseField(columnName = "userId")
	private String userId;

	// 聊天: "1"收到, "2"发出; 方案: "1-0-0-0"等; 其他 "no"
	@DatabaseField(columnName = "type")
	private String type;

	/**
	 * Only the group's id is stored in group_Id; a MsgBean read back carries a MsgGroup whose
	 * other fields are unset unless it is refreshed.
	 */
	@DatabaseField(columnName = "group_Id", foreign = true)
	private MsgGroup msgGroup;

	public MsgBean() {
	}

	/**
	 * msgTitle, businessInstanceId and redrectUri are left null here and are set through their
	 * setters.
	 */
	public MsgBean(String msgDetail, String msgPubTime, boolean readState, MsgGroup msgGroup, String userId,
			String type) {
		this.msgDetail = msgDetail;
		this.msgPubTime = msgPubTime;
		this.readState = readState;
		this.msgGroup = msgGroup;
		this.userId = userId;
		this.type = type;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgDetail() {
		return msgDetail;
	}

	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}

	public String getMsgPubTime() {
		return msgPubTime;
	}

	public void setMsgPubTime(String msgPubTime) {
		this.msgPubTime = msgPubTime;
	}

	public boolean getReadState() {
		return readState;
	}

	public void setReadState(boolean readState) {
		this.readState = readState;
	}

	public void setBusinessInstanceid(String businessInstanceId) {
		this.businessInstanceId = businessInstanceId;
	}

	public void setRedrectUri(String redrectUri) {
		this.redrectUri = redrectUri;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMsgGroup(MsgGroup msgGroup) {
		this.msgGroup = msgGroup;
	}
}
