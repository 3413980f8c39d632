/*
 * Binds a list of ReserveBo appointments to rows showing the time, the hospital and doctor, the
 * state, and an action cell. The action cell is built from clickable spans according to the state.
 * A QX (cancelled) row shows only dots. An SHZ row gets a cancel link above the edit link, and
 * every other state gets just the edit link. The edit link opens AppointmentExpertsFormActivity
 * with the row's ReserveBo. The cancel link opens a confirmation dialog that posts a clone of the
 * item with state QX to the update endpoint. Only after a 200 reply does it mark the original item
 * QX and refresh the list.
 */
package com.drataza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drataza.R;
import com.drataza.activity.AppointmentExpertsFormActivity;
import com.drataza.bean.ReserveBo;
import com.drataza.bean.ReserveBo.State;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.ui.TxtBottomRightBorderLine;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AppointmentExpertsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
    private Context context = null;
    private D7HDialog dialog;
    private View view; 
    /**
     * Stored as the caller's own list, so getCount and getView reflect changes made elsewhere once
     * notifyDataSetChanged is called.
     */
    private List<ReserveBo> list;
    
    
    public AppointmentExpertsListAdapter(Context context, List<ReserveBo> list, View view) {
    	this.mInflater = LayoutInflater.from(context);
    	this.context = context;
    	this.view = view;
    	this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
   	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = null;  
        ViewHolder holder = null;
        // A recycled view without a holder tag is treated like no view at all and a fresh row is
        // inflated.
        if(convertView == null || convertView.getTag() == null) {
        	v = mInflater.inflate(R.layout.listview_appointment_experts, null);
        	holder = new ViewHolder(v);
        	v.setTag(holder);
        }else {
        	v = convertView;
        	holder = (ViewHolder) v.getTag();
        } 
        
        ReserveBo bo = (ReserveBo) getItem(position);
        holder.reserveTime.setText(bo.getReserveTime());
        holder.reserveContent.setText("预约"+bo.getHospitalName()+" "+bo.getDoctorName()+"大夫");
        holder.state.setText(bo.getState().toString());

        // States are compared by their index value rather than by identity.
        if (bo.getState().toIndex() != State.QX.toIndex()) {
        	SpannableString editStr = new SpannableString("编辑");
            holder.edit.setTextSize(14);
            holder.edit.setTextColor(Color.parseColor("#333333"));
            // The cell is cleared first because the links below are appended; a recycled row would
            // otherwise keep its old links.
            holder.edit.setText("");
            
            // Only SHZ rows offer cancellation.
            if (bo.getState().toIndex() == State.SHZ.toIndex()) {
            	SpannableString cancelStr = new SpannableString("取消");
            	cancelStr.setSpan(new ClickableSpan(){
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(true);
                    }
                    
                    @Override
                    public void onClick(View widget) {
                    	cancelReserve(position);
                    }
                }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	holder.edit.append(cancelStr);
            	// Two line breaks put the cancel link and the edit link on separate lines within
            	// one cell.
            	holder.edit.append("\n\n"); 
            }
            
            editStr.setSpan(new ClickableSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                	Intent intent = new Intent(context, AppointmentExpertsFormActivity.class);
                	// The item must implement Serializable for this cast and the extra to work,
                	// and it is read from the list at click time using the bound position.
                	intent.putExtra("ReserveBo", (Serializable) list.get(position));
                	context.startActivity(intent);
                }
            }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.edit.append(editStr);
            
            // ClickableSpan callbacks fire only when a LinkMovementMethod is installed on the text
            // view.
            holder.edit.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
        	holder.edit.setTextSize(20);
        	holder.edit.setTextColor(Color.BLACK);
        	holder.edit.setText("....");
        }
        
		return v;
	}

	/**
	 * index is the position captured when the row was bound, so it assumes the list has not been
	 * reordered since.
	 */
	public void cancelReserve(final int index) {
		dialog = new D7HDialog(context, null, "确认取消预约吗？", new View.OnClickListener() {
	        public void onClick(View v) {
	          	 RequestParams params = new RequestParams();  
	          	 // A clone is sent so that the list item keeps its old state if the server refuses
	          	 // or the request fails.
	          	 ReserveBo newBo = list.get(index).clone();
	          	 newBo.setState(State.QX);
	        	 
	        	 GsonBuilder builder = new GsonBuilder();
	        	 // The State field is serialized through ReserveBo.StateAdapter instead of Gson's
	        	 // default enum handling.
	        	 Gson gson = builder.registerTypeAdapter(State.class, new ReserveBo.StateAdapter()).create();
	        	 String json = gson.toJson(newBo);
	        	 
	        	 params.put("data", json);
	        	 D7HttpClient.post(context, view, Cache.UPDATE_RESERVE, params, new JsonHttpResponseHandler(){
   			      
   			        @Override
   			        public void onSuccess(JSONObject response) {
   			        	if ("200".equals(response.optString("code"))) {
   			        		// The local item becomes QX only after a 200 reply; refreshing the
   			        		// list turns its action cell into the dots.
   			        		list.get(index).setState(State.QX);
   			        		notifyDataSetChanged();
   			        		DialogAlertUtil.showToast(context, response.optString("message"));
   			        	}
   			        	else
   			        		DialogAlertUtil.showToast(context, "对不起，访问服务器出错");
   			        }
   			        
   			        @Override
   			        public void onFailure(Throwable e, JSONObject errorResponse) {
   			          Log.e("专家预约", e.toString());
   			          DialogAlertUtil.showToast(context, "服务未响应");
   			        }
   			      	        
   			        @Override
   			        public void onFinish() {
   			          super.onFinish();
   			          // onFinish runs after both success and failure, so the dialog closes either
   			          // way.
   			          dismiss();
   			        }
   	         });
	        }
	    });
		dialog.show();
	}
	
	/**
	 * Closes whichever dialog cancelReserve created most recently, because the field is
	 * overwritten on each call.
	 */
	private void dismiss() {
		dialog.dismiss();
	}
	
	
	/**
	 * Caches the four cell views of a row so rebinding skips findViewById.
	 */
	class ViewHolder {
		TxtBottomRightBorderLine reserveTime;
		TxtBottomRightBorderLine reserveContent;
		TxtBottomRightBorderLine state;
		TxtBottomRightBorderLine edit;
		
		public ViewHolder(View view) {
			reserveTime = (TxtBottomRightBorderLine)view.findViewById(R.id.listview_appointment_experts_reserveTime);
			reserveContent = (TxtBottomRightBorderLine)view.findViewById(R.id.listview_appointment_experts_reserveContent);
			state = (TxtBottomRightBorderLine)view.findViewById(R.id.listview_appointment_experts_state);
			edit = (TxtBottomRightBorderLine)view.findViewById(R.id.listview_appointment_experts_edit);
		}
	}

}
