/*
 * A screen where the user gathers images into a grid and uploads them. The list data of
 * UserImageAttr is shared with UploadAdapter, which draws the grid and keeps cached bitmaps in map
 * and checked ids in ckbSelectId. Images arrive from the intent's "files" extra, from the camera
 * through takePhoto and onActivityResult, or through addListFile, which sets isNotify so onResume
 * refreshes the grid. Each new entry takes getMaxId, one above the current largest id. Upload
 * hands the list to UploadFileTask, whose callback moves on to MainTabActivity. Deletion is a
 * two-press mode: the first press shows checkboxes, the second removes checked entries and
 * recycles their bitmaps.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.drataza.R;
import com.drataza.adapter.UploadAdapter;
import com.drataza.bean.IntentClass;
import com.drataza.bean.UserImageAttr;
import com.drataza.cache.DrataZaApplication;
import com.drataza.net.UploadFileTask;
import com.drataza.ui.MyLinearLayout;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.BasicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类描述：视察图片上传界面
 */
public class UploadimageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed with the camera intent in takePhoto.
	 */
	private static final int CAMERA_TAKE = 2;
	private Button selectImage;
	private Button uploadImage;
	private Button delBtn,cancelBtn;
	private View view;
	private GridView imgGridView;
	private List<UserImageAttr> data;
	private PopupWindow popupWindow;
	private Button btnBeatimg, btnLocalImg;
	private UploadAdapter uploadAdapter;
	/**
	 * Set by takePhoto before the camera starts and read by setPicToView when the result comes
	 * back.
	 */
	private String imagePath;// 绝对路径
	private MyLinearLayout linerLayout;
	private TitleBarLayout title;//自定义的标题栏
	/**
	 * True while the grid is in delete-selection mode; it decides whether the delete button enters
	 * the mode or confirms the removal.
	 */
	private boolean isDel = false;
	/**
	 * Set by addListFile; onResume refreshes the adapter once and clears it.
	 */
	private boolean isNotify=false;//判断是否刷新适配器 true刷新
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("Uploading","onCreate");
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.imgupload, null);
		setContentView(view);
		init();
	}

	/**
	 * 
	 * @方法说明：获取下一个可用的id（最大id加1）
	 * @方法名称：getMaxId
	 * @return
	 * @返回值：long
	 * 
	 */
	public long getMaxId() {
		// Scans every id for the largest and returns it plus one. For example, ids 3, 7 and 5 give
		// 8, and an empty list gives 1.
		if (data.size() > 0) {
			Long[] ids = new Long[data.size()];
			for (int y = 0; y < data.size(); y++) {
				ids[y] = data.get(y).getId();
			}
			long max = ids[0];
			for (int x = 0; x < ids.length; x++) {
				if (ids[x] > max) {
					max = ids[x];
				}
			}
			if (ids.length == 0) {
				return 1;
			} else {
				return ++max;
			}
		} else {
			return 1;
		}

	}

	/**
	 * Each path serves as both the full and small image address. getMaxId runs after the previous
	 * add, so ids climb by one: three paths added to an empty list get 1, 2 and 3.
	 */
	public void addListFile(List<String> file) {
		// The grid is not refreshed here; onResume does it once when this flag is set.
		isNotify=true;
		for (int i = 0; i < file.size(); i++) {
			UserImageAttr imgAttr = new UserImageAttr();
			imgAttr.setImageaddr(file.get(i));
			imgAttr.setSmallimageaddr(file.get(i));
			imgAttr.setId(getMaxId());
			data.add(imgAttr);
		}
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		// The list is created only once and the adapter keeps the same object, so later changes to
		// data appear after notifyDataSetChanged.
		if (data == null) {
			data = new ArrayList<UserImageAttr>();
		}
		if (bundle != null) {
			// Whenever extras exist, the "files" list is read without a null check.
			List<String> files = bundle.getStringArrayList("files");
			for (int i = 0; i < files.size(); i++) {
				UserImageAttr imgAttr = new UserImageAttr();
				imgAttr.setImageaddr(files.get(i));
				imgAttr.setSmallimageaddr(files.get(i));
				imgAttr.setId(getMaxId());
				data.add(imgAttr);
			}
		}
		uploadAdapter = new UploadAdapter(this, data,view);//适配器
		imgGridView = (GridView) findViewById(R.id.gridViewimagelist);//gridview控件
		imgGridView.setAdapter(uploadAdapter);
		selectImage = (Button) findViewById(R.id.selectImage);
		uploadImage = (Button) findViewById(R.id.uploadImage);
		delBtn=(Button) findViewById(R.id.imgupload_delSelect_btn);
		cancelBtn=(Button) findViewById(R.id.imgupload_cancel_btn);
		delBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		selectImage.setOnClickListener(this);
		uploadImage.setOnClickListener(this);
		linerLayout=(MyLinearLayout) findViewById(R.id.imgupload_ll_id);
		title=(TitleBarLayout) findViewById(R.id.imagetjuplist_title);
		// Multi-touch stays off on the container except while delete mode is active.
		linerLayout.setMultiTouch(false);
		// The left title button goes to the image list and the right one to the home screen; both
		// finish this screen.
		title.getLeftWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UploadimageActivity.this,ImagetjListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		title.getRightWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UploadimageActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		initPopuptWindow();
	}
	/**
	 * Back also returns explicitly to the image list instead of the previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(this,ImagetjListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectImage: {// 选择图片
			showPuP();
		}
			break;
		case R.id.uploadImage: {// 上传图片
			// Upload starts only when the list has at least one image; the user id is passed as a
			// string.
			if(data!=null&&data.size()>0){
				UploadFileTask uploadFileTask = new UploadFileTask(view,this,data,uploadsuccess,String.valueOf(((DrataZaApplication)this.getApplication()).getUserInfo().getId()));
				uploadFileTask.execute();
			}
			break;
		}
		case R.id.imgupload_delSelect_btn:{//删除
			if(!isDel){//删除按钮是否被按下
				// The first press enters delete mode and widens the button by 35 pixels; leaving
				// the mode subtracts the same 35 so the button returns to its earlier width.
				uploadAdapter.delSelectView(true);
				delBtn.setWidth(delBtn.getWidth()+35);
				delBtn.setText("确认删除");
				cancelBtn.setVisibility(View.VISIBLE);
				linerLayout.setMultiTouch(true);
				isDel=true;
			}else{
				// For each checked id, the matching entry is found, its cached bitmap recycled and
				// removed from the cache, and the entry removed from the list; break stops the
				// inner scan at the first match.
				if(uploadAdapter.ckbSelectId.size()>0){
					for (int i= 0; i < uploadAdapter.ckbSelectId.size(); i++) {
						for (int y = 0; y < data.size(); y++) {
							if(uploadAdapter.ckbSelectId.get(i)==data.get(y).getId()){
								Bitmap bitmap= uploadAdapter.map.get(data.get(y).getId());
								if(bitmap!=null){
									if(!bitmap.isRecycled()){
										bitmap.recycle();
									}
								}
								uploadAdapter.map.remove(data.get(y).getId());
								data.remove(y);
								break;
							}
						}
					}
					uploadAdapter.ckbSelectId.clear();
					uploadAdapter.delSelectView(false);
					cancelBtn.setVisibility(View.GONE);
					delBtn.setWidth(delBtn.getWidth()-35);
					delBtn.setText("删除");
					isDel=false;
					linerLayout.setMultiTouch(false);
				}else{
					// With nothing checked, the screen stays in delete mode and only shows a
					// toast.
					DialogAlertUtil.showToast(this, "请选择图片在进行删除！");
				}
			}
			break;
		}
		case R.id.imgupload_cancel_btn:
			// Cancel clears both the adapter's selected ids and the checked flag on every item,
			// then leaves delete mode the same way confirmation does.
			uploadAdapter.ckbSelectId.clear();
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setChecked(false);
			}
			uploadAdapter.delSelectView(false);
			cancelBtn.setVisibility(View.GONE);
			delBtn.setWidth(delBtn.getWidth()-35);
			delBtn.setText("删除");
			isDel=false;
			linerLayout.setMultiTouch(false);
			break;
		case R.id.setting_btn_beatimg: {// 拍照
			// The popup is open when its buttons are clicked, so this toggle closes it before the
			// camera or file list starts.
			showPuP();
			takePhoto();
			break;
		}
		case R.id.setting_btn_local_img: {// 本地图片
			showPuP();
			Intent in = new Intent(this, ImgFileListActivity.class);
			startActivity(in);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 
	 * @方法说明：初始化弹出框
	 * @方法名称：initPopuptWindow
	 * @返回值：void
	 * 
	 */
	protected void initPopuptWindow() {
		// Built once from init; the camera and local-image buttons route back to this activity's
		// onClick, and the close button only dismisses it.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.setting_popup_window_alert, null, false);
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		btnBeatimg = (Button) popupWindow_view
				.findViewById(R.id.setting_btn_beatimg);
		btnLocalImg = (Button) popupWindow_view
				.findViewById(R.id.setting_btn_local_img);
		popupWindow_view.findViewById(R.id.setting_btn_local_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();

					}
				});
		btnBeatimg.setOnClickListener(this);
		btnLocalImg.setOnClickListener(this);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * 
	 * @方法说明：显示pop或者关闭pop
	 * @方法名称：showPuP
	 * @返回值：void
	 * 
	 */
	private void showPuP() {

		// Shows the popup at the bottom of the screen if hidden, otherwise dismisses it.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow.dismiss();
		}
	}

	public void takePhoto() {
		// The file name comes from the current time in milliseconds; the camera writes the full
		// image there, under DCIM/Camera on the SD path, and the folder is created when missing.
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = new File(BasicUtils.getSDPath() + "/DCIM/Camera/");

		if (!file.exists()) {
			file.mkdirs();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(file.getAbsolutePath(), fileName)));
		// The path is stored so setPicToView can add the photo once the camera returns.
		imagePath=BasicUtils.getSDPath() + "/DCIM/Camera/" + fileName;
		startActivityForResult(intent, CAMERA_TAKE);	
	}

	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Returns the external storage root only when it is mounted, otherwise null.
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取根目录
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK adds an entry, using the path saved by takePhoto; cancellation and other
		// results change nothing.
		if (resultCode == Activity.RESULT_CANCELED) {// 返回
			return;
		} else {
			if (resultCode == Activity.RESULT_OK) {
				setPicToView();
			}
		}
	}

	private void setPicToView() {
		// Adds the photo with the next id and refreshes the grid at once, unlike addListFile.
		UserImageAttr imgAttr = new UserImageAttr();
		imgAttr.setImageaddr(imagePath);
		imgAttr.setSmallimageaddr(imagePath);
		imgAttr.setId(getMaxId());
		data.add(imgAttr);
		uploadAdapter.notifyDataSetChanged();
	}
	/**
	 * 
	 * @方法说明：销毁临时保存的图片
	 * @方法名称：destoryImage
	 * @返回值：void
	 *
	 */
	public void destoryImage(){
		// evictAll empties the bitmap cache before map and data are set to null, so nothing may
		// use the adapter's cache or the list after onDestroy.
		if (uploadAdapter.map != null && uploadAdapter.map.size() > 0) {
			uploadAdapter.map.evictAll();
			uploadAdapter.map=null;
		}
		if (data != null) {
			data.clear();
			data = null;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Uploading","onResume");
		// The flag is cleared after every resume, so a batch added through addListFile causes one
		// refresh.
		if (isNotify) {
			uploadAdapter.notifyDataSetChanged();
		}
		isNotify=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryImage();//销毁图片释放内存
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("Uploading","onNewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * After a successful upload this opens MainTabActivity at tab index 1, passing the image list
	 * screen as "tclass", then finishes this screen.
	 */
	UploadFileTask.Uploadsuccess uploadsuccess=new UploadFileTask.Uploadsuccess() {
		@Override
		public void Uploadsuss() {
			IntentClass tClass=new IntentClass();
			tClass.setClassz(ImagetjListActivity.class);
			Intent intent=new Intent(UploadimageActivity.this,MainTabActivity.class);
			intent.putExtra("tclass", tClass);
			intent.putExtra("index", 1);
			startActivity(intent);	
			UploadimageActivity.this.finish();
		}
	};
}
