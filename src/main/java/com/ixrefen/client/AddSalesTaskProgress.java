/*
 * Runs the form for adding a progress note to a sales task. It fills a SaleProcessInfo from the
 * form, then saves it as an AddSalesTaskProcessNote request. On a fresh start, initForm reads the
 * task from the intent and loads the note template in the background. Its callback parses the
 * template's entity JSON into dataObj and calls createFieldControl(true), which fills the level,
 * state and date fields. Picker buttons go through actionClick, and the employee pickers return
 * through onActivityResult into three lists. On save, validate copies widget values and those
 * lists into dataObj. The lists and task survive recreation through the instance-state bundle, and
 * reBuildView redraws from them.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtObj;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.SaleProcessInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.SaleTaskLevelInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddSalesTaskProgress extends DyncFieldForm {

	/**
	 * When the chosen level's ID equals this value, setSaleLevel shows the last-money rows; for
	 * any other ID it hides them.
	 */
	private static String LAST_LEVEL_ID = "12";

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so each list is read
	 * back under the key it was written with.
	 */
	private static String conknowerList = "knowerList";
	private static String conauditorList = "auditorList";
	private static String consignerList = "signerList";
	private static String consalestask = "salestask";

	/**
	 * Employee lists filled by the pickers: request code 103 fills knowers, 104 auditors and 105
	 * signers. Choosing a level can replace the auditor and signer lists with new instances.
	 */
	private ArrayList<EmployeeInfo> knowerList = new ArrayList<EmployeeInfo>();
	private ArrayList<EmployeeInfo> auditorList = new ArrayList<EmployeeInfo>();
	private ArrayList<EmployeeInfo> signerList = new ArrayList<EmployeeInfo>();

	/**
	 * After createFieldControl this is the same object as mTemplateConfig.MasterFields.EntityData,
	 * so edits here change the template's entity. It stays null until a template is loaded.
	 */
	private SaleProcessInfo dataObj;
	private SaleTaskInfo salestask;
	/**
	 * Holds the first non-null location fix. setScheduleData copies its coordinates and address
	 * only when it is set.
	 */
	private BDLocation mLocation;

	/**
	 * The task is attached only when it is not null. A requestCode of -1 or below starts the form
	 * without expecting a result.
	 */
	public static void startActivity(Activity context, int requestCode, SaleTaskInfo obj) {
		Intent intent = new Intent(context, AddSalesTaskProgress.class);

		if (ExtObj.isNotNull(obj)) {
			ExtIntent.setExtraObj(intent, obj);
		}
		if (requestCode > -1) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These unchecked casts replace the empty initial lists with the saved ones, before
		// reBuildView draws them.
		knowerList = (ArrayList<EmployeeInfo>) savedInstanceState.getSerializable(conknowerList);
		auditorList = (ArrayList<EmployeeInfo>) savedInstanceState.getSerializable(conauditorList);
		signerList = (ArrayList<EmployeeInfo>) savedInstanceState.getSerializable(consignerList);
		salestask = (SaleTaskInfo) savedInstanceState.getSerializable(consalestask);
		// If mTemplateConfig is null here, createFieldControl does nothing, and only the three
		// employee rows are redrawn.
		reBuildView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(conknowerList, knowerList);
		outState.putSerializable(conauditorList, auditorList);
		outState.putSerializable(consignerList, signerList);
		outState.putSerializable(consalestask, salestask);
	}

	/**
	 * The flag is true only for the first fill after the template loads. On that fill the modify
	 * date is stamped, full-day mode is forced on, and the level's default auditors and signers
	 * are loaded. On a rebuild, the widget and dataObj state is kept instead.
	 */
	protected void createFieldControl(boolean fircreate) {
		if (mTemplateConfig != null) {
			mMasterEntity = mTemplateConfig.MasterFields.EntityData;
			dataObj = (SaleProcessInfo) mMasterEntity;
			dataObj = (SaleProcessInfo) mTemplateConfig.MasterFields.EntityData;
			// The subject row is hidden when the template's IsSubject config value is "1" and
			// shown for any other value.
			Ext.setVisibility(KeyValuePair.find(mTemplateConfig.ConfigData, "IsSubject").Value.equals("1") ? View.GONE : View.VISIBLE, mThis,
					R.id.subjectRow);
			// fircreate is passed on as loadinidata, so a rebuild keeps the restored auditor and
			// signer lists instead of resetting them to the level's defaults.
			initSaleLevel(fircreate);
			initSaleTaskState();
			if (fircreate) {
				dataObj.SaleTaskLevelModifDate = DateHelper.toDateString(DateHelper.getTodayTime().getTime());
				Ext.setEditText(dataObj.SaleTaskLevelModifDate, mThis, R.id.SaleTaskLevelModifDate);
				CheckBox option = (CheckBox) find(R.id.fullDate);
				option.setChecked(true);
				setFullDateOption(true);
			} else {
				CheckBox toCalendar = (CheckBox) find(R.id.toSchedule);
				// The toSchedule listener runs only on clicks, so after a rebuild the calendar
				// row's visibility has to be set again from the checkbox state.
				Ext.setVisibility(toCalendar.isChecked() ? View.VISIBLE : View.GONE, mThis, R.id.calendarRow);
				setFullDateOption(dataObj.AllDay);
				CheckBox option = (CheckBox) find(R.id.fullDate);
				option.setChecked(dataObj.AllDay);
			}
		}
	}

	@Override
	protected void reBuildView() {
		// The template fields and the level's flow-row visibility are rebuilt first, then each
		// employee list is drawn into its layout, and only after that does the base rebuild run.
		createFieldControl(false);

		LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
		RowViewUser.refreshshow(auditorList, list);

		list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
		RowViewUser.refreshshow(signerList, list);

		list = (LinearLayout) findViewById(R.id.multiemployee_know_layout_list);
		RowViewUser.refreshshow(knowerList, list);

		super.reBuildView();
	}

	private void setFullDateClick() {
		final CheckBox option = (CheckBox) find(R.id.fullDate);
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFullDateOption(option.isChecked());
			}
		});
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		// The layout must be set before the two listeners are wired, because find looks the
		// checkboxes up in it.
		setContentView(R.layout.add_sale_progress);
		setToScheduleClick();
		setFullDateClick();

		// After a restore, salestask comes from the bundle, so the intent read and the template
		// fetch are skipped.
		if (savedInstanceState == null) {
			salestask = (SaleTaskInfo) getIntent().getSerializableExtra("DATA_KEY_0");
			getTypeFieldDef();
		}

		createLocationClient();

	}

	@Override
	public void ReceiveLocation(BDLocation location) {
		// A null fix is ignored and the client keeps running. The first non-null fix stops it, and
		// the address label changes only when the fix carries a non-empty address.
		if (Ext.isNotNull(location)) {
			mLocation = location;
			if (Ext.isNotNullOrEmpty(location.getAddrStr())) {
				Ext.setTextView(location.getAddrStr(), mThis, R.id.location);
			}
			stopLocationClient();
		}
	}

	private void setToScheduleClick() {
		final CheckBox toCalendar = (CheckBox) find(R.id.toSchedule);
		toCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ext.setVisibility(toCalendar.isChecked() ? View.VISIBLE : View.GONE, mThis, R.id.calendarRow);
			}
		});
	}

	/**
	 * Turning full-day on hides the end-date row and relabels the begin field. It also overwrites
	 * the begin date with today at 00:00, which discards any begin time already picked. Turning it
	 * off shows the end row and changes the label back, but leaves the begin date as it is.
	 */
	private void setFullDateOption(boolean isFullDate) {
		if (dataObj != null) {
			dataObj.AllDay = isFullDate;
		}

		if (isFullDate) {
			Ext.setGone(mThis, R.id.endDateRow);
			Ext.setTextView("日程日期", mThis, R.id.beginDateLabel);
			Calendar cal = Calendar.getInstance();
			DateHelper.setZeroTime(cal);
			Ext.setEditText(DateHelper.toDateTimeString(cal.getTime()), mThis, R.id.beginDate);
		} else {
			Ext.setVisible(mThis, R.id.endDateRow);
			Ext.setTextView("开始日期", mThis, R.id.beginDateLabel);
		}

	}

	@Override
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave: {
			if (validate()) {
				EntityWrapper<SaleProcessInfo> data = new EntityWrapper<SaleProcessInfo>();
				data.MasterData = dataObj;
				save(ServiceType.AddSalesTaskProcessNote.toString(), data);
			}
			break;
		}
		case R.id.btnSubject: {
			selectSubject();
			break;
		}
		case R.id.btnBeginDate: {
			selectBeginDate();
			break;
		}
		case R.id.btnEndDate: {
			selectEndDate();
			break;
		}
		case R.id.btnSaleTaskLevel: {
			selectLevel();
			break;
		}
		case R.id.btnNotifyTime: {
			// The picked time is normalised with toDateTimeString before it is stored in
			// NotifyTime and shown.
			this.showDatePicker(DateOption.DateTime, null, new DateSetListener() {

				@Override
				public void set(String time) {
					dataObj.NotifyTime = DateHelper.toDateTimeString(time);
					Ext.setEditText(dataObj.NotifyTime, mThis, R.id.notifyTime);
				}

			});
			break;
		}
		case R.id.btnSaleTaskState: {
			selectSaleTaskState();
			break;
		}
		case R.id.btnSaleTaskLevelModifDate: {
			selectModifDate();
			break;
		}

		case R.id.multiemployee_audit_layout_btn:
			// The request code 104 must match the auditor case in onActivityResult. The signer
			// picker uses 105 and the knower picker uses 103 in the same way.
			SelectEmployee.startActivity(this.mThis, 104, 40, 1, true,
					IdNamePair.toListByEmployee(auditorList), true, "SalesTaskRecordCheck");
			break;

		case R.id.multiemployee_know_layout_btn:
			SelectEmployee.startActivity(mThis, 103, 15, 3, true,
					IdNamePair.toListByEmployee(knowerList));
			break;

		case R.id.multiemployee_sign_layout_btn:// 下一级签核人
			SelectEmployee.startActivity(mThis, 105, 40, 2, true, IdNamePair.toListByEmployee(signerList), true,
					"SalesTaskRecordSign");
			break;
		}
	}

	/**
	 * The picker opens on the field's current text, and the picked date is written only to the
	 * field. setScheduleData reads it into dataObj at save time.
	 */
	private void selectModifDate() {
		showDatePicker(DateOption.Date, Ext.getEditText(this, R.id.SaleTaskLevelModifDate), new DateSetListener() {

			@Override
			public void set(String time) {
				Ext.setEditText(time, mThis, R.id.SaleTaskLevelModifDate);
			}
		});
	}

	/**
	 * Only the end-date field is updated here. setScheduleData copies it into EndDate when the
	 * form is saved.
	 */
	private void selectEndDate() {
		showDatePicker(DateOption.DateTime, Ext.getEditText(this, R.id.endDate), new DateSetListener() {

			@Override
			public void set(String time) {
				Ext.setEditText(time, mThis, R.id.endDate);
			}

		});
	}

	private void selectBeginDate() {
		showDatePicker(DateOption.DateTime, Ext.getEditText(this, R.id.beginDate), new DateSetListener() {

			@Override
			public void set(String time) {
				Ext.setEditText(time, mThis, R.id.beginDate);
			}

		});
	}

	/**
	 * The level list is parsed again from the SaleTaskLevel field's JSON on each click. Picking a
	 * level calls setSaleLevel with loadinidata true, which replaces the auditor and signer lists
	 * with that level's defaults.
	 */
	private void selectLevel() {
		final FieldDef def = FieldDef.find(mTemplateConfig.MasterFields.FieldInfo, "SaleTaskLevel");
		if (def != null) {
			final List<SaleTaskLevelInfo> leves = JSON.parseObject(def.ValueRangeWithObject,
					new TypeReference<List<SaleTaskLevelInfo>>() {
					});
			if (Ext.isValid(leves)) {
				showSingleChoice("", SaleTaskLevelInfo.getNameList(leves), new SingleChoiceOk() {

					@Override
					public void excute(int which) {
						setSaleLevel(leves.get(which), true);
					}

				});
			}
		}

	}

	/**
	 * The level ID is stored both in dataObj and as the field's view tag. validate later takes
	 * SaleTaskLevel from the tag, not from dataObj.
	 */
	private void setSaleLevel(SaleTaskLevelInfo obj, boolean loadinidata) {
		dataObj.SaleTaskLevel = obj.ID;

		Ext.setEditText(obj.Description, mThis, R.id.saleTaskLevel);
		Ext.setViewTag(mThis, R.id.saleTaskLevel, obj.ID);

		setFlowDefaultUser(obj, loadinidata);

		Ext.setVisibility(obj.ID.equals(LAST_LEVEL_ID), mThis, R.id.lastMoneyRowLine, R.id.lastMoneyRow);
	}

	/**
	 * The index of the choice maps straight into ValueRangeWithKeyValue, because the names array
	 * is built from that same list. The key is parsed as an int for ScheudleType, so a non-numeric
	 * key makes Integer.parseInt throw.
	 */
	private void selectSubject() {
		final FieldDef def = mTemplateConfig == null ? null : FieldDef.find(mTemplateConfig.MasterFields.FieldInfo, "ScheduleType");
		if (def != null) {
			showSingleChoice("", KeyValuePair.toNameArray(def.ValueRangeWithKeyValue), new SingleChoiceOk() {

				@Override
				public void excute(int which) {
					KeyValuePair obj = def.ValueRangeWithKeyValue.get(which);
					dataObj.Subject = obj.Value;
					dataObj.ScheudleType = Integer.parseInt(obj.Key);
					Ext.setEditText(obj.Value, mThis, R.id.subject);
					Ext.setViewTag(mThis, R.id.subject, obj.Key);
				}

			});
		}
	}

	/**
	 * The state key goes to both dataObj and the view tag. At save, setScheduleData takes
	 * SaleTaskState from the tag again.
	 */
	private void selectSaleTaskState() {
		final FieldDef def = FieldDef.find(mTemplateConfig.MasterFields.FieldInfo, "SaleTaskState");
		if (def != null) {
			showSingleChoice("", KeyValuePair.toNameArray(def.ValueRangeWithKeyValue), new SingleChoiceOk() {

				@Override
				public void excute(int which) {
					KeyValuePair obj = def.ValueRangeWithKeyValue.get(which);
					dataObj.SaleTaskState = obj.Key;
					Ext.setEditText(obj.Value, mThis, R.id.SaleTaskState);
					Ext.setViewTag(mThis, R.id.SaleTaskState, obj.Key);
				}

			});
		}
	}

	/**
	 * With loadinidata set, both lists are cleared first. They are then replaced by the level's
	 * Auditor and Signer defaults only when CheckAndSign is on and each default is non-null. When
	 * CheckAndSign is off, the rows are hidden, but validate still sends any non-empty list.
	 */
	private void setFlowDefaultUser(SaleTaskLevelInfo obj, boolean loadinidata) {
		if (loadinidata) {
			auditorList.clear();
			signerList.clear();
		}
		dataObj.CheckAndSign = obj.CheckAndSign;
		if (obj.CheckAndSign) {
			Ext.setVisible(mThis, R.id.multiemployee_audit_layout, R.id.multiemployee_sign_layout, R.id.flowRow);
			if (loadinidata) {
				LinearLayout list;
				if (obj.Auditor != null) {
					list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
					list.removeAllViews();
					auditorList = KeyValuePair.toEmployeeList(obj.Auditor);
					RowViewUser.refreshshow(auditorList, list);
				}
				if (obj.Signer != null) {
					list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
					list.removeAllViews();
					signerList = KeyValuePair.toEmployeeList(obj.Signer);
					RowViewUser.refreshshow(signerList, list);
				}
			}

		} else {
			Ext.setGone(mThis, R.id.multiemployee_audit_layout, R.id.multiemployee_sign_layout, R.id.flowRow);
		}
	}

	/**
	 * The form is copied into dataObj before checking, and the only check is that the description
	 * is not empty. For example, a blank description shows a toast and returns false, while
	 * dataObj keeps the copied values.
	 */
	private boolean validate() {
		boolean valid = true;

		// The task's TypeID is stored as SaleTaskID.
		dataObj.SaleTaskID = salestask.TypeID;
		dataObj.SaleTaskLevel = Ext.getViewTag(mThis, R.id.saleTaskLevel);
		setScheduleData();

		dataObj.LastMoney = Ext.getEditText(mThis, R.id.lastMoney);
		dataObj.Description = Ext.getEditText(mThis, R.id.description);

		// CrmBizEmployee keys: 1 holds auditors, 2 holds signers, and 7 holds knowers (set in
		// setScheduleData). An empty list removes any earlier entry.
		if (Ext.isNotNullOrEmpty(auditorList)) {
			dataObj.CrmBizEmployee.put(1, KeyValuePair.toListByEmployee(auditorList));
		} else {
			dataObj.CrmBizEmployee.remove(1);
		}
		if (Ext.isNotNullOrEmpty(signerList)) {
			dataObj.CrmBizEmployee.put(2, KeyValuePair.toListByEmployee(signerList));
		} else {
			dataObj.CrmBizEmployee.remove(2);
		}

		if (Ext.isNullOrEmpty(dataObj.Description)) {
			showToast("请输入进展说明！");
			valid = false;
		}

		return valid;
	}

	/**
	 * AllDayDate and BeginDate both come from the beginDate field. ScheudleType is overwritten
	 * only when the subject tag is non-empty, and the location fields only when a fix was
	 * received. Otherwise the values already in dataObj stay.
	 */
	private void setScheduleData() {
		dataObj.ToSchedule = Ext.getCheckBox(mThis, R.id.toSchedule);
		dataObj.AllDay = Ext.getCheckBox(mThis, R.id.fullDate);
		dataObj.AllDayDate = Ext.getEditText(mThis, R.id.beginDate);
		dataObj.BeginDate = Ext.getEditText(mThis, R.id.beginDate);
		dataObj.EndDate = Ext.getEditText(mThis, R.id.endDate);
		dataObj.Subject = Ext.getEditText(mThis, R.id.subject);
		dataObj.SaleTaskLevelModifDate = Ext.getEditText(mThis, R.id.SaleTaskLevelModifDate);
		dataObj.SaleTaskState = Ext.getViewTag(mThis, R.id.SaleTaskState);
		String type = Ext.getViewTag(mThis, R.id.subject);
		if (Ext.isNotNullOrEmpty(type)) {
			dataObj.ScheudleType = Integer.parseInt(type);
		}

		if (Ext.isNotNullOrEmpty(knowerList)) {
			dataObj.CrmBizEmployee.put(7, KeyValuePair.toListByEmployee(knowerList));
		} else {
			dataObj.CrmBizEmployee.remove(7);
		}

		if (mLocation != null) {
			dataObj.Latitude = Double.toString(mLocation.getLatitude());
			dataObj.Longitude = Double.toString(mLocation.getLongitude());
			dataObj.AdressName = mLocation.getAddrStr();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent info) {
		LinearLayout list;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 104:
				list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
				SelectEmployee.FillEmployee(info, auditorList, list);
				break;
			case 103:
				list = (LinearLayout) findViewById(R.id.multiemployee_know_layout_list);
				SelectEmployee.FillEmployee(info, knowerList, list);
				break;

			case 105:
				list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
				SelectEmployee.FillEmployee(info, signerList, list);
				break;

			}

		}
	}

	/**
	 * The level whose ID equals dataObj.SaleTaskLevel is applied. If none matches, no level is
	 * set, and the flow and last-money rows keep their current visibility.
	 */
	private void initSaleLevel(boolean loadinidata) {
		final FieldDef def = FieldDef.find(mTemplateConfig.MasterFields.FieldInfo, "SaleTaskLevel");
		if (def != null) {
			final List<SaleTaskLevelInfo> leves = JSON.parseObject(def.ValueRangeWithObject,
					new TypeReference<List<SaleTaskLevelInfo>>() {
					});
			if (Ext.isValid(leves)) {
				for (SaleTaskLevelInfo obj : leves) {
					if (obj.ID.equals(dataObj.SaleTaskLevel)) {
						setSaleLevel(obj, loadinidata);
						break;
					}
				}
			}
		}
	}

	/**
	 * The stored state key is shown as its display value and kept as the tag. If no key matches,
	 * the field is left unchanged.
	 */
	private void initSaleTaskState() {
		final FieldDef def = FieldDef.find(mTemplateConfig.MasterFields.FieldInfo, "SaleTaskState");
		if (def != null) {
			for (KeyValuePair obj : def.ValueRangeWithKeyValue) {
				if (obj.Key.equals(dataObj.SaleTaskState)) {
					Ext.setEditText(obj.Value, this.mThis, R.id.SaleTaskState);
					Ext.setViewTag(this.mThis, R.id.SaleTaskState, obj.Key);
					break;
				}
			}
		}
	}

	/**
	 * fetch runs in the background with the task's TypeID. after uses only the first entity, and
	 * it parses Entity into a SaleProcessInfo only when that JSON is non-empty. With no entity
	 * list, createFieldControl is never called, so dataObj stays null.
	 */
	private void getTypeFieldDef() {
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetProcessNoteConfig(salestask.TypeID);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<TemplateConfig> result = Ext.checkResult((FetchResult) resultObj, false);
				if (Ext.hasEntityList(result)) {
					mTemplateConfig = result.firstEntity();
					if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
						mTemplateConfig.MasterFields.EntityData = JSON.parseObject(mTemplateConfig.MasterFields.Entity,
								new TypeReference<SaleProcessInfo>() {
								});
					}
					createFieldControl(true);
				}
			}
		});

	}
}
