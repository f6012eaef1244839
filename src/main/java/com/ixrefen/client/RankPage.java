/*
 * Shows one of three reports in a WebView, picked by tab (tags 1, 2 and 3). Filter values live in
 * fields set by picker dialogs and the employee chooser. getPageUrl formats them into the matching
 * URL template together with the user hash, and loadContent loads that URL. Changing a filter
 * reloads nothing: only selecting a tab or pressing the query button calls loadContent. Selecting
 * a tab also switches which filter rows are visible.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.TextInfo;
import com.ixrefen.common.ui.PageForm;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RankPage extends PageForm<EmptyEntity>  {
	/**
	 * Starts with an empty TypeId and Name; the tab 1 report sends TypeId, the other two send
	 * Name.
	 */
	private EmployeeInfo mEmployee;
	private Date mBeginDate, mEndDate;
	/**
	 * mMonth is Calendar.MONTH, which is zero-based, and is only used to derive the default begin
	 * and end dates.
	 */
	private int mYear, mMonth;
	private String mType;
	
	// 完成率的日期类型，按照月份或者季度
	private String mStageType;
	private int mSaleYear;
	/**
	 * Month or quarter number as text for tab 2; empty until chosen, and cleared whenever the
	 * stage type changes.
	 */
	private String mSaleValue;
	
	// 回款类型
	private List<IdNamePair> mGatherTypes;
	/**
	 * Id of the chosen collection type; defaults to the first entry of GatherType.getAll().
	 */
	private String mGatherSrc;

	private TabLayout tabLayout;
	/**
	 * 1, 2 or 3 from the selected tab's Integer tag; loadContent and getPageUrl branch on it.
	 */
	private int tabTag;

	private static final String URL_BILL = "/Service/ToDoReport.aspx?uhash=%1$s&type=%2$s&startDate=%3$s&endDate=%4$s&ExcutorTypeID=%5$s";
	/**
	 * Month (%6$s) and Quarter (%7$s) are both filled with mSaleValue, so the same number is sent
	 * in both, with the stage type in TaskStyle.
	 */
	private static final String URL_SALE = "/Service/ToDoReport.aspx?uhash=%1$s&type=%2$s&CreatorName=%3$s&TaskStyle=%4$s&Year=%5$s&Month=%6$s&Quarter=%7$s";
	private static final String URL_PAYMENT = "/Service/ToDoReport.aspx?uhash=%1$s&type=%2$s&startDate=%3$s&endDate=%4$s&CreatorName=%5$s&gatherSrc=%6$s";

	private static final String TYPE_BILL = "1";
	private static final String TYPE_SALE = "2";
	private static final String TYPE_PAYMENT = "3";

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.rank);
		// init must run before setTabs: selecting the first tab loads the report at once, and
		// getPageUrl reads mEmployee, which init creates.
		init();
		setTabs();
	}

	private void init()
	{
		mEmployee = new EmployeeInfo();
		mEmployee.TypeId = "";
		mEmployee.Name = "";
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mBeginDate = DateHelper.getFirstDayOfMonth(mYear, mMonth);
		mEndDate = DateHelper.getLastDayOfMonth(mYear, mMonth);
		
		mType = TYPE_BILL;
		
		mStageType = "1";
		mSaleYear = mYear;
		mSaleValue = "";
		Ext.setEditText(DateHelper.toString(mBeginDate), this, R.id.rank_beginDate);
		Ext.setEditText(DateHelper.toString(mEndDate), this, R.id.rank_endDate);
		Ext.setEditText(mEmployee.Name, this, R.id.rank_userName);
		Ext.setEditText(DateStageType.toName(mStageType), this, R.id.rank_type);
		Ext.setEditText(mSaleYear + "年", this, R.id.rank_year);
		// Stage type "1" needs no month or quarter, so the value picker starts hidden, as
		// showTypeDialog also does for that stage.
		Ext.setGone(mThis, R.id.rank_value, R.id.rank_btnValue);

		initGatherType();

	}

	private void initGatherType()
	{
		mGatherTypes = GatherType.getAll();
		// GatherType.getAll() must return at least one entry, or get(0) throws.
		mGatherSrc = mGatherTypes.get(0).Id;
		Ext.setEditText(mThis, new TextInfo(R.id.rank_gather, mGatherTypes.get(0).Name));
	}

	private void setTabs()
	{
		Ext.setGone(this, R.id.rank_stageRow, R.id.rank_gatherRow);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		Globals.setTabTextColor(tabLayout);
		// Added unselected so select() on the first tab fires onTabSelected and loads the first
		// report.
		tabLayout.addTab(tabLayout.newTab().setText("跟单成交").setTag(1), false);
		tabLayout.addTab(tabLayout.newTab().setText("完成率").setTag(2), false);
		tabLayout.addTab(tabLayout.newTab().setText("回款").setTag(3), false);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabTag = (Integer) tab.getTag();
				// Tab 2 filters by stage and year instead of dates; tab 3 adds the collection type
				// to the date range.
				if (tabTag == 2) {
					Ext.setVisible(mThis, R.id.rank_stageRow);
					Ext.setGone(mThis, R.id.rank_dateRow, R.id.rank_gatherRow);
				} else if (tabTag == 3){
					Ext.setVisible(mThis, R.id.rank_dateRow, R.id.rank_gatherRow);
					Ext.setGone(mThis, R.id.rank_stageRow);
				}else {
					Ext.setVisible(mThis, R.id.rank_dateRow);
					Ext.setGone(mThis, R.id.rank_stageRow, R.id.rank_gatherRow);
				}
				loadContent();
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
		tabLayout.getTabAt(0).select();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any OK result is taken as an employee pick; requestCode is not checked.
		if(resultCode == Activity.RESULT_OK)
		{
			mEmployee = (EmployeeInfo) data.getExtras().getSerializable("DATA_KEY_0");
			if(mEmployee != null)
			{
				Ext.setEditText(mEmployee.Name, this, R.id.rank_userName);
			}
		}
	}

	@Override
	public void getData() {
	}

	@Override
	public void actionClick(View v) {
		switch(v.getId())
		{
			case R.id.rank_btnUser:
				choiceEmployee();
				break;
			case R.id.rank_btnBeginDate:
				choiceBeginDate();
				break;
			case R.id.rank_btnEndDate:
				choiceEndDate();
				break;
			case R.id.rank_btnType:
				showTypeDialog();
				break;
			case R.id.rank_btnYear:
				showYearDialog();
				break;
			case R.id.rank_btnValue:
				showValueDialog();
				break;
			case R.id.rank_btnGather:
				showGatherDialog();
				break;
			// The only button that reloads; filter changes take effect here or on a tab change.
			case R.id.rank_btnQuery:
				loadContent();
				break;
		}
	}

	/**
	 * 选择员工
	 */
	private void choiceEmployee()
	{
		SelectEmployee.startActivity(mThis, 101, 13, 3, false, null);
	}



	/**
	 * 选择结束日期
	 */
	private void choiceEndDate()
	{
		// The picker opens at today, not at the current mEndDate; the picked date is used as is,
		// with no check against mBeginDate.
		android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new android.app.DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Calendar temp = DateHelper.getDate(year, monthOfYear, dayOfMonth);
				mEndDate = temp.getTime();
				Ext.setEditText(DateHelper.toString(mEndDate), mThis, R.id.rank_endDate);
			}
		};
		DateHelper.createDatePicker(Calendar.getInstance(), this, onDateSetListener).show();
	}

	/**
	 * 选择开始日期
	 */
	private void choiceBeginDate()
	{
		android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new android.app.DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Calendar temp = DateHelper.getDate(year, monthOfYear, dayOfMonth);
				mBeginDate = temp.getTime();
				Ext.setEditText(DateHelper.toString(mBeginDate), mThis, R.id.rank_beginDate);
			}
		};
		DateHelper.createDatePicker(Calendar.getInstance(), this, onDateSetListener).show();
	}

	/**
	 * 显示收款类型
	 */
	private void showGatherDialog()
	{
		showSingleChoice("收款类型", GatherType.toNames(mGatherTypes),
				new SingleChoiceOk() {
					public void excute(int which)
					{
						// which indexes mGatherTypes directly, relying on toNames keeping the list
						// order.
						mGatherSrc = mGatherTypes.get(which).Id;
						Ext.setEditText(mThis, new TextInfo(R.id.rank_gather, mGatherTypes.get(which).Name));
					}
				});
	}

	/**
	 * 选择年份
	 */
	private void showYearDialog()
	{
		showSingleChoice("年份", DateHelper.getYearNames(),
				new SingleChoiceOk()
				{
					public void excute(int which)
					{
						// which indexes getYears(), so that array must line up with
						// getYearNames().
						mSaleYear = DateHelper.getYears()[which];
						Ext.setEditText(mThis, new TextInfo(R.id.rank_year, mSaleYear + "年"));
					}
				});
	}
	
	/**
	 * 选择完成率查询的月份或季度
	 */
	private void showValueDialog()
	{
		String[] names;
		// Stage "2" offers quarters; every other stage offers months.
		if(mStageType.equals("2"))
		{
			names = DateHelper.getQuarterNames();
		}
		else
		{
			names = DateHelper.getMonthNames();
		}
		showSingleChoice(mStageType.equals("2") ? "季度" : "月份", names
				, new SingleChoiceOk()
		{
			public void excute(int which)
			{
				int value;
				if (mStageType.equals("2"))
				{
					value =  DateHelper.getQuarters()[which];
					mSaleValue = Integer.toString(value);
				}
				else
				{
					value =  DateHelper.getMonths()[which];
					mSaleValue = Integer.toString(value);
				}
				// Example: with stage "2", a pick whose quarter number is 3 sets mSaleValue to "3"
				// and shows "3季度".
				Ext.setEditText(RankPage.this, new TextInfo(R.id.rank_value, mSaleValue +
						(mStageType.equals("2") ? "季度" : "月")));
			}
		});
	}

	/**
	 * 选择完成率查询的统计时间方式
	 */
	private void showTypeDialog()
	{
		showSingleChoice("类型", DateStageType.getAllName(),
				new SingleChoiceOk() {
					public void excute(int which)
					{
						IdNamePair obj = DateStageType.getAll().get(which);
						mStageType = obj.Id;
						Ext.setEditText(mThis, new TextInfo(R.id.rank_type, DateStageType.toName(mStageType)));
						// Clearing the value stops a month number being sent as a quarter, or the
						// reverse, after the stage changes.
						mSaleValue = "";
						Ext.setEditText(mThis, new TextInfo(R.id.rank_value, ""));
						if(mStageType.equals("1"))
						{
							Ext.setGone(mThis, R.id.rank_value, R.id.rank_btnValue);
						}
						else
						{
							Ext.setVisible(mThis, R.id.rank_value, R.id.rank_btnValue);
						}
					}
				});
	}

	private void loadContent()
	{
		WebView webView = (WebView) findViewById(R.id.rank_webView);
		// Only the completion-rate tab with a stage other than "1" needs a value. With stage "1",
		// mSaleValue can be empty and is sent as an empty value.
		if (tabTag == 2 && !mStageType.equals("1") && Ext.isNullOrEmpty(mSaleValue)) {
			showToast(mStageType.equals("2")?"请选择季度":"请选择月");
		}else {
			Ext.loadUrl(webView, getPageUrl());
		}
	}

	private String getPageUrl()
	{
		// Returns null when tabTag is not 1 to 3; mType is reset to the tab's report type on every
		// call.
		String url = null;
		if (tabTag == 1) {
			mType = TYPE_BILL;
			// This report filters by the employee's TypeId; the sale and payment reports filter by
			// Name.
			url = Ext.WEB_SITE_URL + String.format(URL_BILL, getUserHash(), mType, DateHelper.toString(mBeginDate),
					DateHelper.toString(mEndDate), mEmployee.TypeId);
		} else if (tabTag == 2) {
			mType = TYPE_SALE;
			url = Ext.WEB_SITE_URL + String.format(URL_SALE, getUserHash(), mType, mEmployee.Name, mStageType
					, mSaleYear, mSaleValue, mSaleValue);
		} else if (tabTag == 3) {
			mType = TYPE_PAYMENT;
			url = Ext.WEB_SITE_URL + String.format(URL_PAYMENT, getUserHash(), mType, DateHelper.toString(mBeginDate)
					, DateHelper.toString(mEndDate), mEmployee.Name, mGatherSrc);
		}
		return url;
	}

	@Override
	public void rowItemAction(View rowView) {
	}

	@Override
	public View createRow(EmptyEntity data) {
		return null;
	}

}
