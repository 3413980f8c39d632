/*
 * Displays the text of one scheme. It reads the scheme id and title from the extras that the plan
 * list puts in, asks the server for that scheme, and puts the response's "text" field into the
 * content view.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.GetSchemeVo;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadContent extends BaseActivity{
	private String titleText;
	private TextView titleTv;
	private TextView txAddContent;
	private View view;
	int item = -1;
	Long schemeId = null;
	JSONObject WriteDateObj;
	GetSchemeVo schemeObj = new GetSchemeVo();
	String strContent = null;
	List<BasicNameValuePair> sendData;
	String url = Cache.getSchemeURL;
	Handler mainHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.readcontent, null,false);
		setContentView(view);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These keys are the ones PlanAnalysicResult writes on a row click. Bundle.getLong gives 0
		// if schemeId is absent.
		item = bundle.getInt("Item");
		titleText = bundle.getString("titleText");
		schemeId = bundle.getLong("schemeId");
		init();
	}
	
	public void init(){
		TitleBarLayout title = (TitleBarLayout)findViewById(R.id.title_bar);
		title.setBackListener(this);
		title.setHomeListener(this);
		titleTv = (TextView) findViewById(R.id.readtextView);
		titleTv.setText(titleText);
		txAddContent = (TextView) findViewById(R.id.readContent);
		WriteDateObj = new JSONObject();
		sendData = new ArrayList<BasicNameValuePair>();
		// Posting delays the request until onCreate has returned and the views are set up.
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				getCheakContent();
			}
		});
	}
	
	public void getCheakContent(){
		JSONObject object;
		object = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			object.put("schemeId", schemeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses the same "data" form-field convention as the list request, but sends it as a GET.
		params.put("data", object.toString());
		D7HttpClient.get(ReadContent.this, view, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JSONObject json = null;
				try{
				   // If parsing fails, json stays null and the view keeps its text. A response
				   // without "text" shows an empty string because optString returns "".
				   json = new JSONObject(content);
				}catch(JSONException e){
					e.printStackTrace();
				}
				if (json != null) {
					txAddContent.setText(json.optString("text"));
				}
			}
		});
	}
}
