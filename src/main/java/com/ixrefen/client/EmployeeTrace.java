/*
 * Shows one employee's schedule and sign-in records for a single day, both as a list and as a map
 * trace, and lets the user like or annotate each record. switchDay and the date picker set mDay
 * and call getData. getData fetches the records for that day and the current mRange filter,
 * rebuilds the list rows in server order, then reverses the same list and draws the map from it.
 * The tabs only toggle whether the list or the map is visible, and both are rebuilt on every load.
 * An annotation goes out to AddComment and comes back through onActivityResult, and its target
 * record survives activity recreation through onSaveInstanceState.
 */
package com.ixrefen.client;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.EvaluateInfo;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.SignInInfo;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EmployeeTrace extends Form {
	/**
	 * Records from the last load. After getData builds the list it reverses this list in place, so
	 * the map, its centre and marker lookups all use the reversed order.
	 */
	private List<SignInInfo> mSourcePoints;
	/**
	 * Subset of mSourcePoints that is drawn on the map, with repeated coordinates removed as
	 * createMap describes.
	 */
	private List<SignInInfo> mPoints;
	/**
	 * First record of the reversed list, used as the map centre.
	 */
	private SignInInfo mCenter;
	private LinearLayout mList;
	private String mEmployeeId;
	private Calendar mDay = Calendar.getInstance();
	private TextView mReplyButton;
	private SignInInfo mReplyData;
	/**
	 * Filter value sent with each fetch. The filter menu sets "1", "2" or "3" for its schedule,
	 * sign and all items, and "3" is used until one is picked.
	 */
	private String mRange = "3";
	private TabLayout tabLayout;
	/**
	 * Tag of the selected tab: 1 for the list and 2 for the map. It stays 0 until setTabs selects
	 * the first tab, and createMap only makes the map visible when it is 2.
	 */
	private int tabTag;

	@Override
	public void initForm(Bundle savedInstanceState) {
		mEmployeeId = getIntent().getStringExtra("DATA_KEY_0");
		// After recreation the reply button reference is gone, so the record being annotated is
		// restored here for onActivityResult to use.
		if (savedInstanceState != null)
			mReplyData = (SignInInfo) savedInstanceState.getSerializable("DATA_KEY_REPLY");
		setContentView(R.layout.employee_trace);
		mList = (LinearLayout) findViewById(R.id.employee_trace_list);
		Ext.setOnClick(mThis, R.id.employee_trace_btnFilter, buttonClick);
		createMapClient(R.id.employee_trace_mapView);
		// The map starts hidden. Only selecting the map tab, or createMap running while that tab
		// is selected, shows it.
		mMapView.setVisibility(View.GONE);
		// A shift of zero keeps the current date and only triggers the first load.
		switchDay(0);
		setTabs();
	}

	private void setTabs() {
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		Globals.setTabTextColor(tabLayout);
		// Tabs are added unselected. The explicit select of the first tab below then fires
		// onTabSelected, so tabTag and visibility start in list mode.
		tabLayout.addTab(tabLayout.newTab().setText("列表").setTag(1), false);
		tabLayout.addTab(tabLayout.newTab().setText("地图").setTag(2), false);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabTag = (Integer) tab.getTag();
				if (tabTag == 2) {
					Ext.setVisible(mThis, R.id.employee_trace_mapView);
					Ext.setGone(mThis, R.id.employee_trace_list);
				} else {
					Ext.setVisible(mThis, R.id.employee_trace_list);
					Ext.setGone(mThis, R.id.employee_trace_mapView);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		tabLayout.getTabAt(0).select();

	}

	View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			switch (btn.getId()) {
			case R.id.employee_trace_btnFilter:
				showFilterMenu(btn);
				break;
			case R.id.trace_work_item_btnSupport:
				saveSupport((SignInInfo) btn.getTag(), (TextView) btn);
				break;
			case R.id.trace_work_item_btnReply:
				// The pressed button is remembered so onActivityResult can find its record and
				// refresh its label. Request code 101 is the one onActivityResult checks.
				mReplyButton = (TextView) btn;
				AddComment.startActivity(mThis, 101, "批注", null, 1, false, (SignInInfo) btn.getTag());
				break;
			}
		}
	};

	private void showFilterMenu(View v) {
		showPopMenu(v, R.menu.menu_trace_filter, new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_trace_filter_schedule:
					mRange = "1";
					break;
				case R.id.menu_trace_filter_sign:
					mRange = "2";
					break;
				case R.id.menu_trace_filter_all:
					mRange = "3";
					break;
				}
				// Changing the filter reloads the same day.
				switchDay(0);
				return true;
			}

		});
	}

	private void getData() {
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetSignInList(mEmployeeId, DateHelper.toDateString(mDay.getTime()),
						DateHelper.toDateString(mDay.getTime()), mRange);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				// The map and list are cleared before the result is checked, so a failed load
				// leaves the list empty and the map hidden.
				mMapView.getMap().clear();
				mList.removeAllViews();
				FetchResult<SignInInfo> result = Ext.checkResult((FetchResult) resultObj, true);
				if (Ext.isNotNull(result)) {
					mSourcePoints = result.Entities;
					createList();
					// The reversal happens after the rows are added, so the list keeps server
					// order while the map starts from the last server record.
					Collections.reverse(mSourcePoints);
					createMap();
				} else
					mMapView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Compares info with every kept point other than itself, using exact double equality of
	 * latitude and longitude.
	 */
	private boolean isExist(SignInInfo info) {
		for (SignInInfo obj : mPoints) {
			if (obj != info && obj.Latitude == info.Latitude
					&& obj.Longitude == info.Longitude) {
				return true;
			}
		}

		return false;
	}

	private void createMap() {
		if (Ext.isNotNullOrEmpty(mSourcePoints)) {
			mCenter = mSourcePoints.get(0);
			mPoints = new LinkedList<SignInInfo>();

			// Every record gets a 1-based Index, but only the first record, the last record and
			// any record whose coordinates match no already kept point are drawn. For example,
			// with A(1,1), B(2,2), C(1,1) and D(3,3), C is dropped because A shares its position,
			// while D is kept as the last record even if it repeated a position.
			for (int i = 0; i < mSourcePoints.size(); i++) {
				SignInInfo obj = mSourcePoints.get(i);
				obj.Index = i + 1;
				if (i == 0 || i == mSourcePoints.size() - 1
						|| !isExist(obj)) {
					mPoints.add(obj);
				}
			}
			if (tabTag == 2)
				mMapView.setVisibility(View.VISIBLE);
			setPoints();
		} else
			mMapView.setVisibility(View.GONE);
	}

	private void createList() {
		if (Ext.isNotNullOrEmpty(mSourcePoints)) {
			for (SignInInfo obj : mSourcePoints)
				mList.addView(createRow(obj));
		}
	}

	/**
	 * Builds rows with createRow, so records in the dialog get the same like and annotate buttons
	 * as the main list.
	 */
	public void showScheduleList(List<SignInInfo> sames) {
		View view = inflate(R.layout.trace_list);
		LinearLayout list = (LinearLayout) Ext.find(view,
				R.id.trace_list_root);
		for (SignInInfo obj : sames)
			list.addView(createRow(obj));
		showDialog("详情", view);
	}

	private View createRow(SignInInfo data) {
		String type = "";
		View view = getView(R.layout.trace_work_item, data,
				rowClick);
		ImageView icon = (ImageView) Ext.find(view,
				R.id.trace_work_item_icon);
		if (Ext.isNotNullOrEmpty(data.HeadPhoto))
			Globals.loadIcon(icon, data.HeadPhoto);
		else
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_default_user));

		// Only schedule and sign-in records get a type prefix before the creator name; other
		// object types show the name alone.
		if (data.ObjectType == BusinessType.Schedule)
			type = "(日程)";
		else if (data.ObjectType == BusinessType.SignIn)
			type = "(签到)";

		Ext.setTextView(type + data.CreatorName, view, R.id.trace_work_item_userName);
		Ext.setTextView(DateHelper.toDateTimeString(data.CreateDate),
				view, R.id.trace_work_item_createDate);
		if (Ext.isNotNullOrEmpty(data.Description))
			Ext.setTextView(data.Description, view, R.id.trace_work_item_title);
		else
			Ext.setGone(view, R.id.trace_work_item_title);

		if (Ext.isNotNullOrEmpty(data.Address))
			Ext.setTextView(data.Address, view, R.id.trace_work_item_adress);
		else
			Ext.setGone(view, R.id.trace_work_item_adress);

		// Both buttons carry the record as their tag, which buttonClick reads back to know which
		// record to save against.
		TextView btnSupport = (TextView) find(view, R.id.trace_work_item_btnSupport);
		setSupportText(data, btnSupport);
		btnSupport.setTag(data);
		btnSupport.setOnClickListener(buttonClick);
		TextView btnReply = (TextView) find(view, R.id.trace_work_item_btnReply);
		setReplyText(data, btnReply);
		btnReply.setTag(data);
		btnReply.setOnClickListener(buttonClick);
		// Each counterpart entry becomes a tappable link. The link opens InterunitDetail with the
		// pair's Key as TypeId and its Value as Name, without asking for a result.
		if (Ext.isNotNullOrEmpty(data.InterunitList)) {
			createInterunitList(data, view);
		}
		if (Ext.isNotNullOrEmpty(data.Annexs)) {
			LinearLayout root = (LinearLayout) find(view, R.id.root);
			ViewFile.createView(this, root, data);
		}

		return view;
	}

	private void createInterunitList(SignInInfo data, View view) {

		LinearLayout interunitList = (LinearLayout) find(view, R.id.interunitList);

		for (final KeyValuePair item : data.InterunitList) {

			TextView name = (TextView) inflate(R.layout.link_text);
			name.setText(item.Value);
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InterunitInfo temp = new InterunitInfo();
					temp.TypeId = item.Key;
					temp.Name = item.Value;
					ExtIntent.startActivity(mThis, InterunitDetail.class, -1, temp);
				}
			});
			interunitList.addView(name);
		}
	}

	/**
	 * Expects the row's tag to be its SignInInfo. Only schedule records open ScheduleDetail; taps
	 * on other records do nothing.
	 */
	View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final SignInInfo data = (SignInInfo) v.getTag();
			if (data.ObjectType == BusinessType.Schedule) {
				Intent intent = new Intent(EmployeeTrace.this, ScheduleDetail.class);
				intent.putExtra("DATA_KEY_0", data.TypeID);
				startActivity(intent);
			}
		}
	};

	/**
	 * Fills the comment with the record's object type, its id and the current user name before
	 * saving it.
	 */
	private void saveComment(final SignInInfo data, final CommentInfo temp, final TextView btnSupport) {
		temp.CoObjectType = data.ObjectType;
		temp.CoObjectTypeId = data.TypeID;
		temp.Name = getUserName();

		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				FetchResult<EmptyEntity> result = DataPortal.Save(ServiceType.SaveComment.toString(), temp);
				return result;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void after(Object resultObj) {
				FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult) resultObj, false);
				if (result != null) {
					// The reply count is raised locally only after a successful save and is shown
					// on the reply button passed in, when there is one.
					data.ReplyAmount++;
					if (btnSupport != null)
						setReplyText(data, btnSupport);
				}
			}
		});

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && requestCode == 101) {
			CommentInfo comment = (CommentInfo) ExtIntent.getExtraObj(data);
			// mReplyButton is null after recreation, so the record saved in onSaveInstanceState is
			// used instead. No button is passed in that case, so no label is refreshed.
			SignInInfo signInInfo = mReplyButton != null ? (SignInInfo) mReplyButton.getTag() : mReplyData;
			if (signInInfo != null)
				saveComment(signInInfo, comment, mReplyButton);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mReplyButton != null)
			outState.putSerializable("DATA_KEY_REPLY", (SignInInfo) mReplyButton.getTag());
	}

	/**
	 * The same service call is sent for liking and unliking. On success the client flips IsSupport
	 * and moves SupportAmount by one, so false with 2 becomes true with 3, and the button text is
	 * rebuilt.
	 */
	private void saveSupport(final SignInInfo data, final TextView btnSupport) {

		final EvaluateInfo temp = new EvaluateInfo();
		temp.CoObject = Integer.toString(data.ObjectType);
		temp.CoObjectTypeID = data.TypeID;
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				FetchResult<EmptyEntity> result = DataPortal.Save(ServiceType.AddSignInSupport.toString(), temp);
				return result;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void after(Object resultObj) {
				FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult) resultObj, false);
				if (result != null) {
					data.IsSupport = !data.IsSupport ? true : false;
					data.SupportAmount += data.IsSupport ? 1 : -1;
					setSupportText(data, btnSupport);
					showToast(data.IsSupport ? "已赞" : "已取消赞");
				}
			}
		});
	}

	/**
	 * The count is appended in parentheses only when it is above zero, so 0 shows the bare label
	 * and 2 shows the label followed by "(2)".
	 */
	private void setReplyText(SignInInfo data, TextView btnReply) {
		String btnSupportText = "批注";
		if (data.ReplyAmount > 0) {
			btnSupportText += "(" + data.ReplyAmount + ")";
		}
		btnReply.setText(btnSupportText);
	}

	/**
	 * The label depends on IsSupport, and the count is appended the same way as in setReplyText.
	 */
	private void setSupportText(SignInInfo data, TextView btnSupport) {
		String btnSupportText = data.IsSupport ? "取消赞" : "赞";
		if (data.SupportAmount > 0) {
			btnSupportText += "(" + data.SupportAmount + ")";
		}
		btnSupport.setText(btnSupportText);
	}

	@Override
	public void actionClick(final View v) {
		if (v.getId() == R.id.employee_trace_prefix) {
			switchDay(-1);
		} else if (v.getId() == R.id.employee_trace_next) {
			switchDay(1);
		} else if (v.getId() == R.id.employee_trace_date) {
			DatePickerDialog dpk = DateHelper.createDatePicker(mDay, this,
					beginDateListener);
			dpk.show();
		}
	}

	/**
	 * Adds day days to mDay, so -1 and 1 step back and forward while 0 keeps the date. It then
	 * updates the date button and reloads.
	 */
	public void switchDay(final int day) {
		mDay.add(Calendar.DATE, day);
		Ext.setButtonText(DateHelper.toCrmDateShortString(mDay.getTime()),
				this, R.id.employee_trace_date);
		getData();
	}

	private DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			// Replaces mDay with the picked date rather than shifting it.
			mDay = DateHelper.getDate(year, monthOfYear, dayOfMonth);
			Ext.setButtonText(DateHelper.toString(mDay.getTime()), EmployeeTrace.this, R.id.employee_trace_date);
			getData();
		}
	};

	private void setPoints() {
		if (Ext.isNotNull(mCenter) && Ext.isNotNullOrEmpty(mPoints)) {
			try {
				/**
				 * 中心
				 */
				LatLng ll = new LatLng(mCenter.Latitude, mCenter.Longitude);
				// The view centres on mCenter at zoom level 18.
				MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();

				MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mMapView.getMap().setMapStatus(msu);

				List<LatLng> geos = new LinkedList<LatLng>();
				for (SignInInfo obj : mPoints) {

					geos.add(new LatLng(obj.Latitude, obj.Longitude));
					BitmapDescriptor icon;
					// The position in mPoints picks the icon: the first point gets the begin icon,
					// the last gets the end icon and the rest get the middle one. A single point
					// gets the begin icon.
					int index = mPoints.indexOf(obj);

					if (index == 0)
						icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_begin);
					else if (index == mPoints.size() - 1)
						icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
					else
						icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_middle);

					Bundle bundle = new Bundle();
					// Each marker carries its record so the click handler can find every record at
					// the same spot.
					bundle.putSerializable("DATA_KEY_0", obj);

					OverlayOptions marker = new MarkerOptions()
							.position(new LatLng(obj.Latitude, obj.Longitude))
							.icon(icon)
							.extraInfo(bundle);
					mMapView.getMap().addOverlay(marker);
				}

				mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						Bundle bundle = marker.getExtraInfo();
						if (bundle != null) {
							SignInInfo temp = (SignInInfo) bundle.getSerializable("DATA_KEY_0");
							List<SignInInfo> sames = new LinkedList<SignInInfo>();

							// Searches all loaded records, including those dropped from the map.
							// Tapping one marker therefore lists every record that shares its
							// exact coordinates.
							for (SignInInfo obj : mSourcePoints)
								if (obj.Latitude == temp.Latitude
										&& obj.Longitude == temp.Longitude)
									sames.add(obj);
							if (Ext.isNotNullOrEmpty(sames)) {
								showScheduleList(sames);
							}
						}
						return true;
					}
				});

				// A line needs at least two points, so a single kept point is drawn as a marker
				// only.
				if (geos.size() >= 2) {
					OverlayOptions ooPolyline = new PolylineOptions().width(5)
							.color(0xFFFF0000).points(geos);
					mMapView.getMap().addOverlay(ooPolyline);
				}
			} catch (Exception ex) {
				// Any exception from drawing is reported as a toast with its message instead of
				// propagating.
				showToast(ex.getMessage());
			}
		}
	}
}
