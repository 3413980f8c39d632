/*
 * Holds the logged-in user's profile. id and gender have setters, while mobile, realName and
 * birthday are only read here.
 */
package com.drataza.bean;

/**
 * 用户信息：登录、注册、完善资料后服务器返回的 jsondata。gender 为 1 男、2 女，未填写时为 0。
 */
public class UserInfo {
	/**
	 * 用户编号
	 */
	private int id;
	/**
	 * 手机号码
	 */
	private String mobile;
	/**
	 * 真实姓名
	 */
	private String realName;
	/**
	 * 性别
	 */
	private int gender;
	/**
	 * 出生日期
	 */
	private String birthday;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealName() {
		return realName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}
}
