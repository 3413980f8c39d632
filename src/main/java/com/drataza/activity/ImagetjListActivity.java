/*
 * Shows the user's uploaded images in a grid loaded from the server, lets the user tick several
 * and delete them, and starts new uploads from the camera or from local albums. onCreate inflates
 * the layout and calls init, which wires the buttons, builds the popup and posts httptran; its
 * response fills lsimgs and builds the grid adapter. The delete button toggles isDel: the first
 * press enters selection mode, and the second joins the ticked ids, confirms in a dialog and
 * passes them to deleteImges. That method prunes the list, the cached files and the adapter's
 * memory cache, then leaves selection mode. finish releases the list and the adapter's cache,
 * which is why later callbacks check lsimgs for null.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drataza.R;
import com.drataza.adapter.ImgsAdapterlist;
import com.drataza.bean.UserImageAttr;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.ui.MyLinearLayout;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.ImageUtil;
import com.calberen.baselibrary.entity.MainApplication;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.BasicUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagetjListActivity extends BaseActivity {

	private DrataZaApplication application;
	private GridView imgGridView;
	private ImgsAdapterlist imgJlsitAdapter;
	private View view;
	private PopupWindow popupWindow;
	private Button uploadimgtj;
	private TitleBarLayout title;
	private Activity context;
	private Button deleteBtn;
	private Button cancelBtn;
	private D7HDialog delDialog;
	/**
	 * Request code for the camera intent; onActivityResult does not compare against it and treats
	 * any OK result as a photo.
	 */
	private final static int CAMERA_TAKE = 2;
	private Button btnBeatimg;
	private Button btnLocalImg;
	/**
	 * Set by takePhoto before the camera starts and read in onActivityResult, because the file
	 * location is chosen here rather than taken from the result intent.
	 */
	private String imagePath;
	private MyLinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.view = getLayoutInflater().inflate(R.layout.imagetjlistactivity,
				null);
		setContentView(view);
		uploadimgtj = (Button) findViewById(R.id.uploadimgtj);
		deleteBtn = (Button) findViewById(R.id.imagetjlist_delete_btn);
		cancelBtn = (Button) findViewById(R.id.imagetjlist_false_btn);
		linearLayout = (MyLinearLayout) view.findViewById(R.id.imagetjlistactivity_ll_id);
		Log.i("ImagetjListActivity", "onCreate");
		init();
	}

	public void init() {
		this.application = (DrataZaApplication) getApplication();
		listfile = new ArrayList<String>();
		imgGridView = (GridView) findViewById(R.id.gridViewimagelist);
		linearLayout.setMultiTouch(false);
		
		// Leaves selection mode without deleting: clears the adapter's ticked ids, unticks every
		// item, hides the checkboxes and restores the button label, isDel and the layout's
		// multi-touch flag to their starting state.
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				imgJlsitAdapter.ckbSelectId.clear();
				for (int i = 0; i < lsimgs.size(); i++) {
					lsimgs.get(i).setChecked(false);		
				}
				imgJlsitAdapter.delSelectView(false);
				cancelBtn.setVisibility(View.GONE);
				deleteBtn.setText("删除");
				ImagetjListActivity.this.isDel = false;
				linearLayout.setMultiTouch(false);
			}
		});
		uploadimgtj.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popupWindow.showAtLocation(ImagetjListActivity.this.view,
						Gravity.BOTTOM, 0, 0);
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The first press only enters selection mode. A second press deletes, and only if
				// at least one image is ticked. Before the list has come there is nothing to select.
				if (imgJlsitAdapter == null) {
					return;
				}
				if (!ImagetjListActivity.this.isDel) {
					imgJlsitAdapter.delSelectView(true);
					deleteBtn.setText("确认删除");
					cancelBtn.setVisibility(View.VISIBLE);
					ImagetjListActivity.this.isDel = true;
					linearLayout.setMultiTouch(true);
				} else {
					if (imgJlsitAdapter.ckbSelectId.size() > 0) {
						// Joins the ticked ids with commas and no trailing comma; ids [5, 9, 12]
						// give "5,9,12", the form deleteImges later splits on ",".
						String ids = "";
						for (int i = 0; i < imgJlsitAdapter.ckbSelectId.size(); i++) {
							if (i == imgJlsitAdapter.ckbSelectId.size() - 1) {
								ids += imgJlsitAdapter.ckbSelectId.get(i);
							} else {
								ids += imgJlsitAdapter.ckbSelectId.get(i) + ",";
							}
						}
						showDelDialog(ids);
					} else {
						DialogAlertUtil.showToast(ImagetjListActivity.this,
								"请选择图片在进行删除！");
					}
				}
			}
		});

		title = (TitleBarLayout) findViewById(R.id.imagetjlist_title);
		title.getLeftWidget().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backOperate();
			}
		});
		title.setHomeListener(context);
		// Posting defers the request until onCreate has returned; the handler was created with the
		// activity, so the runnable runs on the main thread.
		mainHandler.post(new Runnable() {
			public void run() {
				httptran();
			}
		});
		initPopuptWindow();
	}

	/**
	 * The dialog is kept in a field so onDestroy can dismiss it; confirming dismisses it first and
	 * then sends the delete request.
	 */
	protected void showDelDialog(final String ids) {
		delDialog = new D7HDialog(context,
				"您确认删除吗？",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						deleteImges(ids);
					}
				});
		delDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes UploadimageActivity if the application still tracks it, and removes it from the
		// registry, so returning here from an upload closes that screen.
		if (this.application != null) {
			Activity activity = this.application
					.getActivity(UploadimageActivity.class.getCanonicalName());
			if (activity != null) {
				activity.finish();
			}
			this.application.removeActivity(UploadimageActivity.class
					.getCanonicalName());
		}
		Log.i("ImagetjListActivity", "onResume");
	}

	protected void initPopuptWindow() {
		View popupWindowView = getLayoutInflater().inflate(
				R.layout.setting_popup_window_alert, null, false);
		// The final true makes the popup focusable, so it receives key and touch input while
		// shown.
		popupWindow = new PopupWindow(popupWindowView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		btnBeatimg = (Button) popupWindowView
				.findViewById(R.id.setting_btn_beatimg);
		btnLocalImg = (Button) popupWindowView
				.findViewById(R.id.setting_btn_local_img);
		btnBeatimg.setOnClickListener(new BatPhoto());
		Button btLocalNia = (Button) popupWindowView
				.findViewById(R.id.setting_btn_local_close);
		btLocalNia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btnLocalImg.setOnClickListener(new BatPhoto());
		// A background drawable is what lets a PopupWindow close on outside touches and the back
		// key on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 实现按钮的点击监听事件
	 */
	private class BatPhoto implements OnClickListener {
		/**
		 * One listener serves both popup buttons and branches on the view id: the camera button
		 * calls takePhoto, the local button opens the album list in ImgFileListActivity.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.setting_btn_beatimg) {
				takePhoto();
				popupWindow.dismiss();
			} else if (v.getId() == R.id.setting_btn_local_img) {
				Intent btMainit = new Intent(ImagetjListActivity.this,ImgFileListActivity.class);
				startActivity(btMainit);
				popupWindow.dismiss();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the upload popup; the event still reaches super so other key
		// handling is unchanged.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			} else {
				popupWindow.dismiss();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null until the first httptran response and again after destoryImage runs from finish.
	 */
	private List<UserImageAttr> lsimgs = null;

	/**
	 * 查询所有图片的http请求
	 */
	private void httptran() {
		lsimageattr = new ArrayList<String>();
		// The server expects one form field "data" holding JSON text, here {"customerid": <user
		// id>}.
		JSONObject json = new JSONObject();
		try {
			DrataZaApplication app = (DrataZaApplication) getApplication();
			json.put("customerid", app.getUserInfo().getId());
		} catch (JSONException e) {
		}
		RequestParams params = new RequestParams();
		params.put("data", json.toString());
		D7HttpClient.post(context, view, Cache.findtjimagesList, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray response) {
						// Each successful response replaces the list and builds a new adapter, so
						// a repeated call leaves no stale selection state.
						lsimgs = GsonUtil.json2Collection(response.toString(),
								new TypeToken<List<UserImageAttr>>() {
								}.getType());

						imgJlsitAdapter = new ImgsAdapterlist(context, lsimgs,
								view, imgGridView);
						imgGridView.setAdapter(imgJlsitAdapter);

					}

					public void onFailure(Throwable e, JSONArray errorResponse) {
						DialogAlertUtil.showToast(context, "亲，对不起访问超时！");
					}
				});
	}

	private List<String> lsimageattr = null;
	Handler mainHandler = new Handler();
	private List<String> listfile = new ArrayList<String>();
	/**
	 * True while checkboxes are shown; the delete button reads it to choose between entering
	 * selection mode and deleting.
	 */
	private Boolean isDel = false;
	public void deleteImges(final String ids) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("data", json.toString());
		// On success the server answers with the plain text "SUCCESS"; any other body is reported
		// as a failed delete.
		D7HttpClient.post(context, view, Cache.DELETE_IMAGES_LIST, params,
				new AsyncHttpResponseHandler() {
					@Deprecated
					@Override
					public void onSuccess(int statusCode, String content) {
						if ("SUCCESS".equals(content)) {
							// For each sent id, the inner loop finds the first list item with the
							// same id, deletes its full-size and small cached files under
							// ImageUtil.imagecacheattr, drops its memory-cache entry and removes
							// it from the list. The break is needed because removal shifts later
							// items down, so the loop must not continue with j.
							String[] arrayId = ids.split(",");
							// lsimgs is null once the screen is left (finish); then only the hint shows.
							for (int i = 0; lsimgs != null && i < arrayId.length; i++) {
								for (int j = 0; j < lsimgs.size(); j++) {
									if (arrayId[i].equals(lsimgs.get(j).getId()
											.toString())) {
										String addr = ImageUtil.imagecacheattr+ImageUtil.fomartPath(lsimgs.get(j)
												.getImageaddr());
										String addrSmall = ImageUtil.imagecacheattr+ImageUtil.fomartPath(lsimgs.get(j)
												.getSmallimageaddr());
										File file = new File(addr);
										File fileSmall = new File(addrSmall);
										if (file.exists()) {
											file.delete();
										}
										if (fileSmall.exists()) {
											fileSmall.delete();
										}
										imgJlsitAdapter.mMemoryCache.remove(lsimgs.get(j).getId());
										lsimgs.remove(j);
										break;
									}
								}
							}						
							DialogAlertUtil.showToast(context, "删除成功！");
						} else {
							DialogAlertUtil.showToast(context, "删除失败！");
						}

						// Whatever the server answered, this resets selection mode the same way
						// the cancel button does.
						for (int i = 0; lsimgs != null && i < lsimgs.size(); i++) {
							lsimgs.get(i).setChecked(false);		
						}
						if(imgJlsitAdapter.ckbSelectId != null){
							imgJlsitAdapter.ckbSelectId.clear();
						}
						imgJlsitAdapter.delSelectView(false);
						cancelBtn.setVisibility(View.GONE);
						deleteBtn.setText("删除");
						isDel = false;
						linearLayout.setMultiTouch(false);
					}

					@Override
					public void onFailure(Throwable e) {
						D7HttpClient.showExceptionMsg(context, e);
					}
				});
	}

	/**
	 * Starts HomeActivity with isUpdate false after asking the application to close activities,
	 * passing this class's canonical name to closeAllNotClassNameActivity.
	 */
	public void backOperate() {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("isUpdate", false);
		MainApplication application = (MainApplication) context.getApplication();
		application.closeAllNotClassNameActivity(ImagetjListActivity.class
				.getCanonicalName());
		context.startActivity(intent);
	}

	/**
	 * Pairs an int with an IbaseRun callback so the value can be handed to it later, when run
	 * calls run(x).
	 */
	class BitmapRecycleRun implements Runnable {
		int x = 0;
		IbaseRun run = null;

		public BitmapRecycleRun(int x, IbaseRun run) {
			this.x = x;
			this.run = run;
		}

		public void run() {
			run.run(x);
		}
	}

	interface IbaseRun {
		public void run(int point);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing confirmation dialog from outliving the activity's
		// window.
		if (this.delDialog != null && this.delDialog.isShowing()) {
			this.delDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("ImagetjListActivity", "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("ImagetjListActivity", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("ImagetjListActivity", "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ImagetjListActivity", "onStop");
	}

	@Override
	public void finish() {
		super.finish();
		Log.i("ImagetjListActivity", "finish");
		// Runs after super.finish, so cached bitmaps and the list are released while the activity
		// is closing.
		destoryImage();
	}

	public void destoryImage() {
		if (this.imgJlsitAdapter != null) {
			if (this.imgJlsitAdapter.mMemoryCache != null) {
				// Empties the adapter's memory cache, clears and nulls lsimgs, and cancels the
				// adapter's background image loading if a loader exists.
				this.imgJlsitAdapter.mMemoryCache.evictAll();
			}
			if (this.lsimgs != null) {
				this.lsimgs.clear();
				this.lsimgs = null;
			}
			if (this.imgJlsitAdapter.util != null
					&& this.imgJlsitAdapter.util.loadBitAsynk != null) {
				this.imgJlsitAdapter.util.imgExcuteCancle();
			}
		}
	}

	/***********************************************************
	 * 拍照逻辑
	 ***********************************************************/
	public void takePhoto() {
		// The name is the current time in milliseconds plus ".jpg", and the camera app is told
		// through EXTRA_OUTPUT to write the full photo into the DCIM/Camera folder, created first
		// if missing.
		String name = System.currentTimeMillis() + ".jpg";

		File pathF = new File(BasicUtils.getSDPath() + "/DCIM/Camera/");
		if (!pathF.exists()) {
			pathF.mkdirs();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(pathF.getAbsolutePath(), name)));

		imagePath = BasicUtils.getSDPath() + "/DCIM/Camera/" + name;
		startActivityForResult(intent, CAMERA_TAKE);
	}

	public String getSDPath() {
		// Returns the external storage root only when the media is mounted; otherwise it returns
		// null.
		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
		}
		return path;
	}

	/**
	 * 图片上传逻辑
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture does nothing; an OK result of any request code is taken as the photo
		// at imagePath.
		if (resultCode == Activity.RESULT_CANCELED) {

		} else if (resultCode == Activity.RESULT_OK) {
			// Each upload gets only the photo just taken.
			listfile.clear();
			listfile.add(imagePath);
			sendfiles();
		}
	}
	
	
	/**
	 * super finishes this activity first, then backOperate starts the home screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		backOperate();
	}
	
	public void sendfiles() {
		Intent it = new Intent(this, UploadimageActivity.class);
		Bundle bd = new Bundle();
		// The cast holds because listfile is always created as an ArrayList.
		bd.putStringArrayList("files", (ArrayList<String>) listfile);
		it.putExtras(bd);
		startActivity(it);
	}
}
