/*
 * One ListView serves two roles. It first holds the saved records for one survey type; after a
 * record is tapped, it holds that record's answers. The type comes from the "group" extra through
 * TYPE_IDS. Each request posts custId and typeId as a JSON "data" parameter. The current role is
 * told apart by comparing the list's adapter with listAdapter.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.adapter.HisAdapter;
import com.drataza.bean.Healthprograms;
import com.drataza.bean.ProgramContent;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.cache.DrataZaApplication;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查历史：列出一个调查保存过的记录，点击一条显示它的答案。
 * run() 加载记录列表，由 onCreate 投递到主线程。
 */
public class HistoryChild extends BaseActivity implements Runnable {

	private Activity context;
	private View view;
	private TitleBarLayout title;
	private TextView subTitle, recordTitle;
	private ListView listView;
	private HisAdapter listAdapter, answerAdapter;
	private List<Healthprograms> records;
	private DrataZaApplication application;
	/**
	 * Used only to post this Runnable, so the first request runs after onCreate has returned.
	 */
	private Handler mHandler = new Handler();
	/**
	 * BodyTestActivity 的 group 1~4（健康、饮食、生活、病史）对应调查提交时的类型：
	 * 健康 2、饮食 3、生活 1、病史 4
	 */
	private static final long[] TYPE_IDS = { 2L, 3L, 1L, 4L };
	/**
	 * Chosen once in onCreate and sent with both requests.
	 */
	private long typeId;
	private final String TAG = HistoryChild.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.historicalchild, null);
		setContentView(view);
		context = this;
		application = (DrataZaApplication) getApplication();
		// The "group" extra must be 1 to 4 and defaults to 1; it is shifted to a zero-based index.
		// Group 1 gives typeId 2 and group 3 gives typeId 1, while 0 or 5 would throw
		// ArrayIndexOutOfBoundsException.
		typeId = TYPE_IDS[getIntent().getIntExtra("group", 1) - 1];
		init();
		mHandler.post(this);
	}

	private void init() {
		title = (TitleBarLayout) findViewById(R.id.his_title);
		subTitle = (TextView) findViewById(R.id.his_Subdirectories);
		recordTitle = (TextView) findViewById(R.id.his_santitle);
		listView = (ListView) findViewById(R.id.his_list);
		title.setBackListener(context);
		title.setHomeListener(context);
		// The subtitle is taken as-is from the "chile" extra.
		subTitle.setText(getIntent().getStringExtra("chile"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 只有记录列表可以点击，答案列表不响应
				if (listView.getAdapter() == listAdapter) {
					try {
						// position indexes records, which holds because listAdapter was built from
						// that same list.
						getAnswers(records.get(position));
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG + ":getAnswers", e.getMessage() + "");
					}
				}
			}
		});
	}

	@Override
	public void run() {
		try {
			// If building the JSON fails, the error is logged and no request is sent.
			getAnswersList();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG + ":getAnswersList", e.getMessage() + "");
		}
	}

	/**
	 * 请求：data={"custId","typeId"}；返回：记录数组 [{"schemeId","creatDate","pageName"}]
	 */
	private void getAnswersList() throws JSONException {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("custId", application.getUserInfo().getId());
		jsonObject.put("typeId", typeId);
		params.put("data", jsonObject.toString());
		D7HttpClient.post(context, view, Cache.getAnswersListURL, params, new JsonHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				// Kept in a field so that a later tap can fetch the tapped record by position.
				records = GsonUtil.json2Collection(response.toString(),
						new TypeToken<List<Healthprograms>>() {
						}.getType());
				// An empty result still shows the toast and then installs an empty adapter.
				if (records.size() == 0) {
					DialogAlertUtil.showToast(context, "暂无记录");
				}
				listAdapter = new HisAdapter(context, records, listView);
				listView.setAdapter(listAdapter);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				Log.e(TAG + ":onFailure", e.toString());
			}
		});
	}

	/**
	 * 请求：data={"custId","typeId","schemeId"}；返回：答案数组 [{"text"}]
	 */
	private void getAnswers(final Healthprograms record) throws JSONException {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("custId", application.getUserInfo().getId());
		jsonObject.put("typeId", typeId);
		jsonObject.put("schemeId", record.getSchemeId());
		params.put("data", jsonObject.toString());
		D7HttpClient.post(context, view, Cache.getAnswersURL, params, new JsonHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				List<ProgramContent> answers = GsonUtil.json2Collection(response.toString(),
						new TypeToken<List<ProgramContent>>() {
						}.getType());
				// Answers go into a second HisAdapter filled through chenge. Once it is installed,
				// the adapter check makes item taps do nothing.
				answerAdapter = new HisAdapter(context, listView);
				answerAdapter.chenge(answers);
				listView.setAdapter(answerAdapter);
				// The header shows the tapped record's creatDate and becomes visible only here.
				recordTitle.setText(record.getCreatDate());
				recordTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				Log.e(TAG + ":onFailure", e.toString());
			}
		});
	}
}
