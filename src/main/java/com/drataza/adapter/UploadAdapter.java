/*
 * Shows a list of UserImageAttr thumbnails, keeping decoded bitmaps in an LruCache keyed by image
 * id and asking ImageUtil to load any that are missing, with ImgClallBackLisner storing and
 * showing each result. delSelectView switches between two modes. Normally a tap reads the full
 * image on a background thread and hands it through ShowHandler, which closes the loading view and
 * opens a dialog. In delete mode a tap toggles the item's checked flag and its id in ckbSelectId.
 * The data list, the cache, the selection list and the loading view are shared by getView, the
 * listeners and the handler.
 */
package com.drataza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 图片列表适配器
 */
public class UploadAdapter extends BaseAdapter {
	/**
	 * 选中图片那些选项
	 */
	public List<Long> ckbSelectId = new ArrayList<Long>();
	/**
	 * 是否刪除选项
	 */
	private boolean isDel = false;

	/**
	 * Parent view handed to Loading.getLoading when a full image is opened.
	 */
	private View view;// 父布局文件
	private Context context;
	/**
	 * 图片信息
	 */
	private List<UserImageAttr> data;
	/**
	 * 保存图片
	 */
	public LruCache<Long, Bitmap> map;

	private ImageUtil util;

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public UploadAdapter(Context context, List<UserImageAttr> data, View view) {
		this.view = view;
		this.context = context;
		this.data = data;

		// The budget is in KB: a 262144 KB heap limit gives 32768 KB for the cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024; // 获取最大的运行内存(KB)
		int mCacheSize = maxMemory / 8; // 给LruCache分配1/8
		// Below 1024 KB the budget is replaced by 2046.
		if (mCacheSize < 1024)
			// 缓存大小的默认值
			mCacheSize = 2046;

		map = new LruCache<Long, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(Long key, Bitmap value) {
				// Counts each bitmap in KB to match the budget; a 100 by 100 bitmap with 400 bytes
				// per row weighs 40000 / 1024 = 39, and one under 1 KB weighs 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		util = new ImageUtil(context);
	}

	@Override
	public int getCount() {
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 切换删除选择模式
	 */
	public void delSelectView(boolean isDel) {
		// Rebinding every row makes getView attach the listener and background of the new mode;
		// ckbSelectId and the checked flags are kept as they are.
		this.isDel = isDel;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup arg2) {
		Holder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.uploadadapteritem, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.uploadlistitem);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// The id tag lets a late load result check that this view still shows the same item.
		holder.imageView.setTag(data.get(position).getId());

		// On a cache miss the placeholder shows until the callback delivers the bitmap.
		if (map.get(data.get(position).getId()) == null) {
			holder.imageView.setImageResource(R.drawable.loadimg);
			String addr = data.get(position).getSmallimageaddr();
			util.imgExcute(holder.imageView, new ImgClallBackLisner(position),
					addr);
		} else
			holder.imageView.setImageBitmap(map.get(data.get(position).getId()));

		// 刪除图片处理
		if (isDel) {
			// A recycled row shows this item's selection, not the last one's.
			convertView.setBackgroundColor(data.get(position).isChecked() ? Color.rgb(73, 175, 68) : Color.TRANSPARENT);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!data.get(position).isChecked()) {
						// Removing before adding keeps each id in ckbSelectId at most once.
						ckbSelectId.remove(data.get(position).getId());
						ckbSelectId.add(data.get(position).getId());
						data.get(position).setChecked(true);
						v.setBackgroundColor(Color.rgb(73, 175, 68));
					} else {
						data.get(position).setChecked(false);
						ckbSelectId.remove(data.get(position).getId());
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			});
		} else {
			// A recycled row may still be green from delete mode, so the background is reset.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			convertView.setOnClickListener(new OnPhotoClick(position));
		}

		return convertView;
	}

	/**
	 * 下载动态加载的图片回调 添加到map中
	 */
	public class ImgClallBackLisner implements ImgCallBack {
		/**
		 * The item whose load was requested, taken when the load starts, so that the result is
		 * kept under its id even if the list has changed meanwhile.
		 */
		UserImageAttr image;

		public ImgClallBackLisner(int num) {
			this.image = data.get(num);// 当前执行的对象
		}

		/**
		 * A null bitmap means the load failed and shows the failure icon instead.
		 */
		public void resultImgCall(ImageView imageView, Bitmap imgBitmap) {
			try {
				if (imgBitmap == null)// 加载失败显示
					imageView.setImageResource(R.drawable.icon_load_fail);
				else {
					// The first bitmap cached for an id is kept; later ones are not stored, nor those of
					// an item deleted meanwhile (its id can go to the next one added).
					if (map.get(image.getId()) == null && imgBitmap != null && data.contains(image)) {// 添加到缓存
						map.put(image.getId(), imgBitmap);
					}
					// This stops a late result from landing on a view that was recycled to another
					// row.
					if (imageView.getTag().equals(image.getId()))
						imageView.setImageBitmap(imgBitmap);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 大图显示监听
	 */
	class OnPhotoClick implements View.OnClickListener {
		int position;

		public OnPhotoClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opened on the click thread and closed by ShowHandler when the decode message
			// arrives.
			loading = Loading.getLoading(context, view);
			loading.openLoading();
			// Reading and decoding the file run off the UI thread; only the message goes back.
			new Thread(new Runnable() {

				@Override
				public void run() {

					boolean flag = true;
					File file = new File(
							data.get(position)
									.getImageaddr());
					if (!file.exists())
						flag = false;
					// Asks ImgUtils to decode with 400 by 400 as the requested size; a null
					// result, like a missing file, leads to message 0.
					Bitmap bitmap = ImgUtils.decodeBitmapFromFile(file
							.getAbsolutePath(), 400, 400);
					if (bitmap == null)
						flag = false;
					ismHandlerNull();
					// what 1 carries the bitmap in obj; what 0 makes the handler show an error
					// toast.
					Message msg = showHandler.obtainMessage();
					if (flag) {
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

	/* 当mhandler被回收再使用 */
	public void ismHandlerNull() {
		// Rebuilds the handler if it, or the adapter it refers to, is gone.
		if (showHandler == null || showHandler.adapter == null
				|| showHandler.adapter.get() == null)
			showHandler = new ShowHandler(this);
	}

	private Loading loading;
	/**
	 * A Handler built with no Looper argument uses the Looper of the thread creating it, and
	 * handleMessage runs there.
	 */
	ShowHandler showHandler = new ShowHandler(this);

	static class ShowHandler extends Handler {
		/**
		 * Weak, so queued messages do not keep the adapter from being collected.
		 */
		private WeakReference<UploadAdapter> adapter;

		public ShowHandler(UploadAdapter adapter) {
			this.adapter = new WeakReference<UploadAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			UploadAdapter adapter = this.adapter.get();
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

	/**
	 * Holds the row's ImageView so findViewById runs once per inflated row.
	 */
	class Holder {
		ImageView imageView;
	}
}
