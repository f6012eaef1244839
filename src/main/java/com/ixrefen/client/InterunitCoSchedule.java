/*
 * Lists the schedules linked to one object, a partner (Type 6) or a contact (Type 12), given as a
 * CoObject in the intent. The Builder hides the add button without schedule permission, then
 * queries schedules by the object's Type and TypeId. The creator can mark an unfinished schedule
 * complete from its row. The detail screen, opened with request code 106, can also report
 * completion; the result then updates the row remembered at click time without a reload. Request
 * code 100, used after adding, reloads the whole list.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.Module;
import com.ixrefen.common.ui.SaveAfter;
import com.ixrefen.domain.CoObject;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.ScheduleCoInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;

public class InterunitCoSchedule extends Form {
	private Builder builder;

	public static void startActivity(Activity context, int requestCode,
			CoObject data) {
		ExtIntent.startActivity(context, InterunitCoSchedule.class,
				requestCode, data);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		builder = new Builder();
		builder.init(this, R.layout.co_schedule);
	}

	@Override
	public void actionClick(View v) {
		builder.actionClick(v);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		builder.onActivityResult(requestCode, resultCode, data);
	}

	private class Builder extends Module<ScheduleCoInfo> {
		private CoObject dataObj;
		private View currentRow;

		@Override
		public void init(Form form, int layoutID) {
			setContentView(layoutID);
			dataObj = (CoObject) ExtIntent.getExtraObj(getIntent());

			// The add button is hidden on the form before setForm and list setup run.
			if (!Globals.hasAddScheduleLimit())
				Ext.setGone(form, R.id.btnAdd);

			setForm(form);
			disablePage();
			setListView();
			setAdapter();

			queryData();
		}

		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// For 106 the resultCode is not checked; only the boolean DATA_KEY_0 extra decides.
			// The row's tag is cast to ScheduleCoInfo, so rows must carry their item as tag for
			// this to work.
			if (requestCode == 106) {
				if (data != null) {
					boolean isFinish = data.getBooleanExtra("DATA_KEY_0",
							false);
					if (isFinish && currentRow != null) {
						ScheduleCoInfo obj = (ScheduleCoInfo) currentRow
								.getTag();
						obj.Status = true;
						TextView subject = (TextView) Ext.find(currentRow,
								R.id.calendar_list_item_subject);
						subject.setTextColor(Color.BLACK);
						Ext.setGone(currentRow,
								R.id.calendar_list_item_btnFinish);
					}
				}
			} else if (requestCode == 100) {
				// Request code 100 reloads even on a cancelled return, unlike the other screens
				// here that wait for RESULT_OK.
				queryData();
			}
		}

		@Override
		public void actionClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.btnAdd:
				EntityBase data = null;
				// Only types 6 and 12 build a prefill object. For example, Type 12 gives a
				// LinkManInfo with the same TypeId and Name. Any other type leaves data null and
				// opens nothing.
				if (dataObj.Type == 6) {
					InterunitInfo obj = new InterunitInfo();
					obj.TypeId = dataObj.TypeId;
					obj.Name = dataObj.Name;
					data = obj;
				} else if (dataObj.Type == 12) {
					LinkManInfo obj = new LinkManInfo();
					obj.TypeId = dataObj.TypeId;
					obj.Name = dataObj.Name;
					data = obj;
				}
				if (data != null)
					AddSchcedule.startActivity(mThis, 100,
							data);
			}
		}

		@Override
		public void fetchData() {
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					return DataHelper.GetCoScheduleList(
							ExtNumber.toString(dataObj.Type), dataObj.TypeId);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					FetchResult<ScheduleCoInfo> mResult = Ext.checkResult(
							(FetchResult<ScheduleCoInfo>) resultObj, true);
					if (Ext.isNotNull(mResult))
						bindList(mResult);
				}
			});
		}

		@Override
		public void itemClick(View row, ScheduleCoInfo data) {
			// The row is remembered before the branch so a later 106 result can update it; routine
			// work opens no detail and only shows a toast.
			currentRow = row;
			if (!data.IsRoutineWork)
				ScheduleDetail.startActivity(mThis, 106,
						data.TypeId);
			else
				showToast("例行日程不能查看明细！");
		}

		@Override
		public View getRowView(final ScheduleCoInfo data, View rowView) {
			View view = getView(R.layout.co_schedule_item, data, null);

			final TextView subject = (TextView) Ext.find(view,
					R.id.calendar_list_item_subject);
			subject.setText(data.Subject);
			// Unfinished schedules are shown in red, and finished ones keep the layout colour.
			if (!data.Status)
				subject.setTextColor(Color.RED);

			Ext.setTextView(data.Content, view,
					R.id.calendar_list_item_content);
			Ext.setTextView(data.CreatorName, view,
					R.id.calendar_list_item_creator);
			Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), view,
					R.id.calendar_list_item_date);

			final Button btnFinish = (Button) Ext.find(view,
					R.id.calendar_list_item_btnFinish);
			// Only the creator of an unfinished schedule gets the finish button. Making it
			// non-focusable lets the list row still receive item clicks.
			if (getUserTypeId().equals(data.CreatorTypeID) && !data.Status) {
				btnFinish.setFocusable(false);
				btnFinish.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save(ServiceType.SaveScheduleComplete.toString(), data,
								new SaveAfter() {

									@Override
									public void excute(
											FetchResult<EmptyEntity> result) {
										// On success the item, subject colour and button are
										// updated in place without a reload; a failed or null
										// result changes nothing.
										if (Ext.isNotNull(result)
												&& result.IsSuccess) {
											data.Status = true;
											subject.setTextColor(Color.BLACK);
											btnFinish.setVisibility(View.GONE);
										}
									}
								});
					}
				});
			} else {
				btnFinish.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void setRowContent(ScheduleCoInfo data, View row) {

		}
	}
}
