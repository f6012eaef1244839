package com.ixrefen.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Intent helpers. Data travels under "DATA_KEY_0", the key Form.startActivity and Form.finishOk
 * use; a negative request code starts the activity without expecting a result.
 */
public final class ExtIntent {
	private static final String DATA_KEY = "DATA_KEY_0";

	private ExtIntent() {
	}

	public static Serializable getExtraObj(Intent intent) {
		return getExtraObj(intent, DATA_KEY);
	}

	public static Serializable getExtraObj(Intent intent, String key) {
		return intent == null ? null : intent.getSerializableExtra(key);
	}

	public static String getExtraStr(Intent intent) {
		return intent == null ? null : intent.getStringExtra(DATA_KEY);
	}

	public static void setExtraObj(Intent intent, Serializable data) {
		intent.putExtra(DATA_KEY, data);
	}

	public static void setExtraInt(Intent intent, String key, int value) {
		intent.putExtra(key, value);
	}

	public static void startActivity(Activity context, Class<?> cls, int requestCode) {
		context.startActivityForResult(new Intent(context, cls), requestCode);
	}

	public static void startActivity(Activity context, Class<?> cls, int requestCode, Serializable data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(DATA_KEY, data);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startActivity(Activity context, Class<?> cls, int requestCode, String data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(DATA_KEY, data);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Asks an installed scanner for a code; it must answer RESULT_OK with the text under
	 * "DATA_KEY_0". Without one a toast says so.
	 */
	public static void startBarCodeActivity(Activity context, int requestCode) {
		try {
			context.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到扫码程序！", Toast.LENGTH_SHORT).show();
		}
	}
}
