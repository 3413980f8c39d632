/*
 * Shows a grid of local image paths with thumbnails loaded through ImageUtil and an optional check
 * box in each cell. Thumbnails go into an LruCache keyed by path. Each load's callback finds its
 * cell in the grid by the path tag, so a cell recycled for another picture is not overwritten. A
 * click goes first to the caller's OnItemClickClass, then the adapter copies the bean's checked
 * flag onto the check box.
 */
package com.drataza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.drataza.R;
import com.drataza.net.ImgCallBack;
import com.drataza.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件夹的图片网格：缩略图和选中标记。点击交给 OnItemClickClass，由它改变选中状态。
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * 每张图片的路径和选中状态，与传入的路径同序
	 */
	public List<ImgsBean> data;
	private OnItemClickClass onItemClickClass;
	/**
	 * 是否显示选中标记
	 */
	private boolean isShowCheck;
	private GridView gridView;
	/**
	 * 缩略图缓存，以路径为键
	 */
	public LruCache<String, Bitmap> mMemoryCache;

	public ImageUtil util;

	public ImgsAdapter(Context context, List<String> paths,
			OnItemClickClass onItemClickClass, boolean isShowCheck,
			GridView gridView) {
		this.context = context;
		this.onItemClickClass = onItemClickClass;
		this.isShowCheck = isShowCheck;
		this.gridView = gridView;
		data = new ArrayList<ImgsBean>();
		for (String path : paths) {
			data.add(new ImgsBean(path));
		}

		// 缓存大小按 KB 计，取最大运行内存的 1/8
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in KB to match the limit; a 200x200 ARGB_8888 bitmap has 800 row bytes,
				// so 800*200/1024 = 156 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		util = new ImageUtil(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem,
					null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.imgId);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImgsBean bean = data.get(position);
		// 路径作标签，图片加载回来时按它找到仍显示这张图的视图
		holder.imageView.setTag(bean.path);
		Bitmap bitmap = mMemoryCache.get(bean.path);
		if (bitmap == null) {
			holder.imageView.setImageResource(R.drawable.loadimg);
			util.imgExcute(holder.imageView, new ImgClallBackLisner(bean.path),
					bean.path);
		} else {
			holder.imageView.setImageBitmap(bitmap);
		}

		holder.checkBox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(bean.isChecked());
		// A new listener is set on every bind, so a recycled view drops the position and bean of
		// the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.onItemClick(v, position);
				// Runs after the caller's handler, so the box shows whatever state that handler
				// left on the bean.
				holder.checkBox.setChecked(bean.isChecked());
			}
		});
		return convertView;
	}

	/**
	 * 缩略图加载回调：存入缓存，显示在仍属于这张图的视图上
	 */
	class ImgClallBackLisner implements ImgCallBack {
		String path;

		ImgClallBackLisner(String path) {
			this.path = path;
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			// The imageView argument is not used; the grid search returns the view now tagged with
			// this path, or null once it has scrolled away, and a null view is skipped.
			ImageView view = (ImageView) gridView.findViewWithTag(path);
			if (bitmap == null) {
				if (view != null) {
					view.setImageResource(R.drawable.icon_load_fail);
				}
				return;
			}
			// Another load of the same path may have filled the cache first; the bitmap stored
			// first is kept.
			if (mMemoryCache.get(path) == null) {
				mMemoryCache.put(path, bitmap);
			}
			if (view != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 网格中一张图片被点击
	 */
	public interface OnItemClickClass {
		void onItemClick(View v, int position);
	}

	/**
	 * 一张图片：路径和是否选中
	 */
	public static class ImgsBean {
		private String path;
		private boolean isChecked = false;

		public ImgsBean(String path) {
			this.path = path;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}

	class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
