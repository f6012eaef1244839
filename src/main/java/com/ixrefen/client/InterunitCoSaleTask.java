/*
 * Lists the sales follow-up tasks tied to one business partner, which arrives as the intent
 * argument, and gives rows that need checking an audit shortcut. initForm hands setup to a
 * Builder. The Builder prepares the list, reads the partner and then queries, and the fetch is
 * bound to the list in its after callback. Adding a task and opening a row both start other
 * screens with request code 100, and any RESULT_OK return reloads the list.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.SaleTaskInfo;

public class InterunitCoSaleTask extends Form {
	private Builder builder;

	/**
	 * The partner passed here becomes the intent argument that Builder.init reads back into
	 * coInterunit.
	 */
	public static void startActivity(Activity context, int requestCode,
			InterunitInfo data) {
		ExtIntent.startActivity(context, InterunitCoSaleTask.class,
				requestCode, data);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		builder = new Builder();
		builder.init(this, R.layout.interunit_sale_task);
	}

	private class Builder extends Module<SaleTaskInfo> {
		InterunitInfo coInterunit;

		@Override
		public void init(Form form, int layoutID) {
			setContentView(layoutID);
			setForm(form);
			disablePage();
			setListView();
			setAdapter();

			// Assigned after the list and adapter are set up but before queryData, because
			// fetchData reads its TypeId.
			coInterunit = (InterunitInfo) ExtIntent
					.getExtraObj(getIntent());
			queryData();
		}

		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (resultCode == Activity.RESULT_OK)
				queryData();
		}

		@Override
		public void actionClick(View v) {
			AddSalesTask.startActivity(mThis, 100,
					coInterunit);
		}

		@Override
		public void fetchData() {
			asyncData(new AsyncData() {

				@Override
				public Object fetch() {
					// Type code 6 is the value InterunitDetail gives CoObject.Type for a partner,
					// so tasks are requested for this partner's TypeId as a partner object.
					return DataHelper.GetCoSalesTaskList(
							ExtNumber.toString(6),
							coInterunit.TypeId);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					FetchResult<SaleTaskInfo> mResult = Ext.checkResult(
							(FetchResult<SaleTaskInfo>) resultObj, true);
					// A null checked result skips binding and leaves the previous rows on screen.
					if (Ext.isNotNull(mResult))
						bindList(mResult);
				}
			});
		}

		@Override
		public void itemClick(View row, SaleTaskInfo data) {
			SaleTaskDetailForm.startActivity(mThis, 100, data);
		}

		@Override
		public View getRowView(final SaleTaskInfo salesTask, View row) {
			// Each row is built new from the layout, and the recycled row argument is not used.
			View listItem = getView(R.layout.salestask_list_item, salesTask,
					null);
			Ext.setTextView(salesTask.Subject, listItem, R.id.subject);
			Ext.setTextView(salesTask.InterunitName, listItem,
					R.id.interunitName);
			Ext.setTextView(salesTask.StyleName, listItem, R.id.styleName);
			Ext.setTextView(salesTask.StatusName, listItem, R.id.statusName);
			Ext.setTextView(salesTask.Classification1Name, listItem,
					R.id.classification1Name);

			// The plan end date is written only when present; otherwise the createDate view keeps
			// its layout text.
			if (Ext.isNotNullOrEmpty(salesTask.PlanEndTime)) {
				Ext.setTextView(DateHelper.toDateString(salesTask.PlanEndTime),
						listItem, R.id.createDate);
			}

			// The audit button is wired up only when the user may check or sign and a check record
			// exists. For example, AllowSign true with CheckRecordID 0 adds no listener and leaves
			// the button as the layout sets it.
			if ((salesTask.AllowCheck || salesTask.AllowSign)
					&& salesTask.CheckRecordID > 0) {
				View btn = Ext.setOnClick(listItem, R.id.btnAudit,
						new View.OnClickListener() {
							public void onClick(View v) {
								Globals.showAuditDetail(mThis,
										Integer.toString(salesTask.CheckRecordID),
										40);
							}
						});
				btn.setTag(salesTask);
				btn.setVisibility(View.VISIBLE);
			}

			return listItem;
		}

		@Override
		public void setRowContent(SaleTaskInfo data, View row) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded, and the Builder reloads on RESULT_OK regardless of request
		// code.
		builder.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void actionClick(View v) {
		builder.actionClick(v);
	}

}
