/*
 * Gives callers one entry point to the message database: each instance takes the process-wide
 * DataBaseHelper for the current application context, builds a MsgBeanDao and a MsgGroup DAO from
 * it, finds or creates groups by name and stores messages. The helper and its context are static
 * and guarded by the class lock, which getMsgGroup also takes.
 */
package com.calberen.baselibrary.db;

import android.content.Context;

import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.entity.MsgGroup;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息数据库的入口: 分组的查找/创建, 消息的保存, 以及 MsgBean 的 DAO
 */
public class DataBaseManager {

	/**
	 * 全应用共用一个数据库连接; Application 换了(如测试中每次新建)时重建
	 */
	private static DataBaseHelper helper;
	private static Context helperContext;

	private MsgBeanDao msgBeanDao;
	private RuntimeExceptionDao<MsgGroup, Integer> msgGroupDao;

	public DataBaseManager(Context context) {
		// Passing the application context keeps the shared helper from holding on to an activity.
		DataBaseHelper dbHelper = getHelper(context.getApplicationContext());
		try {
			// Wrapping the plain DAO gives MsgBeanDao the unchecked-exception methods plus its own
			// queries.
			msgBeanDao = new MsgBeanDao(DaoManager.createDao(dbHelper.getConnectionSource(), MsgBean.class));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		msgGroupDao = dbHelper.getRuntimeExceptionDao(MsgGroup.class);
	}

	private static synchronized DataBaseHelper getHelper(Context appContext) {
		// Compared by identity, so a new Application object, even of the same class, gets a new
		// helper.
		if (helper == null || helperContext != appContext) {
			helper = new DataBaseHelper(appContext);
			helperContext = appContext;
		}
		return helper;
	}

	public MsgBeanDao getMsgBeanDAO() {
		return msgBeanDao;
	}

	/**
	 * 取名为 groupName 的分组, 没有则新建
	 */
	public MsgGroup getMsgGroup(String groupName) {
		// 不同实例(接收器, 各界面的线程)共用一个锁, 同名分组只建一次
		synchronized (DataBaseManager.class) {
			Map<String, Object> values = new HashMap<String, Object>(1);
			values.put("groupName", groupName);
			// groupName is a unique column in MsgGroup, so at most one row comes back.
			List<MsgGroup> groups = msgGroupDao.queryForFieldValuesArgs(values);
			if (groups.size() > 0) {
				return groups.get(0);
			}
			MsgGroup group = new MsgGroup(groupName);
			// Query and create stay under one lock; otherwise two callers could both miss the name
			// and the second insert would break the unique constraint.
			msgGroupDao.create(group);
			return group;
		}
	}

	/**
	 * 保存一条消息
	 */
	public void insertMessage(MsgBean msgBean) {
		// create writes the generated msgId back into msgBean.
		msgBeanDao.create(msgBean);
	}
}
