/*
 * Lists local image folders, each row showing the folder name, its picture count and a cover
 * loaded through ImageUtil from the row's imgpath. Covers are kept by position in bitmaps, so
 * scrolling back to a row shows its cover without another load. A row with no stored cover shows a
 * placeholder and starts a load. Each load's callback carries its position and compares it with
 * the ImageView tag before drawing, because a recycled view may now belong to another row.
 * cancleExcute stops loads still in progress.
 */
package com.drataza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.net.ImgCallBack;
import com.drataza.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 本地图片文件夹列表：封面（imgpath）、文件夹名（filename）、张数（filecount）。
 * 加载好的封面留在 bitmaps 里，按位置存放。
 */
public class ImgFileListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> listdata;
	/**
	 * 各文件夹的封面
	 */
	public Bitmap[] bitmaps;
	private ImageUtil util;

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
		// The cover array is sized once here and indexed by list position, so listdata must keep
		// this size while the adapter is in use.
		bitmaps = new Bitmap[listdata.size()];
		util = new ImageUtil(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.imgfileadapter, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			holder.filename = (TextView) convertView.findViewById(R.id.filename_textview);
			holder.filecount = (TextView) convertView.findViewById(R.id.filecount_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> map = listdata.get(position);
		holder.filename.setText(map.get("filename"));
		holder.filecount.setText(map.get("filecount"));

		// 位置作标签，封面加载回来时只显示在仍属于这一行的视图上
		holder.photo.setTag(position);
		// A failed load stores nothing, so the slot stays null and the next getView for this row
		// starts another load.
		if (bitmaps[position] == null) {
			holder.photo.setImageResource(R.drawable.loadimg);
			util.imgExcute(holder.photo, new ImgClallBackLisner(position),
					map.get("imgpath"));
		} else {
			holder.photo.setImageBitmap(bitmaps[position]);
		}
		return convertView;
	}

	/**
	 * 取消还在进行的封面加载
	 */
	public void cancleExcute() {
		util.imgExcuteCancle();
	}

	class ImgClallBackLisner implements ImgCallBack {
		int position;

		ImgClallBackLisner(int position) {
			this.position = position;
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			if (bitmap == null) {
				// The tag equals position only while the view still shows this row; otherwise the
				// fail icon would land on another folder.
				if (imageView.getTag().equals(position)) {
					imageView.setImageResource(R.drawable.icon_load_fail);
				}
				return;
			}
			// Stored even if the view was reused, so the cover appears at once the next time this
			// row is drawn.
			bitmaps[position] = bitmap;
			if (imageView.getTag().equals(position)) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	class Holder {
		ImageView photo;
		TextView filename;
		TextView filecount;
	}
}
