package com.calberen.baselibrary.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分组: "1"方案, "2"活动, "3"聊天, "4"本地消息. MsgBean 以 group_Id 指向分组.
 */
@DatabaseTable(tableName = "MsgGroup")
public class MsgGroup {

	@DatabaseField(generatedId = true, columnName = "id")
	private int id;

	@DatabaseField(columnName = "groupName", unique = true)
	private String groupName;

	/**
	 * 本次运行中加入的消息, 只在内存中; 持久化由 DataBaseManager.insertMessage 完成.
	 */
	private List<MsgBean> msgList = new ArrayList<MsgBean>();

	public MsgGroup() {
	}

	public MsgGroup(String groupName) {
		this.groupName = groupName;
	}

	public void addMsg(MsgBean msgBean) {
		msgList.add(msgBean);
	}
}
