/*
 * Binds SchemeListVo items to rows with a read flag, the creation date and the scheme name. Rows
 * are reused through a ViewHolder kept in each view's tag.
 */
package com.drataza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.SchemeListVo;

import java.util.List;

/**
 * 方案列表：已读标记、创建时间、方案名称。isRead 为 0 时显示未读。
 */
public class ListViewAdapterUnread extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SchemeListVo> listItems;

	class ViewHolder {
		ImageView readflag;
		TextView senddate;
		TextView content;
	}

	public ListViewAdapterUnread(Context context, List<SchemeListVo> listItems) {
		this.mInflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the holder is built once here and found again through the
			// tag on reuse.
			convertView = mInflater.inflate(R.layout.list_item_unread, null);
			holder = new ViewHolder();
			holder.readflag = (ImageView) convertView.findViewById(R.id.readflag);
			holder.senddate = (TextView) convertView.findViewById(R.id.senddateText);
			holder.content = (TextView) convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchemeListVo vo = listItems.get(position);
		// Only isRead 0 counts as unread; any other value, such as 1, shows the read icon. Both
		// cases are set so a recycled row never keeps the old flag.
		holder.readflag.setImageResource(vo.getIsRead() == 0 ? R.drawable.unread
				: R.drawable.isread);
		// The date text from getCreatDate is shown unformatted.
		holder.senddate.setText(vo.getCreatDate());
		holder.content.setText(vo.getSchemeName());
		return convertView;
	}
}
