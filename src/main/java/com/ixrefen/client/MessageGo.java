/*
 * Relays a message tap: it unpacks the MessageInfo that createIntent stored, drops its id from the
 * service's cached ids, opens the screen that MessageHelper builds for it, then closes.
 */
package com.ixrefen.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrefen.client.service.MessageHelper;
import com.ixrefen.client.service.MsgService;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.MessageInfo;

public class MessageGo extends Form {
	
	/**
	 * Works with initForm, which reads the message back from the same extra key.
	 */
	public static Intent createIntent(Context context, MessageInfo msgInfo)
	{
		Intent intent = new Intent(context, MessageGo.class);
		intent.putExtra("DATA_KEY_0", msgInfo);
		return intent;
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		MessageInfo msgInfo = (MessageInfo)getIntent().getSerializableExtra("DATA_KEY_0");
		if(Ext.isNotNull(msgInfo)){
			MsgService.removeCachedMessageID(msgInfo.Id);
			Intent intent = MessageHelper.createIntent(mThis, msgInfo);
			this.startActivity(intent);
		}
		else
			showToast("找不到消息源数据！");		
		// Runs on both branches, so this activity never stays on screen.
		finish();
	}

}
