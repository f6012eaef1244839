/*
 * Foreground service that keeps the app polling for messages. Starting it shows a persistent
 * notification and schedules a repeating wakeup alarm that broadcasts to NotityReceiver, which
 * starts MsgService. Destroying it removes the notification and cancels that alarm. setChannel is
 * shared with MsgService, so on Android 8 and later every notification shown here or there goes to
 * the same channel.
 */
package com.ixrefen.client.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.ixrefen.client.R;

public class NotifyService extends Service {
	
	private static final String CRM_NAME = "示例客户管理";
	/**
	 * Notification id of the persistent foreground notification; message notifications use their
	 * message ids instead.
	 */
	private static final int SERVICE_ID = 39321;
	private static final String CHANNEL_ID = "crm";

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start posts the foreground notification again and reschedules the alarm; because
        // the PendingIntent matches the existing one, the repeating alarm is replaced rather than
        // duplicated.
        startForeground(SERVICE_ID, createServiceNotify());
        createAlarmService();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        stopAlarmService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 创建闹钟服务
     */
    private void createAlarmService() {
    	Intent alarmIntent = new Intent(this, NotityReceiver.class);
    	PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	// The first alarm fires 100000 ms (100 s) from now and then every 100 s on the
    	// elapsed-realtime clock, waking the device; the system may batch repeating alarms, so
    	// actual times can drift.
    	long atTime = SystemClock.elapsedRealtime() + 100000L;
    	AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, 
    			100000L, pi);
    }
    
    /**
     * 创建服务通知
     * @return 通知
     */
    @SuppressWarnings("deprecation")
    private Notification createServiceNotify() {
    	Notification.Builder builder = new Notification.Builder(this)
			.setContentTitle(CRM_NAME)
			.setContentText("")
			.setTicker(CRM_NAME)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.ic_launcher);
    	setChannel(this, builder);
    	Notification notify = builder.getNotification();
    	return notify;
    }
    
    /**
     * Puts the notification on the app's channel, which Android 8 and later need to show it.
     */
    static void setChannel(Context context, Notification.Builder builder) {
    	// Creating a channel that already exists with the same id does not duplicate it, so this
    	// can run on every call.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CRM_NAME, NotificationManager.IMPORTANCE_DEFAULT));
    		builder.setChannelId(CHANNEL_ID);
    	}
    }
    
    /**
     * 停止警报服务
     */
    private void stopAlarmService() {
    	// Builds an Intent and PendingIntent equal to those in createAlarmService, because cancel
    	// finds the alarm by an equal PendingIntent.
    	Intent alarmIntent = new Intent(this, NotityReceiver.class);
    	PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	am.cancel(pi);
    }
}
