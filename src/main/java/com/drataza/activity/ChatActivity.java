/*
 * Runs a chat screen for message group "3". The user's stored messages for that group are loaded
 * on a worker thread, marked read and handed to the UI through MsgHandler. Sending adds the
 * message to the list at once and posts it to the server. The message is written to the database
 * only when the server answers "SUCCESS". Incoming messages arrive through receiveMsg and are
 * appended on the main thread. Each background path calls ismHandlerNull before using mHandler.
 * The list view gets its adapter only when the INIT message is handled.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drataza.R;
import com.drataza.adapter.ChatMsgAdapter;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.Loading;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.entity.MsgGroup;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.DateUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for MsgHandler. SUCCESS needs no UI work because the sent message is already
	 * on screen.
	 */
	private static final int INIT = 0;
	private static final int SUCCESS = 1;
	private static final int RECEIVE = 2;
	private static final int ERROR = 3;

	private Activity context;
	private Button mBtnSend;// 发送btn
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgAdapter mAdapter;// 消息视图的Adapter
	private List<MsgBean> mDataArrays = new ArrayList<MsgBean>();// 消息对象数组
	private View view;
	private DataBaseManager dbManager;
	private DrataZaApplication application;
	private MsgGroup msgGroup;
	private Loading loading;
	private TitleBarLayout title;
	private final String url = Cache.saveConsultURL;
	/**
	 * True between onResume and onPause; nothing in this class reads it.
	 */
	public boolean isShow = false;
	/**
	 * Holds the activity only weakly; ismHandlerNull replaces it when it is missing or its
	 * reference is cleared.
	 */
	MsgHandler mHandler = new MsgHandler(this);

	/**
	 * Rebuilds mHandler bound to this instance when it is null or its weak reference is gone, so
	 * INIT, SUCCESS, RECEIVE and ERROR reach a handler that refers to this activity.
	 */
	public void ismHandlerNull() {
		if (mHandler == null || mHandler.mActivity == null || mHandler.mActivity.get()==null ) {
			mHandler = new MsgHandler(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.layout_chat, null,
				false);
		setContentView(view);
		initView();// 初始化view
		context = this;
		initData();
	}

	public void initView() {
		mListView = (ListView) view.findViewById(R.id.listview);
		mBtnSend = (Button) view.findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) view.findViewById(R.id.et_sendmessage);
		title = (TitleBarLayout) view.findViewById(R.id.chat_rel1_title);
		title.setBackListener(this);
		title.setHomeListener(this);
	}

	public void initData() {
		application = (DrataZaApplication) getApplication();
		dbManager = new DataBaseManager(this);
		loading = Loading.getLoading(this, view);
		// 历史记录加载(INIT)之前收到或发送的消息也要有Adapter可通知, 也要存入本分组
		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		// Group "3" is also loaded here, not only in the history loader, so that a message sent
		// before loading finishes still carries a group.
		msgGroup = dbManager.getMsgGroup("3");
	}

	/**
	 * onStart posts this 500 ms later, so history reloads every time the screen starts. It shows
	 * the loading view on the main thread, then moves the database work to a new thread.
	 */
	Runnable initData = new Runnable() {

		@Override
		public void run() {
			loading.openLoading();
			new Thread(new Runnable() {

				@Override
				public void run() {
					msgGroup = dbManager.getMsgGroup("3");
					Map<String, Object> values = new HashMap<String, Object>(2);
					values.put("group_Id", msgGroup);
					values.put("userId", application.getUserInfo().getId());
					// Queries by group and user, ordered on msgPubTime. This replaces the list
					// object the first adapter was built on, which is why a new adapter is created
					// below.
					mDataArrays = dbManager.getMsgBeanDAO()
							.queryForFieldValuesOrderby(values, "msgPubTime",
									true);
					// Each unread message is flagged read and written back one at a time, so
					// opening the chat clears its unread state in the database.
					for (int i = 0; i < mDataArrays.size(); i++) {
						MsgBean msgBean = mDataArrays.get(i);
						if (!msgBean.getReadState()) {
							msgBean.setReadState(true);
							dbManager.getMsgBeanDAO().update(msgBean);
						}
					}
					mAdapter = new ChatMsgAdapter(ChatActivity.this,
							mDataArrays);
					ismHandlerNull();
					// The adapter is attached and loading is closed in handleMessage, because
					// views may only be touched on the main thread.
					mHandler.sendEmptyMessage(INIT);
				}
			}).start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:// 发送消息
			try {
				send();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void send() throws JSONException {
		// The text is not trimmed, so input made only of whitespace is still sent.
		String contString = mEditTextContent.getText().toString();
		if (!TextUtils.isEmpty(contString)) {
			// Sent messages pass "2" as the last constructor argument, while received and
			// generated ones pass "1".
			final MsgBean msg = new MsgBean(contString, DateUtil
					.getDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"),
					true, msgGroup, String.valueOf(application.getUserInfo()
							.getId()), "2");
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			json.put("custId", application.getUserInfo().getId());
			json.put("text", contString);
			params.put("data", json.toString());
			// The request body is a single "data" parameter holding {"custId","text"} as JSON
			// text.
			D7HttpClient.post(context, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// Only an exact "SUCCESS" body saves the message to the database. Any
							// other body, or a network failure, shows the failure toast. In every
							// case the message stays in the on-screen list.
							if (response.equals("SUCCESS")) {
								ismHandlerNull();
								dbManager.insertMessage(msg);
								mHandler.sendEmptyMessage(SUCCESS);
							} else {
								ismHandlerNull();
								mHandler.sendEmptyMessage(ERROR);
							}
						};

						@Override
						public void onFailure(final Throwable e,
								final String errorResponse) {
							super.onFailure(e, errorResponse);
							ismHandlerNull();
							mHandler.sendEmptyMessage(ERROR);
						}
					});
			// Added before the server replies so the user sees it at once.
			mDataArrays.add(msg);
			// A busy notice is appended after the first message in the list, or when at least one
			// whole hour separates the previous entry from this one (times read to the minute).
			// Example: 10:05 then 11:20 is 75 minutes, and 4500000 / 1000 / 3600 = 1, so the
			// notice is added. 10:30 then 11:20 gives 0, so none is added. The notice comes from
			// getMsg and is never inserted into the database.
			if (mDataArrays.size() == 1) {
				mDataArrays.add(getMsg("亲，现在有点忙，请稍等片刻，我们会尽快回复您!"));
			} else if (!mDataArrays.isEmpty()) {
				Date date = DateUtil.getStringToDate(mDataArrays.get(
						mDataArrays.size() - 2).getMsgPubTime(),
						"yyyy-MM-dd HH:mm");
				Date date2 = DateUtil.getStringToDate(mDataArrays.get(
						mDataArrays.size() - 1).getMsgPubTime(),
						"yyyy-MM-dd HH:mm");
				long hour = (date2.getTime() - date.getTime()) / 1000 / 3600;
				if (hour >= 1) {
					mDataArrays.add(getMsg("亲，现在有点忙，请稍等片刻，我们会尽快回复您!"));
				}
			}
			// 刷新消息列表
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");// 清空编辑框数据

		} else {
			DialogAlertUtil.showToast(context, "发送消息不能为空");
		}
	}

	// 接收一条消息并交给Handler显示
	public void receiveMsg(String content) {
		// Can be called from any thread, since the list only changes in handleMessage. The
		// received message is not written to the database here.
		final MsgBean msg = new MsgBean(content, DateUtil.getDateToString(
				new Date(), "yyyy-MM-dd HH:mm"), true, msgGroup,
				String.valueOf(application.getUserInfo().getId()), "1");
		ismHandlerNull();
		Message message = mHandler.obtainMessage();
		message.what = RECEIVE;
		message.obj = msg;
		message.sendToTarget();
	}

	/**
	 * Builds a local message stamped to the minute with marker "1"; send uses it for the busy
	 * notice.
	 */
	public MsgBean getMsg(String str) {
		return new MsgBean(str, DateUtil.getDateToString(new Date(),
				"yyyy-MM-dd HH:mm"), true, msgGroup, String
				.valueOf(application.getUserInfo().getId()), "1");
	}

	/**
	 * Static, so a queued message does not hold the activity strongly. handleMessage reaches the
	 * activity's fields through the weak reference.
	 */
	static class MsgHandler extends Handler {
		WeakReference<ChatActivity> mActivity;

		MsgHandler(ChatActivity activity) {
			mActivity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatActivity chat = mActivity.get();
			switch (msg.what) {
			case INIT:
				// INIT attaches the adapter that the history loader built.
				chat.mListView.setAdapter(chat.mAdapter);
				chat.loading.closeLoading();
				break;
			case SUCCESS:
				break;
			case RECEIVE:
				MsgBean msgBean = (MsgBean) msg.obj;
				// RECEIVE appends to the same mDataArrays field that send appends to, then
				// refreshes the adapter.
				chat.mDataArrays.add(msgBean);
				chat.mAdapter.change();
				break;
			case ERROR:
				DialogAlertUtil.showToast("发送失败！", chat, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		isShow = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		mHandler.postDelayed(initData, 500);
		super.onStart();
	}

	@Override
	protected void onPause() {
		isShow = false;
		super.onPause();
	}
}
