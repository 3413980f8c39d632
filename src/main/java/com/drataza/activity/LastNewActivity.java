/*
 * Lists the user's activities page by page. loadListView posts customerId, pageNum and pageSize to
 * Cache.GET_ACTIVITY_LIST. Each server item becomes a type 1 row whose read state comes from a
 * local MsgBean row in group "2". On the first page, local group "4" messages are also added as
 * type 2 rows and the whole list is sorted. The page counter advances after each page that has
 * items. Scrolling to the bottom fetches the next page. Tapping a row marks it read and opens
 * ShowContentActivity.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drataza.R;
import com.drataza.adapter.LastNewListViewAdapter;
import com.drataza.bean.ActivityBo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LastNewActivity extends BaseActivity {

	private ListView mListView;
	private List<ActivityBo> mList;
	private LastNewListViewAdapter adapter;
	/**
	 * Next page to request; it starts at 1 and is incremented after each page that has items, or
	 * by handler message 1.
	 */
	private int page = 1;
	/**
	 * Also the threshold below which scrolling never requests another page.
	 */
	private int pageSize = 12;
	private View view;
	private DrataZaApplication application;
	private DataBaseManager dbManager;
	private TitleBarLayout title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.last_new_activity, null, false);
		setContentView(view);
		
		title=(TitleBarLayout)findViewById(R.id.last_new_title);
		mListView = (ListView) findViewById(R.id.last_new_listview);
		mList = new ArrayList<ActivityBo>();
		dbManager=new DataBaseManager(this);
		application=(DrataZaApplication)getApplication();
		
		title.setBackListener(this);
		title.setHomeListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A list shorter than one page is treated as complete; for example, 8 rows return
				// here.
				if (mList.size() < pageSize) { return; }
				// A request fires only once scrolling stops with the last row showing; with 12
				// rows that means last visible position 11.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						mListView.getLastVisiblePosition() == mList.size() - 1) {
					try {
						loadListView();
					} catch (JSONException e) {
						DialogAlertUtil.showToast(LastNewActivity.this, "对不起，加载失败!");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Posted so the first load runs after onCreate returns, once the adapter below has been
		// set.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ismHandlerNull();
				try {
					loadListView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		adapter = new LastNewListViewAdapter(this, mList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityBo actSimpleBo = mList.get(position);
				Map<String, Object> values= new HashMap<String, Object>();
				// Type 2 rows are local notices matched by msgId in group "4". Other rows are
				// server activities matched by businessInstanceId in group "2". Both lookups are
				// limited to the current user.
				if (actSimpleBo.getType() == 2) {
					values.put("group_Id", dbManager.getMsgGroup("4"));
					values.put("msgId", actSimpleBo.getId());
				}else {
					values.put("businessInstanceId", actSimpleBo.getId());
					values.put("group_Id", dbManager.getMsgGroup("2"));
				}
				values.put("userId", application.getUserInfo().getId());
				List<MsgBean> msgList = dbManager.getMsgBeanDAO().queryForFieldValuesTwo(values);
				// Only the first matching row is marked read; the stored bean and the in-memory
				// item both change, so the list can redraw the row's state.
				if (msgList != null && msgList.size() > 0) {
					MsgBean msgBean = msgList.get(0);
					msgBean.setReadState(true);
					actSimpleBo.setReadStatus(true);
					dbManager.getMsgBeanDAO().update(msgBean);
				}
				ismHandlerNull();
				// Message 2 makes the handler call notifyDataSetChanged.
				mainHandler.sendMessage(mainHandler.obtainMessage(2));
				Intent intent = new Intent(LastNewActivity.this, ShowContentActivity.class);
				intent.putExtra("title", actSimpleBo.getActivities());
				intent.putExtra("content", actSimpleBo.getContent());
				startActivity(intent);
			}
		});
	}

	LastNewHandler mainHandler = new LastNewHandler(this);
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive.
	 * Message 1 rebuilds the adapter and advances the page; message 2 refreshes the rows.
	 */
	static class LastNewHandler extends Handler {
		 WeakReference<LastNewActivity> mActivity;
		 LastNewHandler(LastNewActivity activity) {
			 mActivity = new WeakReference<LastNewActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LastNewActivity lastNewActivity=mActivity.get();
			switch (msg.what) {
			case 1:
				lastNewActivity.adapter = new LastNewListViewAdapter(lastNewActivity, lastNewActivity.mList);
				lastNewActivity.mListView.setAdapter(lastNewActivity.adapter);
				lastNewActivity.page += 1;
				break;
			case 2:
				lastNewActivity.adapter.notifyDataSetChanged();

			default:
				break;
			}
		}
	};
	
	/** 弱引用失效时重新创建 Handler */
	public void ismHandlerNull(){
		if(mainHandler==null || mainHandler.mActivity==null){
			mainHandler=new LastNewHandler(this);
		}else if(mainHandler.mActivity.get()==null){
			mainHandler=new LastNewHandler(this);
		}
	}

	public void loadListView() throws JSONException {

		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		json.put("customerId", application.getUserInfo().getId());
		json.put("pageNum", page);
		json.put("pageSize", pageSize);
		params.put("data", json.toString());
		// Captured so a reply can be compared with the page current when it arrives.
		final int pageNum = page;
		D7HttpClient.post(this, view,
				Cache.GET_ACTIVITY_LIST, params,
				new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(JSONObject response) {
						// A reply for a page that an earlier reply already loaded is dropped.
						if (pageNum != page) {
							return;
						}
						// Only code "200" is processed; any other code shows the parse-error
						// toast.
						if ("200".equals(response.optString("code"))) {
							// The first page replaces the list and later pages append to it.
							if (page==1) {
								mList.clear();
							}
							String jsonobj = response.optString("jsondata");
							JSONObject json = null;
							try {
								// A parse failure leaves json null, which leads to the error toast
								// below.
								json = new JSONObject(jsonobj);
							} catch (JSONException e) {
							}
							if (json != null) {
								String object = json.optString("aList");
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								List<ActivityBo> activityList = gson.fromJson(
										object,
										new TypeToken<List<ActivityBo>>() {}
												.getType());
								// A missing or empty aList returns without advancing the page, so
								// the same page is requested again next time.
								if (activityList == null || (activityList != null && activityList.size() == 0)) {
									return;
								}
								List<MsgBean> msgList;
								for (ActivityBo info : activityList) {
									Map<String, Object> values= new HashMap<String, Object>();
									values.put("group_Id", dbManager.getMsgGroup("2"));
									values.put("userId", application.getUserInfo().getId());
									values.put("businessInstanceId", info.getId());
									msgList = dbManager.getMsgBeanDAO().queryForFieldValuesTwo(values);
									
									if (msgList != null && msgList.size() > 0) {
										MsgBean bean =  msgList.get(0);
										// The read state comes from the first local row; an item
										// with no local row counts as read.
										info.setReadStatus(bean.getReadState());
									}else {
										info.setReadStatus(true);
									}
									info.setType(1);
									mList.add(info);
								}
								
								// Local notices are merged only into the first page; the sort runs
								// only when at least one was added, using ActivityBo's SortClass.
								if (page==1) {
									Map<String, Object> values= new HashMap<String, Object>();
									values.put("group_Id", dbManager.getMsgGroup("4"));
									values.put("userId", application.getUserInfo().getId());
									msgList = dbManager.getMsgBeanDAO().queryForFieldValuesTwo(values);
									for (int i = 0; i < msgList.size(); i++) {
										MsgBean bean =  msgList.get(i);
										ActivityBo actbo=new ActivityBo();
										actbo.setActivities(bean.getMsgTitle());
										actbo.setActivityTime(bean.getMsgPubTime());
										actbo.setContent(bean.getMsgDetail());
										actbo.setId((long) bean.getMsgId());
										actbo.setCreateTime(bean.getMsgPubTime());
										actbo.setReadStatus(bean.getReadState());
										actbo.setType(2);
										mList.add(actbo);
									}
									
									if (msgList != null && msgList.size() > 0) {
										Collections.sort(mList,new ActivityBo().new SortClass());
									}
								}
								
								
								// Page 1 gets a fresh adapter, and later pages only notify the
								// existing one.
								if (activityList.size() > 0 && page == 1) {
									adapter = new LastNewListViewAdapter(
											LastNewActivity.this, mList);
									mListView.setAdapter(adapter);
								} else if (activityList.size() > 0 && page > 1) {
									adapter.notifyDataSetChanged();
								}
								// For example, after page 1 loads, page becomes 2, so a late
								// second reply for page 1 fails the check above.
								page += 1;
							} else {
								DialogAlertUtil.showToast(LastNewActivity.this, "亲，对不起，解析数据出错！");
							}

						} else {
							DialogAlertUtil.showToast(LastNewActivity.this, "亲，对不起，解析数据出错！");
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						DialogAlertUtil.showToast(LastNewActivity.this, "服务未响应！");
					}
				});
	}
}
