/*
 * Lists fee records for one week or one month at a time, filtered by a status range, and rebuilds
 * the list whenever the period, the period type or the filter changes. Each such change goes
 * through switchDay, which moves the period, rewrites the title button and calls getData. getData
 * then fetches asynchronously, clears the list and adds one row per FeeInfo. The fields dateType,
 * mWeek, mYear, mMonth and mRange are shared state read by both methods, so initDate must run
 * before the first switchDay. A separate permission lookup decides whether the add button is
 * shown.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.MonthWeek;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.PermissionInfo;

import java.util.Calendar;
import java.util.List;

public class FeeList extends FormBase<FeeInfo> {
	private LinearLayout list;
	private Button btnTitle;
	private MonthWeek mWeek;
	private Calendar mCurrentDate;
	/**
	 * mRange is passed to GetFeeList as the status filter, and the "all" menu item sets it back to
	 * empty; dateType "WEEK" selects week mode and any other id selects month mode.
	 */
	private String mRange = "", dateType = "WEEK";
	private int mYear, mMonth;
	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.fee_list);
		list = (LinearLayout) findViewById(R.id.list);
		btnTitle = (Button) find(R.id.date);
		// initDate must come first because switchDay dereferences mWeek and reads mYear and
		// mMonth.
		initDate();
		switchDay(0);	
		getLimit();
	}

	private void getLimit() {
		asyncData(false,new AsyncData() {
			@Override
			public Object fetch() {
				// Requests the permission entry for the current user type with "0" as the first
				// argument; the false flag is passed on to asyncData.
				return DataHelper.GetLimit(Integer.toString(0),getUserTypeId(),null,null);
			}
			
			@Override
			public void after(Object resultObj) {
				FetchResult<PermissionInfo> result=Ext.checkResult((FetchResult) resultObj,false);
				if(Ext.isNotNull(result)){
					PermissionInfo limit=ExtList.firstEntity(result.Entities);
					// The add button (btnRight) follows the AddFee permission of the first entity;
					// if the check fails, its visibility is left as laid out.
					Ext.setVisibility(limit.AddFee,mThis,R.id.btnRight);
				}
			}
		});
		
	}
	
	@Override
	public void actionClick(View v) {
		if (v.getId() == R.id.prefix) {
			switchDay(-1);
		} else if (v.getId() == R.id.next) {
			switchDay(1);
		} else if (v.getId() == R.id.btnFilter) {
			showFilter(v);
		} else if (v.getId() == R.id.btnRight) {
			// Request code 100 is used here and for the detail screen, so an OK result from either
			// reloads the list.
			startActivity(AddFee.class, 100);
		}else if (v.getId() == R.id.date) {
			showDateType();
		}
	}
	private void initDate(){
		mCurrentDate = Calendar.getInstance(); 
		DateHelper.setZeroTime(mCurrentDate);
		mYear = mCurrentDate.get(Calendar.YEAR);
		mMonth = mCurrentDate.get(Calendar.MONTH); 
		mWeek = DateHelper.calculateWeek(mCurrentDate);
	}
	private void showDateType(){
		final List<IdNamePair> types=DateType.getMonthWeek();
		showSingleChoice("",EnumHelper.getNames(types),new SingleChoiceOk() {			
			@Override
			public void excute(int which) {
				IdNamePair obj=types.get(which);
				// The chosen pair's Id becomes dateType, and switchDay(0) redraws the title and
				// reloads in the new mode without moving the period.
				dateType=obj.Id;
				switchDay(0);
			}
		});
	}

	/**
	 * value moves the period by whole weeks or months: -1 goes back, 1 goes forward and 0 only
	 * refreshes the title and data.
	 */
	public void switchDay(int value) {
		if (this.dateType.equals("WEEK")) {
			mWeek.addWeek(value);		
			btnTitle.setText(DateHelper.toShortString(mWeek.BeginDate.getTime()) + "-" + DateHelper.toShortString(mWeek.EndDate.getTime()));
		} else {
			// Month wrap: January (0) with -1 becomes December (11) of the previous year, and
			// December with +1 becomes January (0) of the next year.
			if(mMonth+value<0){
				mMonth=11;
				mYear--;
			}else if(mMonth+value>11){
				mMonth=0;
				mYear++;
			}else{
				mMonth+=value;
			}
			Calendar cal = Calendar.getInstance(); 
			// The year is left out when it matches the current year, so March this year shows "3月"
			// while March of last year shows the year and then the month.
			if(cal.get(Calendar.YEAR)==mYear){
				btnTitle.setText(String.format("%2$s月", mYear,mMonth+1));
			}else{
				btnTitle.setText(String.format("%1$s年%2$s月", mYear,mMonth+1));
			}
		}
		getData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the current period, whatever the request code.
		if (resultCode == RESULT_OK) {
			switchDay(0);
		}
	}
	private void getData() {
		asyncData(new AsyncData() {
			public Object fetch() {
				// Week mode sends the begin and end dates of mWeek; month mode sends the first and
				// last day of mYear/mMonth, both formatted by DateHelper.toString.
				return dateType.equals("WEEK")?DataHelper.GetFeeList(DateHelper.toString(mWeek.BeginDate.getTime()), DateHelper.toString(mWeek.EndDate.getTime()), mRange):
					DataHelper.GetFeeList(DateHelper.toString(DateHelper.getFirstDayOfMonth(mYear, mMonth)),DateHelper.toString(DateHelper.getLastDayOfMonth(mYear, mMonth)),mRange);
			}

			public void after(Object resultObj) {
				// The old rows are cleared before the result is checked, so a failed or empty
				// fetch leaves the list empty.
				list.removeAllViews();
				FetchResult<FeeInfo> result = Ext.checkResult((FetchResult) resultObj, true);
				if (Ext.hasEntityList(result)) {
					for (FeeInfo item : result.Entities) {					
						list.addView(createRow(item));
					}
				}
			}
		});
	}
	View.OnClickListener rowClick = new View.OnClickListener() {
		public void onClick(View v) {
			 // Expects the row view's tag to hold the FeeInfo given to getView in createRow.
			 FeeInfo data=(FeeInfo)v.getTag();
			FeeDetail.startActivity(mThis, 100,data);
		}
	};

	private View createRow(final FeeInfo data) {
		View view = getView(R.layout.fee_list_item, data, rowClick);
		Ext.setTextView(data.Subject, view, R.id.subject);		
		Ext.setTextView(data.CheckStatusName, view, R.id.auditName);		
		Ext.setTextView(data.StyleName, view, R.id.amount);
		Ext.setTextView(data.DepartmentName, view, R.id.department);
		Ext.setTextView(data.Classification1Name, view, R.id.coItem);
		Ext.setTextView(data.Amount, view, R.id.amount);
		Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), view,
				R.id.createDate);
		// The audit button appears only when the record allows checking or signing, and it opens
		// the audit detail for the record's TypeID.
		if (data.AllowCheck || data.AllowSign) {
			Ext.setVisible(view,R.id.btnAudit);
			Ext.setOnClick(view, R.id.btnAudit, new View.OnClickListener() {
				public void onClick(View v) {
					Globals.showAuditDetail(mThis, data.TypeID, 0);
				}
			});
		}

		return view;
	}
	private void showFilter(View btn){	
	    showPopMenu(btn,R.menu.menu_activity_filter,new PopupMenu.OnMenuItemClickListener() {
	      @Override
	      public boolean onMenuItemClick(MenuItem item) {
	        switch (item.getItemId()) {
	          case R.id.menu_activity_filter_all:
	              mRange="";
	              break;
	          case R.id.menu_activity_filter_BeforeSign:
	              mRange="Before sign";
	              break;
	          case R.id.menu_activity_filter_Signing:
	              mRange="Signing";
	              break;
	          case R.id.menu_activity_filter_Veto:
	              mRange="Veto";
	              break;
	          case R.id.menu_activity_filter_Signed:
	        	  mRange="Signed";
	              break;
	          default:
	              break;
	            }
	        // Whichever item was picked, including an unknown one that leaves mRange unchanged,
	        // the current period is reloaded with the filter.
	        switchDay(0);
	        return true;
	      }
	    });
	  }
		
}
