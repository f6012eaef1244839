/*
 * Lets the user replace an interunit record's address with the device's current located address. A
 * caller starts it for a result with the record as an extra, and onCreate reads the record, then
 * creates the location and map clients. Each accepted location fix is stored in mCenter, rebuilds
 * the radio choices (the old address, then the located one), drops a marker and centres the map
 * there. Saving needs both a fix and a checked choice before the record is sent through save.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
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
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.ServiceType;

import java.util.List;

public class InterunitAdjustAddress extends Form {

	private RadioGroup mGroupAdress;
	/**
	 * Null until ReceiveLocation accepts a fix with a non-empty address string; the save handler
	 * checks it before updateClick reads its coordinates.
	 */
	private BDLocation mCenter;
	private InterunitInfo mInterunit;
	private List<InterunitInfo> mPoints;
	
	/**
	 * The record travels under the same extra key that close uses for the result.
	 */
	public static void startActivity(Activity context,int requestCode,InterunitInfo data) {
		Intent intent = new Intent(context, InterunitAdjustAddress.class);
		intent.putExtra("DATA_KEY_0", data);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjust_address);	
	    	
	    Ext.setOnClick(this, R.id.btnSave, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCenter == null || Ext.isNotNullOrEmpty(mCenter.getAddrStr()) == false){
					showToast("无法定位当前地址！");
				}else{
					updateClick();
				}
			}
		});
	   
	    // Read before the location and map clients are created, because setOptionAdress reads
	    // mInterunit.Address.
	    mInterunit = (InterunitInfo)getIntent().getSerializableExtra("DATA_KEY_0");
	    
	    createLocationClient();
	    createMapClient(R.id.adjust_address_mapView);
	}
	
	public void updateClick(){
    	
		// mGroupAdress stays null until the first accepted fix, so saving before then only shows
		// the prompt.
		if(Ext.isNull(mGroupAdress) == false && mGroupAdress.getCheckedRadioButtonId() > -1){ 
			
			// The address is read from the tag, which holds the same string as the button text.
			String adress = (String)findViewById(mGroupAdress.getCheckedRadioButtonId()).getTag(); 
			
			mInterunit.FullAddress = adress;
			mInterunit.Address = adress;
			// The coordinates always come from the located point, even when the old address text
			// is the checked choice.
			mInterunit.Latitude = mCenter.getLatitude();
			mInterunit.Longitude = mCenter.getLongitude();
			
	    	save(ServiceType.UpdateInterunitAddress.toString(), mInterunit);		
		}else{
			showToast("请选择地址！");
		}
    }
    
    private void close(){
    	setResult(RESULT_OK, new Intent().putExtra("DATA_KEY_0", mInterunit));
		finish();
    }
    
	@Override
	public void ReceiveLocation(BDLocation location) {
		// A rejected fix leaves mCenter unchanged.
		if (Ext.isNull(location) || Ext.isNotNullOrEmpty(location.getAddrStr()) == false) {
			showToast("无法定位当前地址！");
		}else{
			mCenter = location;
			
			setOptionAdress();
			
			LatLng ll = new LatLng(mCenter.getLatitude(), mCenter.getLongitude());
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_address);
	        OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);
	        Marker marker = (Marker)mMapView.getMap().addOverlay(oo);
	        
	        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18f).build();
	        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
	        mMapView.getMap().setMapStatus(msu);
		}
		
		// Stopped after every callback, whether or not the fix was accepted.
		mLocationClient.stop();

	}

	private void setOptionAdress() {
		mGroupAdress = (RadioGroup)findViewById(R.id.adjust_address_group);
	    mGroupAdress.setVisibility(View.VISIBLE);
		// Clearing first keeps a later fix from adding duplicate choices.
		mGroupAdress.removeAllViews();
		
    	if(Ext.isNotNullOrEmpty(mInterunit.Address)){
			RadioButton old = new RadioButton(this);
			old.setTextColor(Color.BLACK);
			old.setId(Ext.getRandrom());
			old.setText(mInterunit.Address);
			old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			old.setTag(mInterunit.Address);
			mGroupAdress.addView(old);
			mGroupAdress.check(old.getId());
    	}
		
		RadioButton newAdress = new RadioButton(this);
		newAdress.setId(Ext.getRandrom());
		newAdress.setTextColor(Color.BLACK);
		newAdress.setText(mCenter.getAddrStr());
		newAdress.setTag(mCenter.getAddrStr());
		newAdress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		mGroupAdress.addView(newAdress);
		// The located address is checked only when no old address was added. For example, an empty
		// Address gives one choice, and that choice is checked.
		if(mGroupAdress.getCheckedRadioButtonId() <= -1){
			mGroupAdress.check(newAdress.getId());
		}
		
		Ext.setGone(this, R.id.adjust_address_address);
		   
	}
}
