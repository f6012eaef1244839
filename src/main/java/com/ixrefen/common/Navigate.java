package com.ixrefen.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the Intents for calling and texting a number; the caller starts them.
 */
public final class Navigate {

	private Navigate() {
	}

	/**
	 * 拨号界面（不直接拨出）
	 */
	public static Intent getDialIntent(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
	}

	/**
	 * 短信编辑界面，body 为预填内容
	 */
	public static Intent getOpenSMSIntent(String phone, String body) {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		it.putExtra("sms_body", body);
		return it;
	}
}
