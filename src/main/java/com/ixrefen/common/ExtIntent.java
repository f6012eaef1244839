/*
 * Starts activities with startActivityForResult, optionally carrying one payload under a single
 * shared key, and reads that payload back from the Intent on the other side. The readers return
 * null for a null Intent instead of throwing.
 */
package com.ixrefen.common;

import android.app.Activity;
import android.content.Intent;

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
		// Reads under any key. A null intent, which onActivityResult receives when the finished
		// activity set no result data, yields null.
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
		// Every start goes through startActivityForResult, so with a non-negative requestCode the
		// caller's onActivityResult receives that code when the started activity finishes.
		context.startActivityForResult(new Intent(context, cls), requestCode);
	}

	public static void startActivity(Activity context, Class<?> cls, int requestCode, Serializable data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(DATA_KEY, data);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * The compiler picks this overload for String arguments, so the payload is stored as a string
	 * extra that getExtraStr can read back.
	 */
	public static void startActivity(Activity context, Class<?> cls, int requestCode, String data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(DATA_KEY, data);
		context.startActivityForResult(intent, requestCode);
	}

	/** Starts ScanBarCode, which answers RESULT_OK with the code's text under "DATA_KEY_0". */
	public static void startBarCodeActivity(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(context, ScanBarCode.class), requestCode);
	}
}
