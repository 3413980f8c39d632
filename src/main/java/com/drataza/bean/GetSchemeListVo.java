package com.drataza.bean;

import java.util.List;

/**
 * The scheme list reply: its schemeListVoList holds the schemes.
 */
public class GetSchemeListVo {
	/**
	 * 方案列表
	 */
	private List<SchemeListVo> schemeListVoList;

	/**
	 * 获取 方案列表
	 */
	public List<SchemeListVo> getSchemeListVoList() {
		return schemeListVoList;
	}
}
