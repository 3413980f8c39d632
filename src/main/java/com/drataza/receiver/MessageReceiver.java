/*
 * Receives the XMPP client's broadcasts and routes them by action. A shown notification becomes a
 * MsgBean: the notification type picks its group, read state and type, then the bean is added to
 * its group and stored in the database. A chat message goes to ChatActivity when that screen is on
 * top; a prompt sound plays otherwise, or when isShow is false. A type-1 count update goes to
 * PlanActivity when it is on top. The chat and count actions otherwise refresh HomeActivity, but
 * only when HomeActivity is the top activity.
 */
package com.drataza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drataza.R;
import com.drataza.activity.ChatActivity;
import com.drataza.activity.HomeActivity;
import com.drataza.activity.PlanActivity;
import com.drataza.cache.DrataZaApplication;
import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MainApplication;
import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.entity.MsgGroup;
import com.calberen.baselibrary.util.AppConstant;
import com.calberen.baselibrary.util.DateUtil;
import com.leading.xmpp_client.tools.LogUtil;

import java.util.Date;

public class MessageReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtil
			.makeLogTag(MessageReceiver.class);
	/**
	 * Created on the first shown notification and kept for later broadcasts to this receiver
	 * instance.
	 */
	private DataBaseManager msgM;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "MessageReceiver.onReceive()...");
		DrataZaApplication applicaiton = (DrataZaApplication) context.getApplicationContext();
		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);
		String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
		String notificationType = intent.getStringExtra("NOTIFICATION_TYPE");
		// A missing ID becomes "0", which later means no business instance id is recorded.
		String notificationId = String.valueOf(intent.getLongExtra("NOTIFICATION_ID", 0L));
		String notificationContent = intent.getStringExtra("NOTIFICATION_CONTENT");
		boolean isHomeRefresh = false;
		
		if ("com.leading.xmpp_client.SHOW_NOTIFICATION".equals(action)) {
			Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
			if(msgM==null)
				msgM= new DataBaseManager(context);
			String groupName = null;
			// Stays "no" unless type 1 carries one of the four exact flag strings, or type 3 sets
			// "1".
			String msgType = "no";
			MsgBean mb = new MsgBean();
			// Notification types "1" to "4" become the group name of the same value.
			if ("1".equals(notificationType)) {
				groupName = "1";
				if("1-0-0-0".equals(notificationMessage))
				{
					msgType="1-0-0-0";
					
				}else if("0-1-0-0".equals(notificationMessage))
				{
					msgType="0-1-0-0";
					
				}else if("0-0-1-0".equals(notificationMessage))
				{
					msgType="0-0-1-0";
					
				}else if("0-0-0-1".equals(notificationMessage))
				{
					msgType="0-0-0-1";
					
				}
				
			} else if ("2".equals(notificationType)) {
				groupName = "2";
			} else if ("3".equals(notificationType)) {
				msgType = "1";
				groupName = "3";
			} else if ("4".equals(notificationType)) {
				groupName = "4";
			}
			MsgGroup mg = msgM.getMsgGroup(groupName);
			mb.setMsgTitle(notificationTitle);
			// Group "3" is chat: such messages count as read when the chat screen is on top.
			if(groupName.equals("3"))
			{
				// 聊天窗口在前台时消息视为已读
				ChatActivity chatActivity = this.isRunCharActivity(context);
				if(chatActivity!=null)
				{
					mb.setReadState(true);
				}else{
					mb.setReadState(false);
				}
			}else{
				//设置消息为未读
				mb.setReadState(false);
			}
			//如果有消息id则记录业务实例id
			if(!notificationId.equals("0"))
			{
			   mb.setBusinessInstanceid(notificationId);
			}
			// With content present, the message text replaces NOTIFICATION_TITLE as the title and
			// the content becomes the detail; without it, the message text is the detail.
			if(notificationContent!=null)
			{
				mb.setMsgDetail(notificationContent);
				mb.setMsgTitle(notificationMessage);
				
			}else{
				mb.setMsgDetail(notificationMessage);
			}
			mb.setRedrectUri(notificationUri);
			// The publish time is when this broadcast arrived, formatted with seconds.
			mb.setMsgPubTime(DateUtil.getDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			mb.setUserId(String.valueOf(applicaiton.getUserInfo().getId()));
			mb.setMsgGroup(mg);
			mb.setType(msgType);
			// Added to the in-memory group and also stored in the database.
			mg.addMsg(mb);
			msgM.insertMessage(mb);
		} else if ("com.leading.xmpp_client.NOTIFICATION_MESSAGE".equals(action)) {
			isHomeRefresh = true;
			ChatActivity chatActivity = this.isRunCharActivity(context);
			if(chatActivity!=null)
			{
				chatActivity.receiveMsg(notificationMessage);
				// With the chat screen on top, the sound still plays if its isShow flag is false.
				if(!chatActivity.isShow)
					AppConstant.playMusic(context, R.raw.prompt);
			}else{
				AppConstant.playMusic(context, R.raw.prompt);
			}
		} else if ("com.leading.xmpp_client.NOTIFICATION_TX".equals(action)) {
			isHomeRefresh = true;
			// When PlanActivity is on top it takes the count and the HomeActivity refresh is
			// skipped.
			if("1".equals(notificationType))
			{
				MainApplication application = (MainApplication) context.getApplicationContext();
				PlanActivity topActivity = (PlanActivity) application.getActivity(PlanActivity.class.getCanonicalName());
				if (application.isTopActivity(topActivity)) {
					topActivity.setShowNumber(notificationMessage);
					isHomeRefresh = false;
				}
			}
		}
		// HomeActivity receives the notification type as its argument, not the message text.
		if (isHomeRefresh) {
			MainApplication application = (MainApplication) context.getApplicationContext();
			HomeActivity topActivity = (HomeActivity) application.getActivity(HomeActivity.class.getCanonicalName());
			if (application.isTopActivity(topActivity)) {
				topActivity.setShowNumber(notificationType);
			}
		}
	}
	
	/**
	 * 判断聊天窗口是否在前台
	 * 
	 * <p>
	 * 在前台返回ChatActivity对象,否则返回null
	 */
	public ChatActivity isRunCharActivity(Context context) {
		// Finds the registered ChatActivity by canonical class name and returns it only when
		// isTopActivity reports it on top.
		MainApplication application = (MainApplication) context
				.getApplicationContext();
		ChatActivity topActivity = (ChatActivity) application
				.getActivity(ChatActivity.class
						.getCanonicalName());
		if (application
				.isTopActivity(topActivity)) {
			return topActivity;
		} else {
			return null;
		}

	}
}
