/*
 * Collects the real name, gender and birth date a newly registered user still lacks, checks them
 * locally, and posts them as one JSON string under the form field "data" to Cache.infoperfectURL.
 * The user id arrives as the "id" intent extra and is sent back unchanged. On a "200" reply, the
 * returned user is stored on the application and the XMPP push service is restarted for that user.
 * Any open RegistActivity is then finished and HomeActivity opens.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.DateUtil;
import com.leading.xmpp_client.server.ServiceManager;
import com.leading.xmpp_client.tools.Constants;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMoreActivity extends BaseActivity implements View.OnClickListener{


	private Activity context;
	/**
	 * User id from the "id" extra; -1 when the extra is missing, and that value is still posted.
	 */
	private int id;
	private String usersex;
	private String userdate;
	private String username;
	private ImageButton imgbtn_sex;
	private EditText et_date;
	private EditText et_username;
	private ImageView img_date;
	private Button btn_ok;
	/**
	 * Gender toggle state; it starts true, matching imgeIDs[0], and is sent as "1" when true or
	 * "2" when false.
	 */
	private boolean isMan = true;
	
	private Integer[] imgeIDs = {R.drawable.sex_boy,R.drawable.sex_gilr};
	private TitleBarLayout titleLayout;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because httpClient passes it to D7HttpClient.post.
		view = LayoutInflater.from(this).inflate(R.layout.activity_register_more,null);
		setContentView(view);
		id = getIntent().getIntExtra("id", -1);
		
		init();
	}

	private void init() {
		
		titleLayout = (TitleBarLayout) findViewById(R.id.reg_more_title);
		imgbtn_sex = (ImageButton) findViewById(R.id.imgbtn_sexregistermore);
		img_date = (ImageView) findViewById(R.id.img_date);
		btn_ok = (Button) findViewById(R.id.btn_Registmore);
		et_username = (EditText) findViewById(R.id.edit_username);
		et_date = (EditText) findViewById(R.id.edit_userdate);
		context = this;
		btn_ok.setOnClickListener(this);
		imgbtn_sex.setOnClickListener(this);
		titleLayout.setBackListener(context);
		// The date icon and the date field both go to DateUtil's Widget, which is an inner class
		// and so needs a DateUtil instance to be built.
		DateUtil.Widget dataWidget = new DateUtil().new Widget(context);
		dataWidget.setEditTextForAlertTimer(img_date, et_date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_sexregistermore:
			if(isMan){
				isMan = false;
				imgbtn_sex.setBackgroundResource(imgeIDs[1]);
			}else{
				isMan = true;
				imgbtn_sex.setBackgroundResource(imgeIDs[0]);
			}
			break;
		case R.id.btn_Registmore:
			usersex = isMan?"1":"2";
			username = et_username.getText().toString();
			userdate = et_date.getText().toString();
			// Checks run in this order and stop at the first failure with its own toast: the
			// name's characters, then an empty name, then an empty birth date. Nothing is sent
			// unless all three pass.
			if (!StringUtils.isChineseOrEnglish(username)){
				DialogAlertUtil.showToast(context, "姓名只能是汉字或英文");
				break;
			}
			
			if(TextUtils.isEmpty(username)){
				DialogAlertUtil.showToast(context, "请填写姓名");
				break;
			}
			
			if(TextUtils.isEmpty(userdate)){
				DialogAlertUtil.showToast(context, "请填写出生日期");
				break;
			}
			
			JSONObject json = new JSONObject();
			try {
				json.put("id", id);
				json.put("realName", username);
				json.put("gender", usersex);
				json.put("birthday", userdate);
				
				RequestParams params = new RequestParams();
				params.put("data", json.toString());
				httpClient(params);
			} catch (JSONException e) {
				e.printStackTrace();
				DialogAlertUtil.showToast(context, "填写的信息有误");
			}
			
			break;
			

		default:
			break;
		}
	}




	/**
	 * 完善资料请求网络
	 * @param params
	 */
	protected void httpClient(RequestParams params) {
		D7HttpClient.post(context, view, Cache.infoperfectURL, params,new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {// 完成后调用，失败，成功，都调用
				super.onFinish();
			}
			 @Override
		        public void onFailure(Throwable e, JSONArray errorResponse) {
		            super.onFailure(e, errorResponse);
		        }
			 @Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				String code = response.optString("code");
				
                // The reply code is compared as a string. "-1" gets the name-format toast, and any
                // other value gets the generic error toast, leaving the user on this screen.
                if ("200".equals(code)) {
                	DialogAlertUtil.showToast(context, "注册成功");
                	UserInfo userInfo = GsonUtil.json2T(response.optString("jsondata"),
                   			UserInfo.class);
                    ((DrataZaApplication)getApplication()).setUserInfo(userInfo);
                    
                   	// The push service logs in with the mobile number from the returned user, not
                   	// with the typed name.
                   	startXMPP(userInfo.getMobile(), "XMPP_PASSWORD_PLACEHOLDER", "xmpp.example", Cache.PUSH_PORT);
					
                   	Intent in = new Intent(RegisterMoreActivity.this,HomeActivity.class);
                    
                   	/**
                   	 * 关闭对应的页面
                   	 */
                   	Activity act = ((DrataZaApplication)getApplication()).getActivity(RegistActivity.class.getCanonicalName());
                   	// Finishes the earlier registration screen, looked up by class name in the
                   	// application, only when it is found and not already finishing.
                   	if(act != null && !act.isFinishing()){
                   		act.finish();
 					}
                   	startActivity(in);
                   	RegisterMoreActivity.this.finish();
                   	
                } else  if ("-1".equals(code)) {
                	DialogAlertUtil.showToast(context, "姓名只能是汉字或英文");
                } else{
                	DialogAlertUtil.showToast(context, "填写的信息有误");
                }
                
			}
		});
	}
	
	/**
	 * Sets the icon and credentials on the shared XMPP service manager, then stops and starts the
	 * service, so the start comes after setUserInfo.
	 */
	private void startXMPP(String userId, String password, String ip, String port) {
		ServiceManager serviceManager ;
		serviceManager = Constants.getXmppServiceManager(context);
        serviceManager.setNotificationIcon(R.drawable.ic_launcher);// 通知栏图标

        serviceManager.setUserInfo(userId, password, ip, port);// 用户名/密码/IP地址/端口号
        
        serviceManager.stopService();
        serviceManager.startService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed with a toast asking the user to complete their information; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogAlertUtil.showToast(context, "请完善您的个人信息");
			return true;
		} 
		return super.onKeyDown(keyCode, event);
    }
	
}
