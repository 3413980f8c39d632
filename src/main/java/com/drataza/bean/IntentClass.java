package com.drataza.bean;

import java.io.Serializable;

/**
 * Carries an activity class in an Intent extra ("tclass"), so MainTabActivity knows which screen
 * to open in its tab.
 */
public class IntentClass implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 要打开的页面
	 */
	private Class<?> classz;

	public Class<?> getClassz() {
		return classz;
	}

	public void setClassz(Class<?> classz) {
		this.classz = classz;
	}
}
