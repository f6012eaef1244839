/*
 * Month tab of the schedule page: it fills a grid with one cell per day over whole weeks around
 * the chosen month. Year and month live on the owning SchedulePage, so switchDate steps them,
 * updates the title and refetches. The fetch spans from the Sunday before the 1st to the Saturday
 * after the last day, stores the per-day counts in dataSource, and installs a fresh adapter that
 * reads that list. Tapping a cell hands its date to the page's switchToDay, which moves to the day
 * view.
 */
package com.ixrefen.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.ScheduleMonthInfo;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 日程月视图
 * 
 */
@SuppressLint("DefaultLocale")
public class ScheduleMonth extends ScheduleBase {
	/**
	 * Compared against the server's Total, which arrives as text rather than a number.
	 */
	private final String ZERO = "0";

	/**
	 * Replaced on every successful fetch; the adapter and the cell click both read it by grid
	 * position.
	 */
	private List<ScheduleMonthInfo> dataSource;

	public ScheduleMonth(SchedulePage main) {
		this.main = main;
		setCellClick();
	}

	/**
	 * Installed once in the constructor; later fetches only swap the adapter, so the listener
	 * stays.
	 */
	private void setCellClick() {
		GridView list = main.findViewById(R.id.calendar_month_gridView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScheduleMonthInfo data = dataSource.get(position);
				Calendar cal = Calendar.getInstance();
				cal.setTime(DateHelper.toDate(data.DayDate));
				main.switchToDay(cal);
			}
		});
	}

	/**
	 * SchedulePage passes -1, 0 or 1. Stepping back from 0 wraps to 11 and decrements the year,
	 * stepping forward from 11 wraps to 0 and increments it, and 0 refreshes in place.
	 */
	@Override
	public void switchDate(int month) {
		if (main.mCurrentMonth + month < 0) {
			main.mCurrentMonth = 11;
			main.mCurrentYear--;
		} else if (main.mCurrentMonth + month > 11) {
			main.mCurrentMonth = 0;
			main.mCurrentYear++;
		} else {
			main.mCurrentMonth += month;
		}

		TextView title = (TextView) main.findViewById(R.id.calendar_title);
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so the title shows mCurrentMonth + 1; the year is left out
		// when it matches the current year, e.g. mCurrentMonth 2 in this year shows "3月".
		if (cal.get(Calendar.YEAR) == main.mCurrentYear) {
			title.setText(String.format("%2$s月", main.mCurrentYear,
					main.mCurrentMonth + 1));
		} else {
			title.setText(String.format("%1$s年%2$s月", main.mCurrentYear,
					main.mCurrentMonth + 1));
		}
		getData();
	}

	private void getData() {
		// Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, so the start moves back 3 days to
		// Sunday. If the last day is a Friday (6), the end moves 7 - 6 = 1 day on to Saturday, so
		// the range covers whole Sunday-to-Saturday weeks.
		Calendar beginDate = Calendar.getInstance();
		beginDate.set(main.mCurrentYear, main.mCurrentMonth, 1);
		int dayOfWeek = beginDate.get(Calendar.DAY_OF_WEEK);
		int addDay = dayOfWeek - 1;
		beginDate.add(Calendar.DATE, -addDay);
		final java.util.Date begin = beginDate.getTime();
		// Returns to the 1st so getActualMaximum reads this month's length rather than that of the
		// month the start date moved into.
		beginDate.add(Calendar.DATE, addDay);
		int maxDayOfMonth = beginDate.getActualMaximum(Calendar.DATE);
		beginDate.set(main.mCurrentYear, main.mCurrentMonth, maxDayOfMonth);
		dayOfWeek = beginDate.get(Calendar.DAY_OF_WEEK);
		addDay = 7 - dayOfWeek;
		beginDate.add(Calendar.DATE, addDay);
		final java.util.Date end = beginDate.getTime();
		main.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getMonthSchedule(main.mEmployee.typeId, main.mEmployee.name,
						DateHelper.toString(begin), DateHelper.toString(end));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<ScheduleMonthInfo> result = (FetchResult<ScheduleMonthInfo>) Ext
						.checkResult((FetchResult<?>) resultObj, true);
				// Only a non-null result replaces the data; otherwise the grid keeps its old
				// adapter.
				if (Ext.isNotNull(result)) {
					dataSource = new LinkedList<ScheduleMonthInfo>();
					dataSource.addAll(result.Entities);
					for (ScheduleMonthInfo obj : dataSource) {
						// Trims each DayDate to its first ten characters so it can be compared
						// with today's string and its day read from index 8.
						obj.DayDate = obj.DayDate.substring(0, 10);
					}
					GridView gridView = (GridView) main
							.findViewById(R.id.calendar_month_gridView);
					gridView.setAdapter(new CalendarMonthAdapter());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private class CalendarMonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Relies on dataSource being set, which holds because the adapter is created only
			// after dataSource is assigned.
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell stores its original background in the root's tag, so a reused cell that
			// was highlighted as today can be restored.
			if (convertView == null) {
				convertView = main.inflate(R.layout.schcedule_month_item);
				View itemRoot = convertView.findViewById(R.id.calendar_month_item_root);
				itemRoot.setTag(itemRoot.getBackground());
			}
			TextView date = convertView
					.findViewById(R.id.calendar_month_item_date);
			TextView notFinish = convertView
					.findViewById(R.id.calendar_month_item_notFinish);
			TextView total = convertView
					.findViewById(R.id.calendar_month_item_total);
			ScheduleMonthInfo data = dataSource.get(position);
			LinearLayout root = convertView
					.findViewById(R.id.calendar_month_item_root);
			// Today's cell gets the focus color; every other cell gets its stored background back.
			if (DateHelper.equals(data.DayDate, DateHelper.toString(Calendar
					.getInstance().getTime()))) {
				root.setBackgroundColor(main.getResources().getColor(
						R.color.focus));
			} else {
				root.setBackgroundDrawable((Drawable) root.getTag());
			}
			// After the ten-character trim this is the last two characters.
			date.setText(data.DayDate.substring(8));
			// Counts arrive as strings. A "0" total hides the separator and clears both counts.
			View sep = convertView.findViewById(R.id.calendar_month_item_sep);
			if (data.Total.equals(ZERO)) {

				sep.setVisibility(View.GONE);
				notFinish.setText("");
				total.setText("");
			} else {
				sep.setVisibility(View.VISIBLE);
				notFinish.setText(data.NotFinish);
				total.setText(data.Total);
			}
			return convertView;
		}
	}

}
