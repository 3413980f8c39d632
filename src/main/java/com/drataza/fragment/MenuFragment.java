/*
 * Builds the side menu: six fixed labels are shown in a ListView, and tapping a row opens a
 * screen, runs an update check or asks to confirm logout. onCreateView inflates the layout, caches
 * the host activity and calls init. init reads the app's versionName for the update row and wires
 * the adapter and click handler. onResume writes the logged-in user's real name into the header
 * each time the fragment comes back.
 */
package com.drataza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.activity.AboutUsActivity;
import com.drataza.activity.FeedbackActivity;
import com.drataza.activity.LoginActivity;
import com.drataza.activity.UpdatePwdActivity;
import com.drataza.activity.UserInfoActivity;
import com.drataza.cache.DrataZaApplication;
import com.drataza.ui.D7HDialog;
import com.drataza.utils.VersionUpdateUtils;
import com.calberen.baselibrary.util.DisplayUtil;
import com.leading.xmpp_client.tools.Constants;

public class MenuFragment extends Fragment {

	private View view;

	private DisplayUtil displayUtil;
	private String version;
	private Intent intent;
	private Activity context;

	/**
	 * Order matters: the click switch uses positions 0 to 5 and the adapter appends the version at
	 * index 4, so reordering means changing all three.
	 */
	private String[] array = new String[] { "个人信息", "修改密码", "意见反馈", "关于我们",
			"检查更新", "注销登录" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menuview, null);
		// Cached here because the click listener, the adapter and the logout dialog all use this
		// activity.
		context = getActivity();
		init();
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a changed name shows after returning; appending "" turns a null
		// real name into the text "null".
		super.onResume();
		((TextView) view.findViewById(R.id.user_name)).setText(((DrataZaApplication) context
				.getApplication()).getUserInfo().getRealName()
				+ "");
	}

	private void init() {
		try {
			// Read once per view; on NameNotFoundException version stays null and the update row
			// shows "vnull".
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must be set before the list draws, since getView converts its padding through it.
		displayUtil = DisplayUtil.getInstance(context);
		ListView lv = (ListView) view.findViewById(R.id.list_set);
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is the index into array, so each case matches one label.
				switch (position) {
				case 0:
					intent = new Intent(context, UserInfoActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(context, UpdatePwdActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(context, FeedbackActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(context, AboutUsActivity.class);
					startActivity(intent);
					break;
				case 4:
					// A new helper is built on each tap of the update row.
					VersionUpdateUtils utils = new VersionUpdateUtils();
					utils.getHttpUpdate(context, false,null);
					break;
				case 5:
					showDialog();
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	private void showDialog() {
		D7HDialog dialog = new D7HDialog(context, null,
				"确认注销登录吗？", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((DrataZaApplication) MenuFragment.this.getActivity()
								.getApplication()).closeAllActivity();
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						Constants.getXmppServiceManager(context).stopService();
					}
				});
		dialog.show();
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call; convertView is never reused.
			TextView tv_version = new TextView(context);
			if (position == 4) {
				// The tabs push the version to the right of the label, e.g. version "2.0" gives
				// "检查更新", eight tabs, then "v2.0".
				tv_version.setText(array[position] + "\t\t\t\t\t\t\t\tv"
						+ version);
			} else {
				tv_version.setText(array[position]);
			}
			tv_version.setTextSize(17);
			// Left padding 35dp, top and bottom 10dp, right 0, each converted to pixels for this
			// screen.
			tv_version.setPadding(displayUtil.dipTopx(35), displayUtil.dipTopx(10), 0, displayUtil.dipTopx(10));
			return tv_version;
		}
	}
}
