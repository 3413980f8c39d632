/*
 * Binds ActivityBo items to rows that show a read or unread icon from readStatus, the activityTime
 * text and the title from activities. Rows are recycled through a ViewHolder kept as each view's
 * tag, so findViewById runs only when a row is first inflated.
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
import com.drataza.bean.ActivityBo;

import java.util.List;

/**
 * 最新资讯列表：已读标记、时间、标题。
 */
public class LastNewListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ActivityBo> mList;

	class ViewHolder {
		ImageView isread;
		TextView time;
		TextView message;
	}

	public LastNewListViewAdapter(Context context, List<ActivityBo> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so a row is made only when the list has no recycled view to
			// offer.
			convertView = mInflater.inflate(R.layout.last_new_list_item, null);
			holder = new ViewHolder();
			holder.isread = (ImageView) convertView.findViewById(R.id.last_new_isread);
			holder.time = (TextView) convertView.findViewById(R.id.last_new_list_time);
			holder.message = (TextView) convertView.findViewById(R.id.last_new_list_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivityBo bo = mList.get(position);
		// The icon is set for both states on every bind, because a recycled row may still show the
		// previous item's flag.
		holder.isread.setImageResource(bo.isReadStatus() ? R.drawable.isread
				: R.drawable.unread);
		// Shows activityTime as stored, not createTime, which is what SortClass orders by.
		holder.time.setText(bo.getActivityTime());
		holder.message.setText(bo.getActivities());
		return convertView;
	}
}
