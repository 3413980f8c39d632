/*
 * Home screen of service entries. onClick sends each button straight to an activity, to
 * MainTabActivity with a tab index and target class, or, for expert appointments, through a server
 * call that picks the next screen. The menu button adds MenuFragment to the left drawer on first
 * use and toggles the drawer's visibility.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.IntentClass;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.cache.DrataZaApplication;
import com.drataza.fragment.MenuFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：各项服务的入口，菜单按钮显示设置菜单
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentActivity context;
	private View view;
	private View leftDrawer;
	private TextView numberText;
	private MenuFragment menuFragment;
	private DrataZaApplication application;
	/**
	 * Shared by openTab and the getService callback; each assigns a fresh intent before starting
	 * it.
	 */
	private Intent intent;
	private final String TAG = HomeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.homeactivity, null);
		setContentView(view);
		context = this;
		application = (DrataZaApplication) getApplication();
		// Registers itself here directly, since it extends FragmentActivity rather than
		// BaseActivity.
		application.addActivity(HomeActivity.class.getCanonicalName(), context);
		init();
	}

	private void init() {
		leftDrawer = findViewById(R.id.left_drawer);
		numberText = (TextView) findViewById(R.id.text_home);
		findViewById(R.id.home_menu).setOnClickListener(this);
		findViewById(R.id.health_my_doctor).setOnClickListener(this);
		findViewById(R.id.health_tijian).setOnClickListener(this);
		findViewById(R.id.health_survey).setOnClickListener(this);
		findViewById(R.id.health_plan).setOnClickListener(this);
		findViewById(R.id.health_experts).setOnClickListener(this);
		findViewById(R.id.health_online).setOnClickListener(this);
		findViewById(R.id.health_news).setOnClickListener(this);
		findViewById(R.id.health_xingfu).setOnClickListener(this);
		findViewById(R.id.my_pay_ment).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 同名的新首页可能已经登记，只移除自己
		if (application.getActivity(HomeActivity.class.getCanonicalName()) == this) {
			application.removeActivity(HomeActivity.class.getCanonicalName());
		}
	}

	/**
	 * 在角标中显示推送来的内容
	 */
	public void setShowNumber(String number) {
		// Updates views, so callers off the main thread must post to it.
		numberText.setText(number);
		numberText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu:
			showMenu();
			break;
		case R.id.health_my_doctor:
			openTab(0, MyDoctorActivity.class);
			break;
		case R.id.health_tijian:
			openTab(1, ImagetjListActivity.class);
			break;
		case R.id.health_survey:
			openTab(2, SurveyActivity.class);
			break;
		case R.id.health_plan:
			openTab(3, PlanActivity.class);
			break;
		case R.id.health_experts:
			try {
				// JSONException can only come from building the request body; network errors go to
				// onFailure.
				getService();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG + ":getService", e.getMessage() + "");
			}
			break;
		case R.id.health_online:
			startActivity(new Intent(context, ChatActivity.class));
			break;
		case R.id.health_news:
			startActivity(new Intent(context, LastNewActivity.class));
			break;
		case R.id.health_xingfu:
			startActivity(new Intent(context, VIPActiveActivity.class));
			break;
		case R.id.my_pay_ment:// 健康档案
			startActivity(new Intent(context, BodyTestActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 菜单按钮：第一次点击时加载菜单，之后切换显示
	 */
	private void showMenu() {
		// menuFragment stays set for the activity's lifetime, so MenuFragment is added to
		// left_drawer only once.
		if (menuFragment == null) {
			menuFragment = new MenuFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.left_drawer, menuFragment).commit();
		}
		if (leftDrawer.getVisibility() == View.VISIBLE) {
			leftDrawer.setVisibility(View.GONE);
		} else {
			leftDrawer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tab indices 0 to 3 go in the "index" extra, and the activity class, wrapped in IntentClass,
	 * goes in "tclass".
	 */
	private void openTab(int index, Class<?> classz) {
		IntentClass tClass = new IntentClass();
		tClass.setClassz(classz);
		intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("tclass", tClass);
		startActivity(intent);
	}

	/**
	 * 专家预约：服务已开通则填写预约，否则进入专家预约首页
	 */
	private void getService() throws JSONException {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("custId", application.getUserInfo().getId());
		// Sent as one form field, data, holding the JSON text {"custId": id}.
		params.put("data", jsonObject.toString());
		D7HttpClient.post(context, view, Cache.getService, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// optString turns a numeric 200 into "200", so a code sent as a number or a string
				// both match; a missing code gives "" and leads to the index page.
				if ("200".equals(response.optString(VIPActiveActivity.JSON_Return.CODE))) {
					intent = new Intent(context, AppointmentExpertsFormActivity.class);
				} else {
					intent = new Intent(context, AppointmentExpertsIndexActivity.class);
					// The index screen gets its title through the "title" extra.
					intent.putExtra("title", "专家预约");
				}
				startActivity(intent);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// Failures are only logged, and no screen opens.
				Log.e(TAG + ":onFailure", e.toString());
			}
		});
	}
}
