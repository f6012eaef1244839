package com.ixrefen.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.ixrefen.common.sys.NetworkHelper;
import com.ixrefen.domainbase.User;

import java.util.UUID;

/**
 * The application: holds the logged-in user, the device id used for device binding and the
 * connection flag that Form.asyncData checks before each request.
 */
public class CrmApp extends Application {

	private static CrmApp sInstance;

	/** Kept current by a connectivity receiver */
	public boolean mIsConnected;

	private User mUser;

	public static CrmApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mIsConnected = new NetworkHelper(this).hasAvailableNetwork();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mIsConnected = new NetworkHelper(context).hasAvailableNetwork();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public User getUser_2() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public String getUserHash() {
		return mUser == null ? null : mUser.Uhash;
	}

	/**
	 * An id made once per installation and kept in the preferences; the server binds a user to it.
	 */
	public String getDeviceId_2() {
		SharedPreferences pref = getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = pref.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			pref.edit().putString("id", id).apply();
		}
		return id;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
