/*
 * Serializable record of a health plan entry with six String fields, among them the creation date
 * and the read flag, exposed only through getters, setters, a no-argument constructor and
 * toString.
 */
package com.drataza.bean;

import java.io.Serializable;

public class Healthprograms implements Serializable {

	/**
	 * Declared explicitly so the serialization version does not follow the class's computed hash.
	 */
	private static final long serialVersionUID = 1L;

	// creatDate 创建时间 schemeName 计划名称 isRead 是否已读 titleName 标题 pageName 页面名称
	private String schemeId;
	private String creatDate;
	private String schemeName;
	private String isRead;
	private String titleName;
	private String pageName;

	

	public String getSchemeId() {
		return schemeId;
	}


	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}


	public String getCreatDate() {
		return creatDate;
	}



	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}



	public String getSchemeName() {
		return schemeName;
	}



	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}



	public String getIsRead() {
		return isRead;
	}



	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}



	public String getTitleName() {
		return titleName;
	}



	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}



	public String getPageName() {
		return pageName;
	}



	public void setPageName(String pageName) {
		this.pageName = pageName;
	}


	/**
	 * Static accessor for the serialization version, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}



	@Override
	public String toString() {
		// Lists all six fields; unset ones print as null.
		return "Healthprograms [schemeId=" + schemeId + ", creatDate="
				+ creatDate + ", schemeName=" + schemeName + ", isRead="
				+ isRead + ", titleName=" + titleName + ", pageName="
				+ pageName + "]";
	}



	public Healthprograms() {
		super();
	}

	
}
