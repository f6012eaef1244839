package com.ixrefen.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位帮助类
 */
public final class BaiduMapHelper {

	private BaiduMapHelper() {
	}

	/**
	 * Builds a started location client whose fixes carry an address (getAddrStr) and go to the
	 * listener. The caller stops it.
	 */
	public static LocationClient createClient(Context context, BDLocationListener listener) {
		LocationClient client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(listener);
		client.start();
		return client;
	}
}
