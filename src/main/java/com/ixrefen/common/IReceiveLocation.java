/*
 * One-method callback through which an implementer receives a Baidu BDLocation.
 */
package com.ixrefen.common;

import com.baidu.location.BDLocation;

public interface IReceiveLocation {
	void receive(BDLocation location);
}
