/*
 * Shows one week of schedule entries as seven day rows, each grouping that day's entries by
 * creator type. switchDate passes its argument to main's current week, rewrites the title from the
 * week's begin and end dates, and reloads. getData fetches the entries for that date range in the
 * background, ConvertData spreads them over seven CalendarData days, and the rows are rebuilt from
 * scratch. Tapping an entry opens ScheduleDetail with request code 105 and remembers the tapped
 * TextView in cacheRowTitle, so onActivityResult can turn it black when the detail reports it
 * finished. A header pull reloads after one second; a footer pull only dismisses its indicator.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.WigetHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domain.CalendarData;
import com.ixrefen.domain.ScheduleInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ScheduleWeek extends ScheduleBase implements RadRefreshLayout.OnHeaderRefreshListener, RadRefreshLayout.OnFooterRefreshListener {
	public ScheduleWeek(SchedulePage main) {
		// main must be assigned first because setRefreshView looks up its views through
		// main.findViewById.
		this.main = main;
		setRefreshView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 105 is the request code viewCalendarClick passes to startActivityForResult, so only
		// returns from ScheduleDetail reach this branch.
		if (resultCode == Activity.RESULT_OK && requestCode == 105) {
			// A true DATA_KEY_0 flag recolours the entry tapped last, held in cacheRowTitle, to
			// black.
			boolean isFinish = data.getBooleanExtra("DATA_KEY_0", false);
			if (isFinish)
				this.cacheRowTitle.setTextColor(Color.BLACK);
		}
	}

	private RadRefreshLayout refreshView;
	private LinearLayout list;

	private void setRefreshView() {
		refreshView = (RadRefreshLayout) main.findViewById(R.id.calendar_week);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		list = (LinearLayout) main.findViewById(R.id.calendar_week_list);
	}

	@Override
	public void switchDate(int addWeek) {
		main.mCurrentWeek.addWeek(addWeek);
		TextView title = (TextView) main.findViewById(R.id.calendar_title);
		// The title reads "begin-end", built from BeginDate and EndDate after addWeek has updated
		// them.
		title.setText(DateHelper.toShortString(main.mCurrentWeek.BeginDate.getTime()) + "-" + DateHelper.toShortString(main.mCurrentWeek.EndDate.getTime()));
		getData(true);
	}

	private List<CalendarData> dataSource;

	/**
	 * Builds one day row: weekday label, formatted date, and one group per creator type when the
	 * day has entries. A day with no entries keeps an empty inner list.
	 */
	private View createRow(CalendarData data) {
		View row = main.inflate(R.layout.schcedule_week_item);

		TextView weekText = (TextView) row.findViewById(R.id.calendar_week_item_weekText);
		TextView date = (TextView) row.findViewById(R.id.calendar_week_item_date);
		LinearLayout listCalendar = (LinearLayout) row.findViewById(R.id.calendar_week_item_listCalendar);

		weekText.setText(data.DayOfWeek);
		date.setText(DateHelper.toString(DateHelper.toDate(data.Date)));

		listCalendar.removeAllViews();

		if (Ext.isNotNullOrEmpty(data.Calendars))
			createCalendar(data, listCalendar);

		return row;
	}

	/**
	 * Tracks which CreatorTypeID values have already been seen, so each creator type gets one
	 * group row, in first-seen order. For example, entries with types A, B, A give group A with
	 * two entries and group B with one.
	 */
	private void createCalendar(CalendarData data, LinearLayout listCalendar) {
		List<String> list = new LinkedList<String>();
		for (ScheduleInfo obj : data.Calendars) {
			if (!list.contains(obj.CreatorTypeID)) {
				list.add(obj.CreatorTypeID);
				createGroupRow(data, listCalendar, obj);
			}
		}
	}

	private void createGroupRow(CalendarData data, LinearLayout listCalendar, ScheduleInfo obj) {
		View detailRow = main.inflate(R.layout.schcedule_week_item_detail);
		listCalendar.addView(detailRow);

		// The group icon comes from the first entry of that creator type; without a HeadPicture
		// the icon view keeps its layout default.
		if (Ext.isNotNullOrEmpty(obj.HeadPicture)) {
			ImageView icon = (ImageView) Ext.find(detailRow, R.id.calendar_week_item_detail_icon);
			Globals.loadIcon(icon, obj.HeadPicture);
		}

		LinearLayout detailList = (LinearLayout) Ext.find(detailRow, R.id.calendar_week_item_detail_listCalendar);

		// Scans the whole day again and adds every entry of this creator type. Index 0 means no
		// number prefix is added to the subject.
		for (ScheduleInfo temp : data.Calendars) {
			if (temp.CreatorTypeID.equals(obj.CreatorTypeID))
				detailList.addView(createLinkSubject(temp, 0, viewCalendarClick, main));
		}
	}

	private void getData(Boolean isFirst) {
		main.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getWeekSchedule(main.mEmployee.typeId, main.mEmployee.name, DateHelper.toString(main.mCurrentWeek.BeginDate.getTime()), DateHelper
						.toString(main.mCurrentWeek.EndDate.getTime()));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<ScheduleInfo> result = Ext.checkResult((FetchResult<ScheduleInfo>) resultObj, true);
				if (Ext.isNotNull(result)) {
					// A fresh list is created on every successful load. list.removeAllViews then
					// drops the previous rows, so a reload shows no duplicate days.
					dataSource = new LinkedList<CalendarData>();
					ConvertData(result.Entities);
					list.removeAllViews();
					for (CalendarData obj : dataSource) {
						list.addView(createRow(obj));
					}
				}

			}
		});
	}

	private void ConvertData(List<ScheduleInfo> source) {
		dataSource.clear();
		Calendar date = Calendar.getInstance();
		date.setTime(main.mCurrentWeek.BeginDate.getTime());
		// The day name comes from the counter i (1 to 7), while date moves forward one calendar
		// day per pass starting at BeginDate. This always produces exactly seven days.
		for (int i = 1; i <= 7; i++) {
			CalendarData obj = new CalendarData();
			obj.Date = DateHelper.toString(date.getTime());
			obj.DayOfWeek = DateHelper.getWeekName(i);

			obj.Calendars = new LinkedList<ScheduleInfo>();
			tryAddCalendar(source, date, obj);

			dataSource.add(obj);
			date.add(Calendar.DATE, 1);
		}
	}

	private void tryAddCalendar(List<ScheduleInfo> source, Calendar date, CalendarData obj) {
		if (Ext.isNotNullOrEmpty(source)) {
			for (ScheduleInfo info : source) {
				Date dateBegin = DateHelper.toDate(info.BeginDate);
				Date dateEnd = DateHelper.toDate(info.EndDate);
				Date currDate = date.getTime();
				// The range check is inclusive at both ends and compares DateHelper.toInteger
				// values, not raw Dates. An entry running over three days therefore appears in
				// each of those three day rows.
				if (DateHelper.toInteger(dateBegin) <= DateHelper.toInteger(currDate) && DateHelper.toInteger(currDate) <= DateHelper.toInteger(dateEnd))
					obj.Calendars.add(info);
			}
		}
	}

	@Override
	public void onHeaderRefresh(RadRefreshLayout view) {
		refreshView.postDelayed(new Runnable() {
			public void run() {
				// The header indicator is dismissed right after getData is called, while the fetch
				// runs asynchronously.
				getData(true);
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(RadRefreshLayout view) {
		this.refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	private View.OnClickListener viewCalendarClick = new View.OnClickListener() {
		public void onClick(View view) {
			ScheduleInfo data = (ScheduleInfo) view.getTag();
			if (Ext.isNotNull(data)) {
				Intent intent = new Intent(main, ScheduleDetail.class);
				intent.putExtra("DATA_KEY_0", data.TypeId);
				// The tapped view is stored before the detail screen starts, so onActivityResult
				// knows which title to recolour.
				cacheRowTitle = (TextView) view;
				main.startActivityForResult(intent, 105);
			}
		}
	};

	private TextView cacheRowTitle;

	/**
	 * An index above 0 adds a prefix: index 2 with subject "X" gives "2、X". Status 0 is drawn in
	 * tomato and any other status in the link colour. The tag holds the ScheduleInfo, which
	 * viewCalendarClick reads back.
	 */
	public static TextView createLinkSubject(ScheduleInfo obj, int index, View.OnClickListener click, Activity context) {
		TextView subject = createTextView((index > 0 ? String.valueOf(index) + "、" : "") + obj.Subject, context);
		if (obj.Status == 0)
			subject.setTextColor(context.getResources().getColor(R.color.tomato));
		else
			subject.setTextColor(context.getResources().getColor(R.color.link));

		subject.setBackgroundResource(R.drawable.xml_row_bg);
		subject.setTag(obj);
		if (click != null)
			subject.setOnClickListener(click);

		return subject;
	}

	/**
	 * Builds a 12-size TextView; a null or empty name leaves the text unset.
	 */
	private static TextView createTextView(String name, Activity context) {
		TextView view = new TextView(context);
		view.setTextSize(12);
		view.setLayoutParams(WigetHelper.createLinearLayoutParams(1));
		if (Ext.isNotNullOrEmpty(name))
			view.setText(name);
		return view;
	}
}
