/*
 * Lists either Healthprograms entries or ProgramContent entries, with the mode fixed by whichever
 * constructor is used. Mode 1 takes its list up front and shows each entry's creation date and
 * page name. Mode 2 starts empty and shows only each item's text in the date view, once chenge
 * supplies a list. getCount, getItem and getView all branch on the mode, so only the list for the
 * current mode is read.
 */
package com.drataza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.Healthprograms;
import com.drataza.bean.ProgramContent;

import java.util.ArrayList;
import java.util.List;

public class HisAdapter extends BaseAdapter {

	private List<Healthprograms> mList;
	private List<ProgramContent> mList1;
	private LayoutInflater mInflater;
	private Context mContext;
	private ListView mListView;
	/**
	 * Set to 1 or 2 by the constructors and never changed afterwards.
	 */
	private int mode=0;

	// 建立视图容器对象
	class ViewHolder {
		TextView groupTitle;
		TextView groupDate;
	}

	public HisAdapter(Context context, List<Healthprograms> list,
			ListView listview) {
		mContext = context;
		mList = list;
		mListView = listview;
		mInflater = LayoutInflater.from(mContext);
		mode = 1;
	}
	public HisAdapter(Context context, ListView listview) {
		mContext = context;
		// Starts empty so getCount returns 0 until chenge supplies data.
		mList1 = new ArrayList<ProgramContent>();// chenge gives the content
		mListView = listview;
		mInflater = LayoutInflater.from(mContext);
		mode = 2;
	}
	//模板推荐，健康项目
	public void chenge(List<ProgramContent> list) {
		// Replaces the list reference rather than copying it; later changes to the passed list
		// appear after the next refresh.
		mList1 = list;
		notifyDataSetChanged();
	}
	public int getCount() {

		// In mode 1 mList must be non-null; the first constructor takes it as given.
		return (mode==1)?mList.size():mList1.size();

	}

	public Object getItem(int position) {
		return (mode==1)?mList.get(position):mList1.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.his_formwork, null);
			viewHolder.groupDate = (TextView) convertView.findViewById(R.id.his_date);
			viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.his_title_no);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (mode==1) {
			Healthprograms bean = mList.get(position);
			
			// Concatenating an empty string turns the date into text, printing "null" when it is
			// absent.
			viewHolder.groupDate.setText(bean.getCreatDate() + "");
			viewHolder.groupTitle.setText(bean.getPageName());
		}else if(mode==2){
			ProgramContent pro = mList1.get(position);
			// Mode 2 never writes the title view, so it keeps whatever the layout defines.
			viewHolder.groupDate.setText(pro.getText() + "");
		}

		return convertView;
	}

}
