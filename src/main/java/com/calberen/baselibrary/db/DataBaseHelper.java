/*
 * Opens the SQLite file msg.db through ORMLite and, on first open, creates the MsgGroup and
 * MsgBean tables; DataBaseManager shares one instance of it and takes both DAOs from its
 * connection source.
 */
package com.calberen.baselibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.entity.MsgGroup;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 消息数据库(MsgGroup, MsgBean 两张表)
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "msg.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this one is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Runs only when msg.db does not exist yet; MsgGroup is created first, as the table
			// that MsgBean's group_Id refers to.
			TableUtils.createTable(connectionSource, MsgGroup.class);
			TableUtils.createTable(connectionSource, MsgBean.class);
		} catch (SQLException e) {
			// A failed create is rethrown unchecked, so opening the database fails rather than
			// going on without tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}
}
