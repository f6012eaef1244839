/*
 * Receives each alarm broadcast scheduled by NotifyService and starts MsgService to poll for new
 * messages.
 */
package com.ixrefen.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotityReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent nIntent = new Intent(context, MsgService.class);
        context.startService(nIntent);
	}
}
