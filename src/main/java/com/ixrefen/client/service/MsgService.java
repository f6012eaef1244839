/*
 * Background worker that polls for messages and posts one system notification for each message not
 * yet shown. NotityReceiver starts it, and onHandleIntent then runs on the IntentService worker
 * thread. It fetches messages only when a token with a non-empty user hash exists, and passes them
 * to sendNotify. A process-wide list of already-notified ids, shared across starts, prevents
 * repeats; removeCachedMessageID lets other code take an id out of that list so the message can be
 * notified again.
 */
package com.ixrefen.client.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.ixrefen.client.MessageGo;
import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.MessageInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MsgService extends IntentService {

	private static final String SERVICE_NAME = "Msg";
	/**
	 * Synchronized because the worker thread and callers of removeCachedMessageID may use it from
	 * different threads; it lasts as long as the process and shrinks only through
	 * removeCachedMessageID.
	 */
	private static final List<String> MSG_ID_LIST = Collections.synchronizedList(new LinkedList<String>());
	private static final String CONTENT_FORMART = "%1$s||%2$s||%3$s";
	/**
	 * Messages with this ObjectType get a notification with no tap action.
	 */
	private static final int FLAG_ONLY_NOTIFY = 10000;
	
	public static void removeCachedMessageID(String messageID) {
		if (MSG_ID_LIST.contains(messageID)) {
			MSG_ID_LIST.remove(messageID);
		}
	}
	
	/**
	 * 初始化
	 */
	public MsgService() {
		super(SERVICE_NAME);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		try {
			if (Ext.isNotNull(Ext.TOKEN) 
					&& Ext.isNotNullOrEmpty(Ext.TOKEN.Uhash)) {
				FetchResult<MessageInfo> result = DataHelper.getMessage("");
				if (Ext.hasEntityList(result)) {
					sendNotify(result.Entities);
				}
			}
		} catch (Exception e) { }
	}
	
	/**
	 * 发送消息通知
	 * @param resultList 消息列表
	 */
	@SuppressWarnings("deprecation")
	private void sendNotify(List<MessageInfo> resultList) 
	{
		try {
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Only the first new message in a batch plays the default sound, so a batch of five
			// new messages rings once.
			boolean isFirstMsg = true;
			for (MessageInfo obj : resultList)
			{
				if (Ext.isNotNull(obj, obj.Id) && !MSG_ID_LIST.contains(obj.Id)) {
					Notification.Builder builder = new Notification.Builder(this)
						.setContentTitle(obj.Subject)
						.setContentText(String.format(CONTENT_FORMART, 
								obj.Content, 
								obj.SenderName, 
								obj.BeginSendTime))
						.setContentIntent(createGoIntent(obj))
						.setWhen(System.currentTimeMillis())
						.setTicker(obj.Subject)
						.setSmallIcon(R.drawable.ic_launcher);
					NotifyService.setChannel(this, builder);
					Notification msg = builder.getNotification();
					msg.flags = Notification.FLAG_AUTO_CANCEL;
					if (isFirstMsg) {
						msg.defaults = Notification.DEFAULT_SOUND;
						isFirstMsg = false;
					}
					// The message id, converted by ExtNumber.toInt, is used as the notification
					// id, so a repeated id replaces the earlier notification instead of adding
					// one.
					mNM.notify(ExtNumber.toInt(obj.Id), msg);
			        MSG_ID_LIST.add(obj.Id);
				}
			}
			
		} catch (Exception e) {
			// No exception handler
		}
	}
	
	/**
	 * 创建跳转意图
	 * @param obj 消息实体
	 * @return 意图
	 */
	private PendingIntent createGoIntent(MessageInfo obj) 
	{
		PendingIntent pi = null;
		// A tap target is built only for messages that have a TypeId and are not notify-only;
		// otherwise null is returned and tapping the notification opens nothing.
		if (obj.ObjectType != FLAG_ONLY_NOTIFY && Ext.isNotNullOrEmpty(obj.TypeId)) {
			Intent intent = MessageGo.createIntent(this, obj);
			// A data URI unique to each message id keeps each PendingIntent distinct. Without it,
			// intents that differ only in extras would match, and FLAG_UPDATE_CURRENT would
			// overwrite the extras of every earlier notification with the latest one.
			intent.setData(Uri.parse("custom://" + obj.Id));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		return pi;
	}
}
