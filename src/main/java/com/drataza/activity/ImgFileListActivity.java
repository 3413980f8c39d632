/*
 * Lists the folders of images found on the device, one row per folder with its image count, a
 * thumbnail path and its name; tapping a row opens ImgsActivity with that folder's FileTraversal.
 * When no images are found, the list is hidden and a text view starts the camera instead. A photo
 * taken here, or the file in the field file for request code 1, is forwarded to
 * UploadimageActivity in the "files" extra. destoryThread stops background loading before another
 * screen starts, and finish recycles the adapter's bitmaps.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.adapter.ImgFileListAdapter;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.FileTraversal;
import com.drataza.utils.ImageUtil;
import com.calberen.baselibrary.util.BasicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileListActivity extends BaseActivity implements
		OnItemClickListener {
	private Context context;
	private ListView listView;
	private List<HashMap<String, String>> listdata; // 图片集
	private ImgFileListAdapter listAdapter; // 列表适配器
	private File file; // 文件
	private View view;
	private TitleBarLayout title;
	private ImageUtil util;
	private List<FileTraversal> locallist;

	private final static int CAMERA_TAKE = 2;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		view = LayoutInflater.from(context).inflate(R.layout.imgfilelist, null);
		setContentView(view);
		listView = (ListView) findViewById(R.id.listView1);
		util = new ImageUtil(this);
		// A failed scan is only printed, leaving locallist null and the screen in its empty state.
		try {
			locallist = util.LocalImgFileList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		listdata = new ArrayList<HashMap<String, String>>();
		if (locallist != null) {
			for (int i = 0; i < locallist.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filecount",
						(locallist.get(i).filecontent.size() + "") + "张");
				map.put("imgpath", locallist.get(i).filecontent.get(0));
				map.put("filename", locallist.get(i).filename);
				listdata.add(map);
			}
		}

		listAdapter = new ImgFileListAdapter(this, listdata);
		// 如果手机中没有任何图片,数据为空。
		if (listdata.isEmpty()) {
			listView.setVisibility(View.GONE);
			TextView text = (TextView) findViewById(R.id.text_imgfilelist);
			text.setVisibility(View.VISIBLE);
			text.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImgFileListActivity.this.takePhoto();
				}
			});
		} else {
			listView.setAdapter(listAdapter);
		}

		// The row index maps straight into locallist, because listdata was built from it in the
		// same order with one row per folder.
		listView.setOnItemClickListener(this);
		// 初始化标题栏
		title = (TitleBarLayout) findViewById(R.id.imagetjfilelist_title);
		title.setBackListener(this);
		title.setHomeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		// Background loading is cancelled before ImgsActivity starts, so this list stops decoding
		// images it no longer shows.
		destoryThread();
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {

		} else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// Request code 1 forwards the single file held in the field file, and only if it
			// exists on disk.
			if (file != null && file.exists()) {
				List<String> filelist = new ArrayList<String>();
				filelist.add(file.getPath());
				Intent intent = new Intent(context, UploadimageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files",
						(ArrayList<String>) filelist);
				intent.putExtras(bundle);
				destoryThread();
				startActivity(intent);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_TAKE) {
			// A camera result replaces listfile with just the new photo path before sendfiles
			// passes it to UploadimageActivity.
			listfile.clear();
			listfile.add(imagePath);
			sendfiles();
		}
	}

	public void destoryThread() {
		// Cancels both the ImageUtil scan tasks and the adapter's thumbnail tasks.
		util.imgExcuteCancle();
		listAdapter.cancleExcute();
	}

	private void destoryImage() {
		// Recycle the bitmap if possible, once no row shows it (the window still draws as it closes)
		listView.setAdapter(null);
		if (listAdapter.bitmaps != null) {
			for (int i = 0; i < listAdapter.bitmaps.length; i++) {
				Bitmap bitmap = listAdapter.bitmaps[i];
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					listAdapter.bitmaps[i] = null;
				}
			}
		}
		// Help the GC if not reclaiming the data structures.
		if (listdata != null && listdata.size() > 0) {
			// Runs only for a non-empty list; an empty list stays allocated.
			listdata.clear();
			listdata = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		destoryImage();
	}

	public void takePhoto() {
		// Same capture flow as the image list screen: timestamp file name, DCIM/Camera created if
		// missing, and the path kept in imagePath for onActivityResult.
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
		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
		}
		return path;
	}

	private List<String> listfile = new ArrayList<String>();

	public void sendfiles() {
		Intent it = new Intent(this, UploadimageActivity.class);
		Bundle bd = new Bundle();
		bd.putStringArrayList("files", (ArrayList<String>) listfile);
		it.putExtras(bd);
		startActivity(it);
	}
}
