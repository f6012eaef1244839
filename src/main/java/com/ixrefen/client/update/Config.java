package com.ixrefen.client.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's own version, as Login shows it and compares it with the server's version.
 */
public class Config {

	/** The versionName of this app, or "" if it cannot be read. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The versionCode of this app, or 0 if it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
