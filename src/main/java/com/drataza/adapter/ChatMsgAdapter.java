/*
 * Binds MsgBean chat messages to left or right bubble layouts chosen by the message type, "1" for
 * left and "2" for right. getView reuses a recycled row only when the side derived from its view
 * id matches the message type; otherwise it inflates the matching layout. Any type other than "1"
 * or "2" leaves no layout to bind to. Callers mutate the shared list and then call change().
 */
package com.drataza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataza.R;
import com.calberen.baselibrary.entity.MsgBean;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	 /**
	  * The caller's list is held directly, so additions must be followed by change().
	  */
	 private List<MsgBean> coll;
	 private LayoutInflater mInflater;

	 public ChatMsgAdapter(Context context, List<MsgBean> coll) {
	        this.coll = coll;
	        mInflater = LayoutInflater.from(context);
	 }

	// 当ListView数据发生变化时,调用此方法来刷新ListView
	public void change() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = null;
	    ViewHolder holder = null;
		 
		MsgBean entity = coll.get(position);
		String type = ""; 
		// The recycled row's side is read from its root view id: the left-layout id means "1" and
		// any other id means "2".
		if(convertView != null) {
	    	if (convertView.getId() == R.id.chatting_item_msg_left_id) {
				type = "1";
			}
	    	else {
	    		type = "2";
			}
		} 
		 
	    String msgType = entity.getType();
	    if(convertView != null && convertView.getTag() != null && type == msgType) {
	    	v = convertView;
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    else {
	    	if ("1".equals(msgType)) {
				v = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
	    	} 
	    	else if ("2".equals(msgType)) {
				v = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
	    	}
	    	
	    	holder = new ViewHolder();
	    	
	    	v.setTag(holder);
		} 
	    // The holder's views are looked up again on every bind, so the holder only serves as a tag
	    // that marks the row as reusable.
	    holder.tvSendTime = (TextView) v.findViewById(R.id.tv_sendtime);
	    holder.tvContent = (TextView) v.findViewById(R.id.tv_chatcontent);
	    holder.tvSendTime.setText(entity.getMsgPubTime());
	    holder.tvContent.setText(entity.getMsgDetail());
		return v;
	}

	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
	}
}
