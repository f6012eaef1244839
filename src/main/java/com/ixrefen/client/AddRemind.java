/*
 * Edits the reminder attached to a ScheduleInfo that comes in through the intent. initForm loads
 * the schedule, makes the radio group show the reminder details only for style1, and then fills
 * the fields. If the schedule has no reminder, a new one is created and given the current time;
 * otherwise the stored values are copied into the widgets. The date and time buttons open pickers
 * that start from the shared today calendar. On save, validate writes the widgets back into remind
 * and data, and the result is handed to finishOk.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.RemindInfo;
import com.ixrefen.domain.ScheduleInfo;

import java.util.Calendar;

public class AddRemind extends Form {
	private ScheduleInfo data;
	private RadioGroup optionGroup;
	private RemindInfo remind;
	private static final String STYLE1 = "1";
	/**
	 * Start value for both pickers. It holds the current time for a new reminder, or is reset to
	 * the stored RemindDate when editing.
	 */
	private Calendar today = Calendar.getInstance();

	/**
	 * A requestCode of -1 or lower starts the screen without expecting a result. initField reads
	 * the extra without a null check, so callers that open this screen must pass data.
	 */
	public static void startActivity(Activity context, int requestCode, ScheduleInfo data) {
		Intent intent = new Intent(context, AddRemind.class);
		if (Ext.isNotNull(data)) {
			intent.putExtra("DATA_KEY_0", data);
		}
		if (requestCode > -1) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.add_remind);
		data = (ScheduleInfo) getIntent().getSerializableExtra("DATA_KEY_0");
		optionGroup = (RadioGroup) findViewById(R.id.add_remind_optionGroup);
		optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The style1 detail layout is visible only while style1 is checked; every other
				// choice hides it.
				if (optionGroup.getCheckedRadioButtonId() == R.id.add_remind_style1) {
					Ext.setVisible(AddRemind.this, R.id.add_remind_style1Layout);
				} else {
					Ext.setGone(AddRemind.this, R.id.add_remind_style1Layout);
				}
			}
		});
		initField();
	}

	private void initField() {
		// A new RemindInfo is attached to data at once, so remind and data.RemindMessageInfo are
		// the same object in both branches.
		if (Ext.isNull(data.RemindMessageInfo)) {
			data.RemindMessageInfo = new RemindInfo();
			remind = data.RemindMessageInfo;
			optionGroup.check(R.id.add_remind_styleNo);
			remind.RemindDate = DateHelper.toString(today.getTime(), "yyyy-MM-dd HH:mm");
		} else {
			remind = data.RemindMessageInfo;
			optionGroup.check(R.id.add_remind_style1);
			Ext.setCheckBox("", remind.IsInterval, this, R.id.add_remind_recycle);
			Ext.setCheckBox("", remind.IsRemindToMobile, this, R.id.add_remind_msg);
			Ext.setEditText(remind.AdvanceDay, this, R.id.add_remind_day);
			Ext.setEditText(remind.AdvanceHours, this, R.id.add_remind_hour);
			Ext.setEditText(remind.AdvanceMinute, this, R.id.add_remind_minute);
			Ext.setEditText(remind.IntervalMinute, this, R.id.add_remind_interval);
			today.setTime(DateHelper.toDate(remind.RemindDate, "yyyy-MM-dd HH:mm"));
		}
		setDatePicker();
	}

	private void setDatePicker() {
		// Assumes RemindDate is "yyyy-MM-dd HH:mm", so splitting on the single space gives the
		// date as dates[0] and the time as dates[1].
		String[] dates = remind.RemindDate.split(" ");
		Ext.setEditText(dates[0], this, R.id.add_remind_date);
		Ext.setEditText(dates[1], this, R.id.add_remind_time);
		Ext.setOnClick(this, R.id.add_remind_btnDate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dpk = DateHelper.createDatePicker(today, AddRemind.this, dateListener);
				dpk.show();
			}
		});
		Ext.setOnClick(this, R.id.add_remind_btnTime, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog dpk = DateHelper.createTimePicker(today, AddRemind.this, timeListener);
				dpk.show();
			}
		});
	}

	/**
	 * Created when the activity is constructed, before initForm, so it already exists when a
	 * button click uses it.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar temp = DateHelper.getDate(year, monthOfYear, dayOfMonth);
			String date = DateHelper.toString(temp.getTime());
			Ext.setEditText(date, AddRemind.this, R.id.add_remind_date);
		}
	};

	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar temp = DateHelper.getTime(hourOfDay, minute);
			String time = DateHelper.toString(temp.getTime(), "HH:mm");
			Ext.setEditText(time, AddRemind.this, R.id.add_remind_time);
		}
	};

	/**
	 * Any text that is not a valid int, such as "abc" or a number too large for an int, becomes 0,
	 * which the callers then reject as not positive.
	 */
	private static int parseOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns false and shows a toast at the first invalid field. Fields set before that point,
	 * such as IsRemind and RemindDate, stay changed.
	 */
	private boolean validate() {
		if (optionGroup.getCheckedRadioButtonId() < 0) {
			showToast("请选择提醒类型！");
			return false;
		}
		if (optionGroup.getCheckedRadioButtonId() == R.id.add_remind_styleNo) {
			data.IsRemind = false;
			// Choosing no reminder discards the reminder object entirely instead of keeping its
			// values.
			data.RemindMessageInfo = null;
		} else {
			data.IsRemind = true;
			remind.UseRemindType = STYLE1;
			remind.RemindDate = Ext.getEditText(this, R.id.add_remind_date) + " "
					+ Ext.getEditText(this, R.id.add_remind_time);
			String day = Ext.getEditText(this, R.id.add_remind_day);
			String hour = Ext.getEditText(this, R.id.add_remind_hour);
			String minute = Ext.getEditText(this, R.id.add_remind_minute);
			// At least one lead-time field is required. Each field that is filled must be a
			// positive whole number: "2" is stored as "2", while "0" or "-3" is rejected. An empty
			// field is stored as null.
			if (Ext.isNullOrEmpty(day) && Ext.isNullOrEmpty(hour) && Ext.isNullOrEmpty(minute)) {
				showToast("请输入提前天、小时、分钟！");
				return false;
			}
			if (Ext.isNotNullOrEmpty(day)) {
				int temp = parseOrZero(day);
				if (temp <= 0) {
					showToast("请输入有效的提醒天数！");
					return false;
				}
				remind.AdvanceDay = day;
			} else {
				remind.AdvanceDay = null;
			}
			if (Ext.isNotNullOrEmpty(hour)) {
				int temp = parseOrZero(hour);
				if (temp <= 0) {
					showToast("请输入有效的提醒小时！");
					return false;
				}
				remind.AdvanceHours = hour;
			} else {
				remind.AdvanceHours = null;
			}
			if (Ext.isNotNullOrEmpty(minute)) {
				int temp = parseOrZero(minute);
				if (temp <= 0) {
					showToast("请输入有效的提醒分钟！");
					return false;
				}
				remind.AdvanceMinute = minute;
			} else {
				remind.AdvanceMinute = null;
			}

			remind.IsInterval = Ext.getCheckBox(this, R.id.add_remind_recycle);
			// The interval is checked only when the repeat box is ticked; otherwise it is cleared
			// to null.
			if (remind.IsInterval) {
				String interval = Ext.getEditText(this, R.id.add_remind_interval);
				if (Ext.isNullOrEmpty(interval)) {
					showToast("请输入有效的循环提醒间隔！");
					return false;
				}
				int temp = parseOrZero(interval);
				if (temp <= 0) {
					showToast("请输入有效的循环提醒间隔！");
					return false;
				}
				remind.IntervalMinute = interval;
			} else {
				remind.IntervalMinute = null;
			}
			remind.IsRemindToMobile = Ext.getCheckBox(this, R.id.add_remind_msg);
		}
		return true;
	}

	@Override
	public void actionClick(View v) {
		// Only the save button is handled here. Data is returned only if validation passes.
		if (v.getId() == R.id.add_remind_btnSave) {
			if (validate()) {
				finishOk(data);
			}
		}
	}
}
