/*
 * Shows the score history for one KPI, grouped by item. startActivity packs the creator id, task
 * type, KPI id and target date into the intent, and initForm reads them back to fetch the log
 * asynchronously. The fetched entries become the data source. One block per item then lists every
 * entry for that item with its score, scorer, optional remark and date.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.KpiLog;

public class KpiScoreLog extends FormBase<KpiLog> {
	private LinearLayout scoreList;

	/**
	 * getData reads these extras back by the same keys, so keys and argument meaning must stay in
	 * step.
	 */
	public static void startActivity(Activity context, String taskCreatorTypeID, String taskType, String kpiTypeId, String targetDate) {
		Intent intent = new Intent(context, KpiScoreLog.class);
		intent.putExtra("DATA_KEY_0", taskCreatorTypeID);
		intent.putExtra("DATA_KEY_1", taskType);
		intent.putExtra("DATA_KEY_2", kpiTypeId);
		intent.putExtra("DATA_KEY_3", targetDate);
		context.startActivity(intent);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.kpi_score_log);
		scoreList = (LinearLayout) findViewById(R.id.goal_score_log_list);
		getData();
	}

	private void getData() {
		final String taskCreatorTypeID = getIntent().getStringExtra("DATA_KEY_0");
		final String taskType = getIntent().getStringExtra("DATA_KEY_1");
		final String kpiTypeId = getIntent().getStringExtra("DATA_KEY_2");
		final String targetDate = getIntent().getStringExtra("DATA_KEY_3");
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetScoreLog(taskCreatorTypeID, taskType, kpiTypeId, targetDate);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object result) {
				FetchResult<KpiLog> result2 = Ext.checkResult((FetchResult<KpiLog>) result, true);
				if (Ext.isNotNull(result2)) {
					// Set before rows are built, since setSameItems reads the list back through
					// getDataSource.
					setDataSource(result2.Entities);

					String temp = null;
					for (KpiLog data : result2.Entities) {
						if (Ext.isNotNullOrEmpty(data.ItemTypeId)) {
							// A block is added only when the id differs from the previous entry's,
							// so entries for one item are expected to be consecutive; for example,
							// ids A, A, B give block A with two rows and block B with one.
							if (!data.ItemTypeId.equals(temp)) {
								CreateRow(data);
							}

							temp = data.ItemTypeId;
						} else {
							showToast("空数据！");
						}
					}
				}

			}
		});
	}

	private void CreateRow(KpiLog data) {
		View rowView = inflate(R.layout.kpi_score_log_item);
		scoreList.addView(rowView);
		Ext.setTextView(data.ItemName, rowView, R.id.goal_score_log_item_name);
		LinearLayout sameList = (LinearLayout) rowView.findViewById(R.id.goal_score_log_item_listDetail);
		setSameItems(sameList, data.ItemTypeId);

	}

	private void setSameItems(LinearLayout sameList, String itemId) {
		// Scans the whole data source, so each block lists every entry with that id in list order.
		for (KpiLog data : getDataSource()) {
			boolean isSameItem = Ext.isNotNullOrEmpty(data.ItemTypeId) && data.ItemTypeId.equals(itemId);
			if (isSameItem) {
				View rowView = inflate(R.layout.kpi_score_log_item_row);
				sameList.addView(rowView);
				// The score is shown through an edit field.
				Ext.setEditText(Double.toString(data.Score), rowView, R.id.goal_score_log_item_row_score);
				Ext.setTextView(data.ScoreManName, rowView, R.id.goal_score_log_item_row_scoreMan);
				if (Ext.isNotNullOrEmpty(data.Remark)) {
					Ext.setTextView(data.Remark, rowView, R.id.goal_score_log_item_row_remark);
				} else {
					Ext.setGone(rowView, R.id.goal_score_log_item_row_remark);
				}
				Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), rowView, R.id.goal_score_log_item_row_scoreDate);
			}
		}
	}

}
