/*
 * Shows a grid of the image paths passed in through the "data" extra and lets the user toggle each
 * one; every selected image gets a small thumbnail in a strip, and its path goes into filelist.
 * Four pieces of state must stay in step: the adapter's checked flags, hashImage, filelist and the
 * strip's children. Grid clicks and thumbnail clicks both update them. The send button hands
 * filelist to UploadimageActivity. Finishing the screen cancels pending image loads and empties
 * the adapter's bitmap cache.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drataza.R;
import com.drataza.adapter.ImgsAdapter;
import com.drataza.cache.DrataZaApplication;
import com.drataza.net.ImgCallBack;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.FileTraversal;
import com.drataza.utils.ImageUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/** 展示图片 */
public class ImgsActivity extends BaseActivity {
	private GridView				imgGridView;
	private View					view;
	/**
	 * Thumbnails keyed by grid position, so unchecking a grid cell can find the strip view it
	 * added earlier.
	 */
	private SparseArray<ImageView>	hashImage;
	/**
	 * Selected paths in click order; this is the list handed on when sending.
	 */
	private ArrayList<String>		filelist;
	/**
	 * Strip of selected thumbnails; its child count is the number shown on the button.
	 */
	private LinearLayout			select_layout;
	private Button 					choise_button;
	private FileTraversal			fileTraversal;
	private Bundle					bundle;
	private ImgsAdapter				imgsAdapter;
	private Activity				context;
	private DrataZaApplication						applicaiton;
	/**
	 * Its measured height sets the size of each thumbnail.
	 */
	private RelativeLayout			relativeLayout2;
	private ImageUtil				util;
	private TitleBarLayout			title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so init() can look up its children.
		view = getLayoutInflater().inflate(R.layout.photogrally, null);
		setContentView(view);
		// Used in sendfiles to look up a live UploadimageActivity.
		applicaiton=(DrataZaApplication)getApplication();
		init();
	}

	/** 初始化所有参数*/
	private void init() {
		context=this;
		imgGridView = (GridView) view.findViewById(R.id.gridview1);
		bundle = getIntent().getExtras();
		// The extras must be non-null and hold a FileTraversal under "data"; otherwise init fails
		// with a null dereference.
		fileTraversal = bundle.getParcelable("data");
		// Field initializers run before onCreate, so onItemClickClass already exists when it is
		// passed here.
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,onItemClickClass,true,imgGridView);
		imgGridView.setAdapter(imgsAdapter);
		select_layout = (LinearLayout) view.findViewById(R.id.selected_image_layout);
		choise_button = (Button) view.findViewById(R.id.button3);
		hashImage = new SparseArray<ImageView>();
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relative2);
		choise_button = (Button) findViewById(R.id.button3);
		hashImage = new SparseArray<ImageView>();
		filelist=new ArrayList<String>();
		util=new ImageUtil(this);
		title=(TitleBarLayout)view.findViewById(R.id.imagetjseclist_title);
		title.setBackListener(context);
		title.setHomeListener(context);
	}
	/** 返回添加图片*/
	public void tobreak(View view) {
		finish();
	}
	/** 发送当前选择的文件*/
	public void sendfiles(View view) {
		Intent intents = new Intent(this,UploadimageActivity.class);
		// If an UploadimageActivity is registered with the application, the paths are appended to
		// it directly and the intent only brings it forward.
		UploadimageActivity dActivity=(UploadimageActivity)applicaiton.getActivity(UploadimageActivity.class.getCanonicalName());
		if(dActivity!=null){
			dActivity.addListFile(filelist);
			startActivity(intents);
			finish();
		}else{
			// With no live instance, the paths travel in the "files" extra instead.
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", filelist);
			intents.putExtras(bundle);
			startActivity(intents);
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Both ImageUtil instances cancel their pending loads and the memory cache is evicted, so
		// decoded bitmaps are no longer referenced from here.
		util.imgExcuteCancle();
		imgsAdapter.util.imgExcuteCancle();
		imgsAdapter.mMemoryCache.evictAll();
		System.gc();
	}
	/**
	 * Receives each bitmap decoded by util.imgExcute and puts it into the thumbnail, replacing the
	 * loadimg placeholder.
	 */
	ImgCallBack imgCallBack=new ImgCallBack() {
		
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmapFinal) {
			 imageView.setImageBitmap(bitmapFinal);
		}
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		imgsAdapter.notifyDataSetChanged();
		
		
		
	}
	
	int i=0;
	/**
	 * Toggles a cell. A checked cell is unchecked and its thumbnail and path are removed. An
	 * unchecked cell is checked and gets a thumbnail, which is recorded only when non-null. For
	 * example, selecting two images and then unchecking one leaves the button reading 1.
	 */
	ImgsAdapter.OnItemClickClass onItemClickClass=new ImgsAdapter.OnItemClickClass() {
		
		
		@Override
		public void onItemClick(View v, int position) {
			String filapath=fileTraversal.filecontent.get(position);
			
			if(imgsAdapter.data.get(position).isChecked()){
				
				imgsAdapter.data.get(position).setChecked(false);
				select_layout.removeView(hashImage.get(position));
				filelist.remove(filapath);
				// The count is taken from the strip's children rather than from filelist.
				choise_button.setText("已选择("+select_layout.getChildCount()+")张");
			}else{
			 try {
				 imgsAdapter.data.get(position).setChecked(true);
				 ImageView imageView=iconImage(filapath, position,imgsAdapter.data.get(position));
					if(imageView!=null){
						hashImage.put(position, imageView);
						filelist.add(filapath);
						select_layout.addView(imageView);
						choise_button.setText("已选择("+select_layout.getChildCount()+")张");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					
				}
			}
			
		
		
		}
	};
	
	
	/**
	 * 创建文件列表上面的图片
	 * 
	 * @param paths
	 *            图片路径
	 * @param selectId
	 *            Id
	 * @return 图片视图
	 * @throws FileNotFoundException
	 */
	public ImageView iconImage(String paths, int selectId,ImgsAdapter.ImgsBean bean) throws FileNotFoundException {
		// Each thumbnail is a square 10 px smaller than the container, so a height of 90 gives
		// 80x80.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				relativeLayout2.getMeasuredHeight() - 10, relativeLayout2.getMeasuredHeight() - 10);
		ImageView selectiongImg = new ImageView(this);
		selectiongImg.setPadding(3, 0, 3, 0);
		selectiongImg.setLayoutParams(layoutParams);
		selectiongImg.setImageResource(R.drawable.loadimg);
		// The placeholder shows until the asynchronous load calls imgCallBack with the bitmap.
		util.imgExcute(selectiongImg, imgCallBack, paths);
		selectiongImg.setOnClickListener(new ImgOnclick(paths,bean));
		return selectiongImg;
	}
	
	/**
	 * Tapping a strip thumbnail deselects its image: it clears the grid bean's flag, removes this
	 * view, updates the count and drops the path.
	 */
	class ImgOnclick implements View.OnClickListener{
		String filepath;
		ImgsAdapter.ImgsBean bean;
		public ImgOnclick(String filepath,ImgsAdapter.ImgsBean bean) {
			this.filepath = filepath;
			this.bean=bean;
		}

		@Override
		public void onClick(View arg0) {
			bean.setChecked(false);
			select_layout.removeView(arg0);
			choise_button.setText("已选择("+select_layout.getChildCount()+")张");
			filelist.remove(filepath);
		}
	};
	
	/**
	 * Only logs; no memory is released here.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("ImagsActivity------------onLowMemory", "内存警告！！！！");
	}
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.e("ImagsActivity------------onTrimMemory", level+"内存警告！！！！");
	}
}
