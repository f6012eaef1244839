// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener, written from this project's calls.
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
