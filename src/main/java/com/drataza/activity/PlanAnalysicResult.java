/*
 * Shows a list of analysis-result schemes of one type for the logged-in user and opens a scheme's
 * text when a row is tapped. Each time the screen resumes, getUnreadPlan posts the user id, the
 * type id from the intent and a read flag to the server. The parsed list goes back to the main
 * thread through PlanHandler as a REFRESH message, and the handler replaces listItems and the
 * adapter. A tap marks the matching local message row as read and passes the row's position,
 * scheme id and title to ReadContent.
 */
package com.drataza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.adapter.ListViewAdapterUnread;
import com.drataza.bean.GetSchemeListVo;
import com.drataza.bean.SchemeListVo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanAnalysicResult extends BaseActivity {
	private int typeId;//分析结果类型id
	private String titleText;//分析结果类型文字显示
	/**
	 * Set to 0 in init and never changed, so every request sends isRead 0.
	 */
	private int isRead; // 是否已读：0未读 ; 默认为未读
	private TitleBarLayout title;
	private Context context;
	private View view;// contentView
	private DataBaseManager dbManager;
	private Intent intent;
	private ListView listView;
	private List<SchemeListVo> listItems;
	private DrataZaApplication application;
	private ListViewAdapterUnread listViewAdapterUnread;
	List<BasicNameValuePair> sendData;

	/**
	 * One Bundle shared by all row clicks; each click overwrites the same three keys before it is
	 * attached to the new intent.
	 */
	Bundle bd = new Bundle();
	private String url = Cache.getSchemeListURL;
	private PlanHandler mHandler = new PlanHandler(this);
	/**
	 * Rebuilds the handler when it or its activity reference has been cleared; both HTTP callbacks
	 * call this before sending.
	 */
	public void ismHandlerNull() {
		if (mHandler == null || mHandler.mReference == null
				|| mHandler.mReference.get() == null) {
			mHandler = new PlanHandler(this);
		}
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
	 * REFRESH carries the new list in msg.obj, and ERROR shows a toast.
	 */
	static class PlanHandler extends Handler {
		WeakReference<Activity> mReference;

		PlanHandler(Activity activity) {
			mReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlanAnalysicResult activity = (PlanAnalysicResult) mReference.get();
			switch (msg.what) {
			case REFRESH:
				// onItemClick indexes into this same list, so a tapped position always matches the
				// adapter built from it here.
				activity.listItems = (List<SchemeListVo>) msg.obj;
				activity.listViewAdapterUnread = new ListViewAdapterUnread(activity.context, activity.listItems);
				activity.listView.setAdapter(activity.listViewAdapterUnread);
				break;
			case ERROR:
				DialogAlertUtil.showToast(activity.context, "暂无最新方案！");
				break;
			}
		}
	};
	
	private static final int REFRESH = 1;
	private static final int ERROR = 2;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		view = getLayoutInflater().inflate(R.layout.unreadlist, null);
		setContentView(view);
		dbManager = new DataBaseManager(this);
		application = (DrataZaApplication) getApplication();
		init();//初始化
	}
	
	// 初始化控件
	public void init() {
		title = (TitleBarLayout) findViewById(R.id.plan_unread_topview);
		TextView titleTextView = (TextView) findViewById(R.id.plan_unread_title);
		intent = getIntent();
		isRead = 0;
		// Falls back to -1 when the caller passes no typeId, and that value is sent to the server
		// unchanged.
		typeId = intent.getIntExtra("typeId",-1);
		titleText = intent.getStringExtra("text");
		titleTextView.setText(titleText);
		title.setBackListener(this);
		listView = (ListView) findViewById(R.id.unreadlistView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent2 = new Intent(context, ReadContent.class);
				Map<String, Object> map = new HashMap<String, Object>();
				// Finds local messages whose businessInstanceId is the tapped scheme id, in the
				// group returned for "1". Only the first match is marked read and saved.
				map.put("businessInstanceId",
						listItems.get(position).getSchemeId());
				map.put("group_Id", dbManager.getMsgGroup("1"));
				List<MsgBean> mbs = dbManager.getMsgBeanDAO()
						.queryForFieldValuesTwo(map);
				if (mbs != null && mbs.size() > 0) {
					mbs.get(0).setReadState(true);
					dbManager.getMsgBeanDAO().update(mbs.get(0));
				}
				Long data = listItems.get(position).getSchemeId();
				bd.putInt("Item", position);
				bd.putLong("schemeId", data);
				bd.putString("titleText", titleText);
				intent2.putExtras(bd);
				startActivity(intent2);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting runs the fetch after the current main-thread work, and because it happens on
		// every resume, the list is reloaded when the user comes back from ReadContent.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				getUnreadPlan();
			}
		});
	}

	public void getUnreadPlan() {// 实现服务器通信
		// Needs the application to hold a user already, because getId is called on it directly.
		int custId = application.getUserInfo().getId();
		JSONObject object = new JSONObject();
		try {
			object.put("custId", custId);
			object.put("typeId",typeId);
			object.put("isRead",isRead);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("getPlan", e.getMessage() + "");
		}
		RequestParams params = new RequestParams();
		// The server gets one form field, "data", holding JSON text such as
		// {"custId":12,"typeId":3,"isRead":0}.
		params.put("data", object.toString());
		D7HttpClient.post(context, view, url, params,
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						List<SchemeListVo> listVos = new ArrayList<SchemeListVo>();
						GetSchemeListVo getListVo = GsonUtil.json2T(
								response.toString(), GetSchemeListVo.class);
						// Copies the parsed schemes into a new list, which becomes msg.obj for the
						// REFRESH message.
						for (SchemeListVo slv : getListVo.getSchemeListVoList()) {
							listVos.add(slv);
						}
						ismHandlerNull();
						mHandler.sendMessage(mHandler
								.obtainMessage(REFRESH, listVos));
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// Any failure only logs and shows the "no new schemes" toast; the current
						// list stays on screen.
						Log.e("getPlanList", e.toString());
						ismHandlerNull();
						mHandler.sendEmptyMessage(ERROR);
					}
				});
	}
}
