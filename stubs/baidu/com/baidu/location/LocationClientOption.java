// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption, written from this project's calls.
package com.baidu.location;

/**
 * Options of a LocationClient; only the address switch is used.
 */
public class LocationClientOption {
	boolean isNeedAddress;

	/** Whether fixes carry an address (BDLocation.getAddrStr). */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
