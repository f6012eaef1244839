/*
 * Shows a paged list of schedule entries for one day of the host page's current date and employee.
 * switchDate moves that date and reloads from page 1. A pull at the header reloads the first page,
 * and a pull at the footer fetches the next page of 5 while fewer than the total have been loaded.
 * ScheduleHelper builds each row and reaches the list layout, current row, finish handler and form
 * through the ScheduleCreator methods. After a finish request the handler updates whichever row is
 * held as the current row.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ScheduleDay extends ScheduleBase implements ScheduleCreator,
		RadRefreshLayout.OnHeaderRefreshListener,
		RadRefreshLayout.OnFooterRefreshListener {
	private RadRefreshLayout refreshView;
	private LinearLayout list;
	/**
	 * One-based number of the page requested next.
	 */
	private int pageIndex = 1;
	/**
	 * Total entry count reported with the first page, used to decide whether more pages exist.
	 */
	private int totalCount;
	private List<ScheduleInfo> dataSource;
	private ScheduleHelper.CacheRowView rowView;
	private ScheduleHelper helper;

	public ScheduleDay(SchedulePage main) {
		this.main = main;
		setRefreshView();
		helper = new ScheduleHelper(this);
	}

	@Override
	public void switchDate(int day) {
		// Shifts the shared date on the host page; day may be negative, so -1 moves back one day.
		main.mCurrentDate.add(Calendar.DATE, day);
		Ext.setTextView(DateHelper.toCrmDateShortString(main.mCurrentDate
				.getTime()), main, R.id.calendar_title);
		bindData(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 106, a true DATA_KEY_0 extra marks the current row done: black subject and
		// hidden finish button. data must not be null.
		if (requestCode == 106) {
			boolean isFinish = data.getBooleanExtra("DATA_KEY_0",
					false);
			if (isFinish && rowView != null) {
				rowView.view.subject.setTextColor(Color.BLACK);
				rowView.view.btnFinish.setVisibility(View.GONE);
			}
		}
	}

	private void setRefreshView() {
		refreshView = (RadRefreshLayout) main.findViewById(R.id.calendar_day);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		list = (LinearLayout) main.findViewById(R.id.calendar_day_list);
	}

	private void bindData(Boolean isFirst) {
		// Records whether this load starts over; after() reads it to reset the list and the total.
		isPaging = isFirst;
		if (isPaging) {
			pageIndex = 1;
			totalCount = 0;
			getData();
		} else if (dataSource != null && dataSource.size() < totalCount) {
			pageIndex++;
			getData();
		}
	}

	private void getData() {
		main.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getScheduleList(
						main.mEmployee.typeId,
						main.mEmployee.name,
						DateHelper.toString(main.mCurrentDate.getTime()),
						pageIndex, 5);
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<ScheduleInfo> result = Ext.checkResult(
						(FetchResult<ScheduleInfo>) resultObj, true);
				if (Ext.isNotNull(result)) {
					if (isPaging) {
						// The first out parameter carries the total count and is parsed as an int.
						totalCount = Integer.parseInt(result.OutParams.get(0).Value
								.toString());
						dataSource = new LinkedList<ScheduleInfo>();
						list.removeAllViews();
					}
					// New entries are appended to both the data list and the layout, so pages
					// accumulate in order.
					dataSource.addAll(result.Entities);
					for (ScheduleInfo data : result.Entities) {
						createRow(data);
					}
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(RadRefreshLayout view) {
		bindData(true);
		// The refresh indicator is closed as soon as bindData returns.
		refreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(RadRefreshLayout view) {
		bindData(false);
		refreshView.onFooterRefreshComplete();
	}

	private void createRow(ScheduleInfo data) {
		helper.createListRow(data);
	}

	/**
	 * Receives a FetchResult in msg.obj: null shows a timeout toast, failure shows its message,
	 * and success marks the row held in rowView as done. rowView must therefore refer to that row
	 * by the time the message arrives.
	 */
	private Handler msgSetFinishHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			main.dismissProgress();
			FetchResult<EmptyEntity> result = (FetchResult<EmptyEntity>) msg.obj;
			if (result != null) {
				if (result.IsSuccess) {
					rowView.view.btnFinish.setVisibility(View.GONE);
					helper.setTitleColor(rowView.view, Color.BLACK);
				} else {
					main.showToast(result.Msg);
				}
			} else {
				main.showToast("访问超时！");
			}
		}
	};

	@Override
	public ScheduleHelper.CacheRowView getCurrentRowView() {
		return rowView;
	}

	@Override
	public void setCurrentRowView(ScheduleHelper.CacheRowView rowView) {
		this.rowView = rowView;
	}

	@Override
	public LinearLayout getListLayout() {
		return list;
	}

	@Override
	public Handler getFinishHandler() {
		return msgSetFinishHandler;
	}

	@Override
	public Form getCurrentForm() {
		return main;
	}
}
