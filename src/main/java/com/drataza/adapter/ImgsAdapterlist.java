/*
 * Shows a grid of uploaded images whose thumbnails are loaded from smallimageaddr and cached in an
 * LruCache by image id, found again by id tag as in ImgsAdapter. delSelectView switches the click
 * mode. In delete mode a tap toggles the image's checked flag and its id in ckbSelectId; otherwise
 * a tap opens the full image. The full image is found and decoded on a worker thread, which posts
 * the result to ShowHandler. ShowHandler closes the loading view and shows a DialogShowImg or an
 * error toast. ShowHandler holds the adapter weakly, and ismHandlerNull rebuilds it when that link
 * is gone.
 */
package com.drataza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.drataza.R;
import com.drataza.bean.UserImageAttr;
import com.drataza.net.ImgCallBack;
import com.drataza.ui.DialogShowImg;
import com.drataza.ui.Loading;
import com.drataza.utils.ImageUtil;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.ImgUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 已上传体检图片的网格：缩略图（smallimageaddr）。点击看大图（imageaddr）；删除模式下点击勾选，
 * 勾选的编号记在 ckbSelectId。
 */
public class ImgsAdapterlist extends BaseAdapter {
	/**
	 * 选中图片的编号
	 */
	public List<Long> ckbSelectId = new ArrayList<Long>();
	/**
	 * 是否删除模式
	 */
	private boolean isDel = false;

	private View view;// 父布局，显示加载框用
	private Context context;
	private GridView gridView;
	/**
	 * 图片信息
	 */
	private List<UserImageAttr> data;
	/**
	 * 缩略图缓存，以图片编号为键
	 */
	public LruCache<Long, Bitmap> mMemoryCache;

	public ImageUtil util;

	public ImgsAdapterlist(Context context, List<UserImageAttr> data,
			View view, GridView gridView) {
		this.context = context;
		this.data = data;
		this.view = view;
		this.gridView = gridView;

		// 缓存大小按 KB 计，取最大运行内存的 1/8
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
		// Example: a 64 MB heap is 65536 KB, giving a cache of 8192 KB, measured by the same KB
		// sizeOf below.
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<Long, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(Long key, Bitmap value) {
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

	/**
	 * 切换删除选择模式
	 */
	public void delSelectView(boolean isDel) {
		this.isDel = isDel;
		// Rebinding every cell is what swaps their listeners and check box visibility to the new
		// mode.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.imgsitemlist, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageViewlistitem);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.imgId);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final UserImageAttr image = data.get(position);
		// 图片编号作标签，图片加载回来时按它找到仍显示这张图的视图
		holder.imageView.setTag(image.getId());
		Bitmap bitmap = mMemoryCache.get(image.getId());
		if (bitmap == null) {
			holder.imageView.setImageResource(R.drawable.loadimg);
			util.imgExcute(holder.imageView, new ImgClallBackLisner(image.getId()),
					image.getSmallimageaddr());
		} else {
			holder.imageView.setImageBitmap(bitmap);
		}

		// The checked flag lives on the UserImageAttr in data, so a selection survives scrolling
		// and recycling.
		if (isDel) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(image.isChecked());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!image.isChecked()) {
						// The id is matched by value, not used as an index; removing before adding
						// keeps each id in ckbSelectId at most once.
						ckbSelectId.remove(image.getId());
						ckbSelectId.add(image.getId());
						image.setChecked(true);
					} else {
						image.setChecked(false);
						ckbSelectId.remove(image.getId());
					}
					holder.checkBox.setChecked(image.isChecked());
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Outside delete mode a tap opens the full-size image at imageaddr.
			convertView.setOnClickListener(new OnPhotoClick(image.getImageaddr()));
		}
		return convertView;
	}

	/**
	 * 缩略图加载回调：存入缓存，显示在仍属于这张图的视图上
	 */
	class ImgClallBackLisner implements ImgCallBack {
		Long id;

		ImgClallBackLisner(Long id) {
			this.id = id;
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			ImageView view = (ImageView) gridView.findViewWithTag(id);
			if (bitmap == null) {
				if (view != null) {
					view.setImageResource(R.drawable.icon_load_fail);
				}
				return;
			}
			if (mMemoryCache.get(id) == null) {
				mMemoryCache.put(id, bitmap);
			}
			if (view != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 大图显示：取缓存文件，没有就下载到缓存，再解码显示
	 */
	class OnPhotoClick implements View.OnClickListener {
		String imageaddr;

		OnPhotoClick(String imageaddr) {
			this.imageaddr = imageaddr;
		}

		@Override
		public void onClick(View v) {
			// Kept in a field so that ShowHandler can close this same loading view when the result
			// arrives.
			loading = Loading.getLoading(context, view);
			loading.openLoading();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String cache = ImageUtil.imagecacheattr
							+ ImageUtil.fomartPath(imageaddr);
					Bitmap bitmap = null;
					// Picks the source in order: imageaddr itself when it is a local file, else an
					// existing cache file, else a download into the cache file; the chosen file is
					// then decoded with decodeBitmapFromFile unless bytes were already decoded.
					if (new File(imageaddr).exists()) {
						cache = imageaddr;
					} else if (!new File(cache).exists()) {
						ImgUtils.AccessImgResult result = ImgUtils.returnBitMap(
								imageaddr, cache);
						// When returnBitMap is not ok but still returns bytes, those bytes are
						// decoded at scale 2 instead of reading the file.
						if (!result.isAccessOk() && result.getImgBytes() != null) {
							bitmap = ImgUtils.decodeBitmapFromByteScale(
									result.getImgBytes(), 2);
						}
					}
					if (bitmap == null) {
						bitmap = ImgUtils.decodeBitmapFromFile(cache, 400, 400);
					}
					// Runs before posting, so a handler whose adapter reference has cleared is
					// replaced by one bound to this adapter.
					ismHandlerNull();
					Message msg = showHandler.obtainMessage();
					if (bitmap != null) {
						// what 1 carries the decoded bitmap in obj; what 0 means no bitmap could
						// be decoded and leads to the error toast.
						msg.what = 1;
						msg.obj = bitmap;
					} else {
						msg.what = 0;
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/* 当 showHandler 被回收再使用 */
	public void ismHandlerNull() {
		if (showHandler == null || showHandler.adapter == null
				|| showHandler.adapter.get() == null)
			showHandler = new ShowHandler(this);
	}

	private Loading loading;
	ShowHandler showHandler = new ShowHandler(this);

	static class ShowHandler extends Handler {
		/**
		 * Weak, so a queued message does not keep the adapter, and through it the context, alive.
		 */
		private WeakReference<ImgsAdapterlist> adapter;

		public ShowHandler(ImgsAdapterlist adapter) {
			this.adapter = new WeakReference<ImgsAdapterlist>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			ImgsAdapterlist adapter = this.adapter.get();
			if (adapter.loading != null)
				adapter.loading.closeLoading();
			if (msg.what == 1) {
				DialogShowImg show = new DialogShowImg(adapter.context,
						R.style.dialog_img, (Bitmap) msg.obj);
				show.show();
			} else {
				DialogAlertUtil.showToast(adapter.context, "图片读取出错");
			}
		}
	}

	class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
