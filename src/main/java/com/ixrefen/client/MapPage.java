/*
 * Shows one location on a Baidu map: the coordinates and an address label come from intent extras,
 * the map is centred on the point at zoom level 18, and a marker is placed there.
 */
package com.ixrefen.client;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;

public class MapPage extends Form {

	@Override
	public void initForm(Bundle savedInstanceState) {
		// Missing coordinates default to 0, which centres the map on latitude and longitude zero.
		double latitude = getIntent().getDoubleExtra("DATA_KEY_0", 0);
		double longitude = getIntent().getDoubleExtra("DATA_KEY_1", 0);
		String addrStr = getIntent().getStringExtra("DATA_KEY_2");
		
		setContentView(R.layout.map_page);
		Ext.setTextView(addrStr, this, R.id.map_demo_adress);
		// Has to run before the mMapView calls below.
		createMapClient(R.id.bmapsView);
		
		LatLng ll = new LatLng(latitude, longitude);
		
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mMapView.getMap().setMapStatus(msu);	
		
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_address);
		// The marker uses the address icon and z-index 9, and the user can drag it.
		OverlayOptions oo = new MarkerOptions().position(ll)
				.icon(bd).zIndex(9).draggable(true);
		Marker marker = (Marker) mMapView.getMap().addOverlay(oo);
	}

}
