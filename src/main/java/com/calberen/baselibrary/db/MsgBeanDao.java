/*
 * Adds to the MsgBean DAO a query by column values with ordering: it builds one column = ? clause
 * per map entry, joins them with AND and sorts on one column. Both queries bind the values as
 * arguments rather than putting them into the SQL text.
 */
package com.calberen.baselibrary.db;

import com.calberen.baselibrary.entity.MsgBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * MsgBean 的 DAO. 与 RuntimeExceptionDao 一样, SQLException 以 RuntimeException 抛出.
 * 查询条件的键是列名(group_Id 可直接放 MsgGroup 对象), 值都作为参数传给 SQL.
 */
public class MsgBeanDao extends RuntimeExceptionDao<MsgBean, Integer> {

	public MsgBeanDao(Dao<MsgBean, Integer> dao) {
		super(dao);
	}

	/**
	 * 按列名=值(全部满足)查询
	 */
	public List<MsgBean> queryForFieldValuesTwo(Map<String, Object> fieldValues) {
		// Delegates unchanged to the inherited queryForFieldValuesArgs.
		return queryForFieldValuesArgs(fieldValues);
	}

	/**
	 * 按列名=值(全部满足)查询, 并按 orderBy 列排序
	 */
	public List<MsgBean> queryForFieldValuesOrderby(Map<String, Object> fieldValues, String orderBy, boolean ascending) {
		try {
			QueryBuilder<MsgBean, Integer> qb = queryBuilder();
			// An empty map adds no WHERE, so every message comes back, sorted.
			if (!fieldValues.isEmpty()) {
				Where<MsgBean, Integer> where = qb.where();
				for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
					where.eq(entry.getKey(), new SelectArg(entry.getValue()));
				}
				// and(n) joins the last n clauses; a single entry's eq is already the whole
				// condition. Example: {userId, group_Id} gives userId = ? AND group_Id = ?.
				if (fieldValues.size() > 1) {
					where.and(fieldValues.size());
				}
			}
			qb.orderBy(orderBy, ascending);
			return query(qb.prepare());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
