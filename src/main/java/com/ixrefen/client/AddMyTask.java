/*
 * Lets the user create a goal or summary record of type "3", "4" or "5" for a date or date range,
 * optionally with weekday detail rows, and sends it through save. The form fills only after two
 * asynchronous loads. initForm starts getOption, whose result sets the GoalConfig and calls
 * setView, and setView starts the permission check in getLimit, which can close the form. Employee
 * and customer lists are filled by selector activities whose request codes are routed in
 * onActivityResult. The selection lists, dataObj and option go into the bundle and are redrawn by
 * reBuildView when the activity is recreated.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.GoalConfig;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.MyTaskItem;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.ServiceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class AddMyTask extends Form {
	private Date beginDate;
	/**
	 * Record kind read from the intent and compared against "3", "4" and "5"; it must be non-null
	 * by the time setView or saveClick run, since both call type.equals.
	 */
	private String type;
	private String typeId;
	private Date endDate;
	private EditText subject;
	private EditText goal;
	private EditText summary;
	private ArrayList<EmployeeInfo> knows = new ArrayList<EmployeeInfo>();
	private ArrayList<EmployeeInfo> synergys = new ArrayList<EmployeeInfo>();
	private ArrayList<InterunitInfo> customers = new ArrayList<InterunitInfo>();
	private ArrayList<EmployeeInfo> auditors = new ArrayList<EmployeeInfo>();
	private ArrayList<EmployeeInfo> signers = new ArrayList<EmployeeInfo>();
	private LinearLayout contentContain;
	private LinearLayout summaryContain;
	private LinearLayout customerContain;
	private LinearLayout auditorContain;
	private LinearLayout detailList;
	/**
	 * Record being built; its MyTaskItemList backs the detail rows, and rows add and remove items
	 * in step with their views.
	 */
	private MyTaskInfo dataObj;
	private TextView title;
	/**
	 * Display config from getOption; setFieldValue dereferences it, so setView may only run once
	 * it is set or restored.
	 */
	private GoalConfig option;
	/**
	 * Detail row whose selector button was last tapped, so results 106 and 107 know which item to
	 * fill.
	 */
	private View currentRow;
	/**
	 * Indexed directly by MyTaskItem.WeekDay, both for display and for the weekday chooser.
	 */
	private String[] weekNames = DateHelper.getWeekNames();
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static String coninterunits = "interunits";
	private static String conauditors = "auditors";
	private static String consigners = "signers";
	private static String conknows = "knows";
	private static String consynergys = "synergys";
	private static String condataObj = "dataObj";
	private static String conoption = "option";
	/**
	 * A requestCode below zero starts the form without waiting for a result; begin and end travel
	 * as strings and are parsed back with DateHelper.toDate in initForm.
	 */
	public static void startActivity(Activity context,int requestCode,String type,String typeId,String begin,String end) {
		Intent intent = new Intent(context,AddMyTask.class);
		//传入数据给活动
		if (Ext.isNotNull(type))
			intent.putExtra("DATA_KEY_0", type);
		if (Ext.isNotNull(type))
			intent.putExtra("DATA_KEY_1", typeId);
		if (Ext.isNotNull(type))
			intent.putExtra("DATA_KEY_2", begin);
		if (Ext.isNotNull(type))
			intent.putExtra("DATA_KEY_3", end);
		//启动一个带返回的活动
		if (requestCode>-1)
			context.startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent);
	}
	@SuppressWarnings("unchecked")
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring option here lets the failure branches in getOption keep the form open instead
		// of finishing.
		customers = (ArrayList<InterunitInfo>)savedInstanceState.getSerializable(coninterunits);
		auditors = (ArrayList<EmployeeInfo>)savedInstanceState.getSerializable(conauditors);
		signers = (ArrayList<EmployeeInfo>)savedInstanceState.getSerializable(consigners);
		knows = (ArrayList<EmployeeInfo>)savedInstanceState.getSerializable(conknows);
		synergys = (ArrayList<EmployeeInfo>)savedInstanceState.getSerializable(consynergys);
		dataObj = (MyTaskInfo)savedInstanceState.getSerializable(condataObj);
		option = (GoalConfig)savedInstanceState.getSerializable(conoption);
		// Redraws everything from the restored state, including the detail rows of dataObj.
		reBuildView();
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(coninterunits, customers);
		outState.putSerializable(conauditors, auditors);
		outState.putSerializable(consigners, signers);
		outState.putSerializable(conknows, knows);
		outState.putSerializable(consynergys, synergys);
		outState.putSerializable(condataObj, dataObj);
		outState.putSerializable(conoption, option);
	}
	
	protected void reBuildView() {
		// setView must come first because it assigns detailList, which rebuildrow adds rows to.
		setView();
		LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
		RowViewUser.refreshshow(auditors, list);
		list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
		RowViewUser.refreshshow(signers, list);
		list = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
		RowViewInterunit.refreshshow(customers, list);
		list = (LinearLayout) findViewById(R.id.multiemployee_synergy_layout_list);
		RowViewUser.refreshshow(synergys, list);
		list = (LinearLayout) findViewById(R.id.multiemployee_know_layout_list);
		RowViewUser.refreshshow(knows, list);
		rebuildrow();
		super.reBuildView();
	}
	@Override
	public void initForm(Bundle savedInstanceState) {
		this.setContentView(R.layout.add_mytask);
		type = getIntent().getStringExtra("DATA_KEY_0");
		typeId = getIntent().getStringExtra("DATA_KEY_1");
		beginDate = DateHelper.toDate(getIntent().getStringExtra("DATA_KEY_2"));
		endDate = DateHelper.toDate(getIntent().getStringExtra("DATA_KEY_3"));
		// Only a fresh start creates an empty record; on recreation dataObj is replaced in
		// onRestoreInstanceState.
		if (savedInstanceState==null) {
			dataObj = new MyTaskInfo();
			dataObj.MyTaskItemList = new LinkedList<MyTaskItem>();
		}
		// Nothing is drawn into the form until this asynchronous load delivers a config and calls
		// setView.
		getOption();
	}
	public void getLimit(){
		asyncData(new AsyncData() {
			public Object fetch() {
				return DataHelper.GetLimit(Integer.toString(16), AddMyTask.this.getUserTypeId(), null, null);
			}

			@SuppressWarnings("unchecked")
			public void after(Object resultObj) {
				FetchResult<PermissionInfo> result = (FetchResult<PermissionInfo>)resultObj;
				result = Ext.checkResult(result, false);
				// Permission is read from the first entity only; a result with no entities also
				// closes the form, without a toast.
				if (Ext.hasEntityList(result)){
					boolean canAdd = result.Entities.get(0).AddMyTask;
					if(!canAdd){
						showToast("没有目标新建权限！");
						finish();
					}
				}else
					finish();
			}
		});
	}
	
	
	
	private void setView() {
		// Runs on every setView, so a form rebuilt after recreation is checked again.
		getLimit();
		setField();
		setFieldValue();
		detailList = find(R.id.detailList);
		if (!ModuleHelper.hasCustomer())
			Ext.setGone(this, R.id.multiinterunit_layout);
		// Only type "4" shows the weekday detail section.
		if (type.equals("4")) {
			Ext.setVisible(mThis, R.id.detailRow);
		}
	}

	private void setFieldValue() {
		// Text already in the subject (typed by the user or restored) is kept over the default.
		String typed = subject.getText().toString();
		// Type "5" is a summary: the title reads today's summary when beginDate is today,
		// otherwise the date plus summary, and the goal content area is hidden.
		if(type.equals("5")){
			Boolean isToday = DateHelper.equals(this.beginDate, Calendar
					.getInstance().getTime());
			title.setText(isToday ? "今日总结" : (DateHelper.toShortString(this.beginDate) + "总结"));
			contentContain.setVisibility(View.GONE);
			subject
					.setText(DateHelper.toShortString(this.beginDate) + "目标");
		}else if (type.equals("4")){
			//日期显示在顶部
			title
					.setText(DateHelper.toShortString(this.beginDate)
							+ "-"
							+ DateHelper.toShortString(this.endDate));
			// Type "4" covers a range, so the title and default subject join beginDate and endDate
			// with "-".
			summaryContain.setVisibility(View.GONE);
			subject
					.setText(DateHelper.toShortString(this.beginDate)
							+ "-"
							+ DateHelper.toShortString(this.endDate)
							+ "目标");
		} else if (type.equals("3")) {
			Calendar calNow = Calendar.getInstance();
			Calendar calDate = Calendar.getInstance();
			calDate.setTime(beginDate);
			// Within the current year the title shows only the month.
			if (calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)) {
				// Only the second argument is used; Calendar.MONTH is zero-based, so index 2 plus
				// 1 shows 3月.
				title.setText(String.format("%2$s月", calDate.get(Calendar.YEAR),
						calDate.get(Calendar.MONTH) + 1));
			} else {
				title.setText(String.format("%1$s年%2$s月",
						calDate.get(Calendar.YEAR),
						calDate.get(Calendar.MONTH) + 1));
			}
			summaryContain.setVisibility(View.GONE);
			// The subject always carries the year, e.g. year 2024 and month index 0 give
			// 2024年1月目标.
			subject.setText(String.format("%1$s年%2$s月", calDate
					.get(Calendar.YEAR), calDate.get(Calendar.MONTH) + 1)
					+ "目标");
		}
		if (typed.length() > 0)
			subject.setText(typed);
		// Customer and sign/check sections follow the config flags each time the view is set.
		customerContain.setVisibility(option.ShowInterunitList?View.VISIBLE
				:View.GONE);
		auditorContain.setVisibility(option.ShowSignAndCheckList?View.VISIBLE
				:View.GONE);
		if (option.ShowSignAndCheckList)
			Ext.setVisible(mThis, R.id.multiemployee_audit_layout,R.id.multiemployee_sign_layout);
		else
			Ext.setGone(mThis, R.id.multiemployee_audit_layout,R.id.multiemployee_sign_layout);
	}
	

	private void setField() {
		title = (TextView)findViewById(R.id.add_goal_title);
		subject = (EditText)findViewById(R.id.add_goal_subject);
		goal = (EditText)findViewById(R.id.add_goal_goal);
		summary = (EditText)findViewById(R.id.add_goal_summary);
		contentContain = (LinearLayout)findViewById(R.id.add_goal_contentContain);
		summaryContain = (LinearLayout)findViewById(R.id.add_goal_summaryContain);
		customerContain = (LinearLayout)findViewById(R.id.multiinterunit_layout);
		auditorContain = (LinearLayout)findViewById(R.id.add_goal_auditorContain);
	}

	public void getOption(){
		asyncData(new AsyncData(){
			public Object fetch() {
				return DataHelper.GetWriteGoalBeforeInfo(type);
			}
			@SuppressWarnings("unchecked")
			public void after(Object resultObj) {
				FetchResult<GoalConfig> result = (FetchResult<GoalConfig>)resultObj;
				result = Ext.checkResult(result, false);
				// A null result or a result with no entities closes the form when no config
				// has been restored; a result with no entities also shows a toast.
				if (Ext.isNotNull(result)){
					if (Ext.isNotNullOrEmpty(result.Entities)){
						// Only the first config entity is used; setView then fills the form from
						// it.
						option = result.Entities.get(0);
						setView();
					}
					else {
						showToast("无法获取目标配置信息");
						if (option == null)
							finish();
					}
				} else if (option == null)
					finish();
			}
		});
	}
	public void actionClick(View v) {
		switch (v.getId()) {
		// A new row defaults to WeekDay 1, i.e. weekNames[1], and is scrolled into view.
		case R.id.btnAddDetail:
			MyTaskItem data = new MyTaskItem();
			data.WeekDay = 1;
			dataObj.MyTaskItemList.add(data);
			AddWeekItem(data,true);
			break;
		// Request codes 101 to 105 must match the cases in onActivityResult; the current selection
		// of each list is passed to the selector.
		case R.id.multiemployee_audit_layout_btn:
			SelectEmployee.startActivity(mThis,104,
					16,1,true,IdNamePair.toListByEmployee(auditors),true,"Task");
			break;
		case R.id.multiemployee_sign_layout_btn:
			SelectEmployee.startActivity(mThis,105,
					16,2,true,IdNamePair.toListByEmployee(signers),true,"Task");
			break;
		case R.id.multiemployee_know_layout_btn:
			SelectEmployee.startActivity(mThis,101,
					16,3,true,IdNamePair.toListByEmployee(knows),true,"Task");
			break;
		case R.id.multiemployee_synergy_layout_btn:
			SelectEmployee.startActivity(mThis,102,
					16,3,true,IdNamePair.toListByEmployee(synergys),true,"Task");
			break;
		case R.id.multiinterunit_layout_btn:
			// Customers are chosen with a multi-select filter and come back under code 103.
			CoObjectQueryFilter f = new CoObjectQueryFilter();
			f.multiSelect = true;
			SelectObjectBase.startSelectObjectActivity(mThis, SelectInterunit2.class, 103, f);
			break;
		}
	}
	private void rebuildrow() {
		// Rows are added without scrolling each time; one scroll follows the loop.
		for(final MyTaskItem data: dataObj.MyTaskItemList) {
			AddWeekItem(data,false);
		}
		scrollToEnd();
	}
	private void AddWeekItem(final MyTaskItem data,boolean scroll){
		View view2 = getView(R.layout.add_mytask_eventitem, data, null);
		final View detailRow = view2;
 		Ext.setTextView("日期", detailRow, R.id.ScheduleBeginDateName);
		// WeekDay must stay within the range of weekNames; the chooser below only stores indexes
		// taken from that array.
		Ext.setEditText(weekNames[data.WeekDay], detailRow, R.id.ScheduleBeginDate);
		// Detail rows keep only a start weekday, so the end date row is hidden.
		Ext.setGone(detailRow, R.id.ScheduleEndDateRowLine,R.id.ScheduleEndDateRow);
		// A null list is replaced by an empty one so that results 106 and 107 always have a list
		// to fill.
		if (data.ItemCoInterunitList != null){
			LinearLayout ll =  (LinearLayout) detailRow.findViewById(R.id.multiinterunit_layout_list);
			RowViewInterunit.refreshshow(data.ItemCoInterunitList, ll);
		} else {
			data.ItemCoInterunitList = new ArrayList<InterunitInfo>();
		}
		if (data.ItemCoReceiverList != null){
			LinearLayout ll =  (LinearLayout) detailRow.findViewById(R.id.multiemployee_know_layout_list);
			RowViewUser.refreshshow(data.ItemCoReceiverList, ll);
		} else {
			data.ItemCoReceiverList = new ArrayList<EmployeeInfo>();
		}
		detailList.addView(detailRow);
		
 		// Deleting removes both the view and the item, so the saved list matches what is on
 		// screen.
 		Ext.setButton(detailRow, R.id.btnDelete, "", data,
 				new View.OnClickListener(){
					public void onClick(View arg0) {
						detailList.removeView(detailRow);
						dataObj.MyTaskItemList.remove(data);
					}

 		});
 		Ext.setImageButton(detailRow, R.id.multiinterunit_layout_btn, data,
 				new View.OnClickListener(){
					public void onClick(View arg0) {
						// Recording the row here is what lets onActivityResult route code 106 to
						// this item.
						currentRow = detailRow;
				    	arg0.setFocusable(true);
				    	arg0.requestFocus();
						CoObjectQueryFilter f = new CoObjectQueryFilter();
						f.multiSelect = true;
						SelectObjectBase.startSelectObjectActivity(mThis, SelectInterunit2.class, 106, f);
					}
 		});
 		Ext.setImageButton(detailRow, R.id.multiemployee_know_layout_btn, data,
 				new View.OnClickListener(){
					public void onClick(View arg0) {
						// Same routing for the row's notified-employee list under code 107.
						currentRow = detailRow;
				    	arg0.setFocusable(true);
				    	arg0.requestFocus();
						SelectEmployee.startActivity(mThis,107,
								15,3,true,null,true,"Schedule");
					}
 		});
 		Ext.setButton(detailRow, R.id.btnScheduleBeginDate, "", data,
 				new View.OnClickListener(){
					public void onClick(View arg0) {
				    	arg0.setFocusable(true);
				    	arg0.requestFocus();
						// The chosen index becomes WeekDay and the row's date text is updated at
						// once.
						showSingleChoice("", weekNames, new SingleChoiceOk() {
							public void excute(int which) {
								data.WeekDay = which;
								Ext.setEditText(weekNames[which], detailRow,
										R.id.ScheduleBeginDate);
							}

						});
					}
 		});
 		EditText edit = find(detailRow, R.id.ScheduleContent);
 		// The stored text is set before the watcher is attached; from then on each edit is copied
 		// into the item, which is what saveClick validates.
 		edit.setText(data.ScheduleContent);
 		edit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {
				data.ScheduleContent = arg0.toString();
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}});
 		if (scroll)
 			scrollToEnd();
	}

	private void scrollToEnd() {
		// The scroll runs in the after callback of a no-op fetch instead of at call time.
		asyncData(false,new AsyncData() {
			public Object fetch() {
				return null;
			}

			public void after(Object resultObj) {
				ScrollView sv = find(R.id.scroll);
				sv.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
	public void saveClick(View v) {
		// Checks run in order: a summary is required for type "5", a subject for every other type,
		// then every detail item needs content; the first failure shows its toast and stops the
		// save.
		if (type.equals("5")&& Ext.isNullOrEmpty(summary.getText().toString())) {
			showToast("请输入总结！");
			return;
		}else if (!type.equals("5")&&Ext.isNullOrEmpty(subject.getText().toString())){
			showToast("请输入主题！");
			return;
		}else if (Ext.isNotNullOrEmpty(dataObj.MyTaskItemList)){
			for(MyTaskItem item: dataObj.MyTaskItemList) {
				if (Ext.isNullOrEmpty(item.ScheduleContent)){
					showToast("请输入事项内容！");
					return;
				}
			}
		}
		updateDataObj();
		// Type "5" is sent as SaveGoalSummery and every other type as SaveGoal.
		save(type.equals("5") ? ServiceType.SaveGoalSummery.toString(): ServiceType.SaveGoal.toString(), dataObj);
	}

	private void updateDataObj() {
		dataObj.Flag = this.type;
		dataObj.TypeId = this.typeId;
		// Only beginDate is sent as the target date; endDate is used only in titles and the
		// default subject.
		dataObj.TargetDate = DateHelper.toString(this.beginDate);
		dataObj.Content = goal.getText().toString();
		dataObj.Summery = summary.getText().toString();
		dataObj.Subject = subject.getText().toString();
		// The selection lists are assigned by reference, pairing auditors with GoalCheckList,
		// synergys with GoalReceiverList, knows with GoalExectorList and signers with
		// GoalSignList.
		dataObj.GoalCheckList = this.auditors;
		dataObj.GoalReceiverList = this.synergys;
		dataObj.GoalExectorList = this.knows;
		dataObj.GoalSignList = this.signers;
		dataObj.GoalInterunitList = this.customers;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results are ignored; each code fills its list and redraws the
		// matching layout.
		if (resultCode==RESULT_OK && data!=null) {
			LinearLayout ll;
			switch (requestCode) {
				case 101:
					ll = (LinearLayout) findViewById(R.id.multiemployee_know_layout_list);
					SelectEmployee.FillEmployee(data,knows,ll);
					break;
				case 102:
					ll = (LinearLayout) findViewById(R.id.multiemployee_synergy_layout_list);
					SelectEmployee.FillEmployee(data,synergys,ll);
					break;
				case 103:
					ll = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
					SelectInterunit2.FillInterunit(data,customers,ll);
					break;
				case 104:
					ll = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
					SelectEmployee.FillEmployee(data,auditors,ll);
					break;
				case 105:
					ll = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
					SelectEmployee.FillEmployee(data,signers,ll);
					break;
				case 106:
					// 明细行中选择的往来单位
					if(currentRow!=null){
						// The row's tag is read back as its MyTaskItem; if no row was recorded the
						// result is dropped by the null check.
						MyTaskItem item = (MyTaskItem) currentRow.getTag();
						ll =  (LinearLayout) currentRow.findViewById(R.id.multiinterunit_layout_list);
						SelectInterunit2.FillInterunit(data,item.ItemCoInterunitList,ll);
					}
					break;
				case 107:
					// 明细行中选择的知会人
					if(currentRow!=null){
						MyTaskItem item = (MyTaskItem) currentRow.getTag();
						ll =  (LinearLayout) currentRow.findViewById(R.id.multiemployee_know_layout_list);
						SelectEmployee.FillEmployee(data,item.ItemCoReceiverList,ll);
					}
					break;
			}
		}
	}
}
