/*
 * Holds the server endpoints the app calls, plus the push server host and port and a local folder
 * path, all built by string concatenation when the class is first loaded. Most URLs derive from
 * IP, either through BASE_URL (IP + "/app/"), through BASE_URL_HD (IP + "/hd/"), or by adding a
 * path to IP directly.
 */
package com.drataza.cache;

import com.calberen.baselibrary.util.BasicUtils;

/**
 * 定义一些常量
 * 
 */
public final class Cache {
	
	/**
	 * Read once, at class load, from the system property drataza.server, with the literal as the
	 * fallback when the property is unset. Every URL below depends on it, and static fields
	 * initialize top to bottom, so it must stay declared first.
	 */
	public final static String IP = System.getProperty("drataza.server", "http://app.health-portal.example");

	public static final String PUSH_IP = "app.health-portal.example";

	public static final String PUSH_PORT = "15222";
	/**
	 * BASE_URL is not final, but each field built from it copies its value at initialization. For
	 * example, loginURL becomes IP + "/app/login.htm", and assigning BASE_URL later leaves
	 * loginURL unchanged.
	 */
	public static String BASE_URL = IP + "/app/";
	public static final String BASE_URL_HD = IP + "/hd/";
	public static String loginURL = BASE_URL + "login.htm";
	public static String regvcURL = BASE_URL + "regvc.htm";
	public static String regURL = BASE_URL_HD + "customer/addCustomer.htm";
	public static String getrevcURL = BASE_URL + "getrevc.htm";
	public static String vdrevcURL = BASE_URL + "vdrevc.htm";
	public static String repwURL = BASE_URL + "repw.htm";
	public static String infoperfectURL = IP + "/hd/customer/updateCustomer.htm";
	public static String getAnswersListURL = BASE_URL + "getAnswersList.htm";
	public static String getAnswersURL = BASE_URL + "getAnswers.htm";
	public static String getSchemeListURL = BASE_URL + "getSchemeList.htm";
	public static String getSchemeURL = BASE_URL + "getScheme.htm";
	public static String saveConsultURL = BASE_URL + "saveConsult.htm";
	public static String saveAnsersUrl = BASE_URL + "saveAnsers.htm";
	public static String addIdea = BASE_URL_HD + "idea/addIdea.htm";// 意见反馈
	public static String activation = BASE_URL + "activation.htm";// 激活数码卡
	public static String getService = BASE_URL + "getService.htm";// 激活健康卡
	public final static String getVersion = IP + "/appVersions/newest.htm";
	public static final String BALANCE = BASE_URL + "balance.htm";
	public static final String getDoctor = BASE_URL + "getDoctormessage.htm";
	 /**
	  * Resolved once, at class load, from BasicUtils.getSDPath(). It ends with "/drataza/", so
	  * callers can append file names directly.
	  */
	 public final static  String BASE_LOCAL_FOLDER = BasicUtils.getSDPath() +"/drataza/";
	 public static String findtjimagesList = BASE_URL + "findtjimagesList.htm";
	 public static String saveImage = BASE_URL + "saveImage.htm";
	 public static final String GET_CARD=BASE_URL+"getCard.htm";
	// 错误报告
	public static final String ERROR_LOG = BASE_URL + "saveErrorLog.htm";
	//删除图片列表条目
	public static final String  DELETE_IMAGES_LIST = BASE_URL+"/deletetjimageslist.htm";
	/**
	 * Spells out the "/app/" segment on IP instead of using BASE_URL. It therefore matches
	 * BASE_URL's prefix only while BASE_URL keeps its initial value.
	 */
	public static final String GETTRANSACTIONCODE=IP+"/app/bank/order.htm";
	public static final String UPDATAPWD=IP+"/hd//customer/saveNewPwd.htm";
	//服务器回调地址
	public static final String SERVER_NOTIFY_URL=IP+"/app/bank/reload.htm";
	//历史预约
	public static final String GET_RESERVE=IP+"/hd/reserve/getReserve.htm";
	//添加预约
	public static final String ADD_RESERVE=IP+"/hd/reserve/addReserve.htm";
	//更新预约
	public static final String UPDATE_RESERVE=IP+"/hd/reserve/updateReserve.htm";
	//获取活动列表
	public static final String GET_ACTIVITY_LIST=IP+"/hd/activity/getActivityList.htm";
}
