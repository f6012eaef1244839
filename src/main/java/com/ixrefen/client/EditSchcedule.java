/*
 * Loads one schedule entry by the type id passed in the intent, lets the user edit its content
 * text and saves the whole entry back. initForm starts the asynchronous detail fetch. save only
 * goes ahead once that fetch has filled mData, so pressing save before the load finishes, or with
 * empty text, just shows a toast.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;

public class EditSchcedule extends Form {
	/**
	 * Entry returned by the detail fetch. It is null until the load succeeds, and save writes the
	 * edited text into it before sending it.
	 */
	private ScheduleInfo mData;

	/**
	 * The id extra is added only when typeId is not null. Any requestCode of 0 or more opens the
	 * screen for a result, while -1 opens it without one.
	 */
	public static void startActivity(final Activity context, final int requestCode, String typeId) {
		Intent intent = new Intent(context, EditSchcedule.class);
		if (Ext.isNotNull(typeId))
			intent.putExtra("DATA_KEY_0", typeId);
		if (requestCode > -1)
			context.startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.edit_schcedule);
		getCalendarDetail();
	}

	private void getCalendarDetail() {
		final String typeId = getIntent().getStringExtra("DATA_KEY_0");
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.getScheduleDetail(typeId);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {

				FetchResult<ScheduleInfo> result = Ext.checkResult((FetchResult) resultObj, false);
				if (result.IsSuccess) {
					// Only the first returned entity is used. The edit box keeps its layout
					// default when that entry's content is empty.
					mData = result.Entities.get(0);
					if (Ext.isNotNullOrEmpty(mData.Content))
						Ext.setEditText(mData.Content, mThis, R.id.edit_calendar_content);
				}
			}
		});
	}

	@Override
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.edit_calendar_btnSave:
			save();
			break;
		}
	}

	private void save() {
		final String text = Ext.getEditText(this, R.id.edit_calendar_content);
		if (mData == null || !Ext.isNotNullOrEmpty(text)) {
			showToast("请输入内容！");
			return;
		}
		mData.Content = text;
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				FetchResult<EmptyEntity> result = DataPortal.Save(ServiceType.SaveSchedule.toString(),
						mData);
				return result;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void after(Object resultObj) {
				FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult) resultObj, false);
				// Any non-null checked result counts as a successful save and closes the screen
				// through finishOk.
				if (Ext.isNotNull(result)) {
					finishOk();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
