/*
 * Lists sales tasks under two tabs, followed (tag 1) and all (tag 2), with a date range and type
 * filter that only the all tab shows. Tab selection, date picks and returns from child screens all
 * go through switchDay, which checks the range and then calls getData. getData clears the list and
 * rebuilds one row per returned task. A permission query started in initForm decides whether the
 * add button is shown. Rows open the task's detail screen, and tasks with a check record also show
 * an audit button.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.BusinessType;

import java.util.Calendar;

public class SalesTaskList extends FormBase<SaleTaskInfo> {
	private LinearLayout mListView;
	private TabLayout tabLayout;
	/**
	 * Tag of the selected tab: 1 requests followed tasks, any other value requests all tasks.
	 */
	private int tabTag;
	private Calendar mBeginDate;
	private Calendar mEndDate;
	/**
	 * Hierarchy type chosen through the filter screen; empty until one is picked.
	 */
	private String mStyleTypeId = "";

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.salestask_list);
		mListView = (LinearLayout) find(R.id.list);
		initDate();
		setTabs();
		getLimit();
	}

	/**
	 * The default range covers seven days, from six days ago to today, with both ends set to
	 * midnight.
	 */
	private void initDate() {
		mBeginDate = Calendar.getInstance();
		mBeginDate.add(Calendar.DAY_OF_YEAR, -6);
		DateHelper.setZeroTime(mBeginDate);

		mEndDate = Calendar.getInstance();
		DateHelper.setZeroTime(mEndDate);
	}

	private void setTabs() {
		// The date row is hidden before any tab exists, so the first tab starts without the date
		// controls.
		Ext.setGone(this, R.id.dateRow);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		Globals.setTabTextColor(tabLayout);
		// Tabs are added unselected, so no load starts until getTabAt(0).select() below.
		tabLayout.addTab(
				tabLayout.newTab().setText("关注").setTag(Integer.valueOf(1)),
				false);
		tabLayout.addTab(
				tabLayout.newTab().setText("全部").setTag(Integer.valueOf(2)),
				false);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabTag = (int) tab.getTag();
				if (tabTag == 2) {
					Ext.setVisible(mThis, R.id.dateRow, R.id.dateRowLine);
				} else {
					Ext.setGone(mThis, R.id.dateRow, R.id.dateRowLine);
				}
				// Every tab change reloads the list with the current dates.
				switchDay();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Selecting the first tab fires the listener, which starts the first load of followed
		// tasks.
		tabLayout.getTabAt(0).select();
	}

	private void getLimit() {
		// Fetches the permission record for object type 13 and the current user.
		asyncData(false, new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetLimit(
						Integer.toString(13),
						getUserTypeId(), null, null);
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<PermissionInfo> result = Ext.checkResult(
						(FetchResult<PermissionInfo>) resultObj, false);
				if (Ext.isNotNull(result)) {
					PermissionInfo limit = ExtList.firstEntity(result.Entities);
					// Shows or hides the add button from the AddSalesTask flag of the first
					// returned permission.
					Ext.setVisibility(limit.AddSalesTask, mThis, R.id.btnRight);
				}
			}
		});
	}

	@Override
	public void actionClick(View v) {
		if (v.getId() == R.id.btnBeginDate) {
			showDatePicker(DateOption.Date,
					DateHelper.toString(mBeginDate.getTime()),
					new DateSetListener() {
						@Override
						public void set(String time) {
							mBeginDate.setTime(DateHelper.toDate(time));
							switchDay();
						}
					});
		} else if (v.getId() == R.id.btnEndDate) {
			showDatePicker(DateOption.Date,
					DateHelper.toString(mEndDate.getTime()),
					new DateSetListener() {
						@Override
						public void set(String time) {
							mEndDate.setTime(DateHelper.toDate(time));
							switchDay();
						}
					});
		} else if (v.getId() == R.id.btnRight) {
			startActivity(AddSalesTask.class, 100);
		} else if (v.getId() == R.id.btnFilter) {
			Intent intent = new Intent(this, SelectHierarchy.class);
			intent.putExtra("DATA_KEY_0", "26");
			startActivityForResult(intent, 110);
		} else {
			// Any other view routed here is expected to carry a SaleTaskInfo tag; it opens
			// BillDetailForm for that task's check record.
			SaleTaskInfo data = (SaleTaskInfo) v.getTag();
			ToDoInfo obj = new ToDoInfo();
			obj.ObjectType = BusinessType.SaleTaskRecord;
			obj.TypeID = ExtNumber.toString(data.CheckRecordID);
			BillDetailForm.startActivity(mThis, 100, obj);
		}
	}

	public void switchDay() {
		Ext.setButtonText(
				DateHelper.toDateString(mBeginDate.getTime()),
				this,
				R.id.btnBeginDate);
		Ext.setButtonText(
				DateHelper.toDateString(mEndDate.getTime()),
				this,
				R.id.btnEndDate);
		// Equal begin and end dates are allowed; only a begin date after the end date blocks the
		// load.
		if (!mBeginDate.after(mEndDate)) {
			getData();
		} else {
			showToast("开始日期不能大于截止日期！");
		}
	}

	/**
	 * Back returns false and is not consumed here; every other key gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void getData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				// Passes "1" for the followed tab and "0" otherwise, with the range and the style
				// filter.
				return DataHelper.GetSalesTaskList((tabTag == 1 ? "1" : "0"),
						DateHelper.toString(mBeginDate.getTime()),
						DateHelper.toString(mEndDate.getTime()), mStyleTypeId);
			}

			@Override
			public void after(Object resultObj) {
				// Old rows are removed before the result is checked, so a failed fetch leaves the
				// list empty.
				mListView.removeAllViews();
				@SuppressWarnings("unchecked")
				FetchResult<SaleTaskInfo> result = Ext.checkResult(
						(FetchResult<SaleTaskInfo>) resultObj, true);
				if (Ext.hasEntityList(result)) {
					for (SaleTaskInfo item : result.Entities) {
						mListView.addView(createRow(item));
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads; a result from the filter (110) first stores the chosen type and
		// shows its name as the title.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 110) {
				TreeInfo typeObj = (TreeInfo) ExtIntent.getExtraObj(data);
				mStyleTypeId = typeObj.TypeId;
				Ext.setTextView(typeObj.Name, this, R.id.title);
			}
			switchDay();
		}
	}

	View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SaleTaskDetailForm.startActivity(mThis, 100,
					(SaleTaskInfo) v.getTag());
		}
	};

	private View createRow(SaleTaskInfo data) {
		View view = getView(R.layout.salestask_list_item, data, rowClick);
		Ext.setTextView(data.Subject, view, R.id.subject);
		Ext.setTextView(data.InterunitName, view, R.id.interunitName);
		Ext.setTextView(data.StyleName, view, R.id.styleName);
		Ext.setTextView(data.StatusName, view, R.id.statusName);
		Ext.setTextView(data.Classification1Name, view, R.id.classification1Name);
		if (Ext.isNotNullOrEmpty(data.PlanEndTime)) {
			Ext.setTextView(DateHelper.toDateString(data.PlanEndTime), view,
					R.id.createDate);
		}
		// The audit button appears only when the user may check or sign and the task has a
		// positive check record id.
		if ((data.AllowCheck || data.AllowSign) && data.CheckRecordID > 0) {
			View btn = Ext.setOnClick(view, R.id.btnAudit,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Globals.showAuditDetail(mThis,
									Integer.toString(data.CheckRecordID),
									40);
						}
					});
			btn.setTag(data);
			btn.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
