package com.ixrefen.common.time;

import android.view.View;

import com.ixrefen.common.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器: drives the year, month, day, hour and minute wheels of R.layout.timepicker.
 * DateOption.Date shows the date wheels, Time the hour and minute wheels, DateTime all five.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private final DateOption option;
	private final WheelView wv_year;
	private final WheelView wv_month;
	private final WheelView wv_day;
	private final WheelView wv_hours;
	private final WheelView wv_mins;

	/**
	 * Screen height in pixels, set by the caller before initDateTimePicker; the text size follows
	 * it.
	 */
	public int screenheight;

	public WheelMain(View view, DateOption option) {
		this.option = option;
		wv_year = (WheelView) view.findViewById(R.id.timepicker_year);
		wv_month = (WheelView) view.findViewById(R.id.timepicker_month);
		wv_day = (WheelView) view.findViewById(R.id.timepicker_day);
		wv_hours = (WheelView) view.findViewById(R.id.timepicker_hour);
		wv_mins = (WheelView) view.findViewById(R.id.timepicker_min);
	}

	/**
	 * Shows the wheels for the option and selects the date; month is zero-based. The hour and
	 * minute wheels start at the current time.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		boolean showDate = option != DateOption.Time;
		boolean showTime = option != DateOption.Date;
		wv_year.setVisibility(showDate ? View.VISIBLE : View.GONE);
		wv_month.setVisibility(showDate ? View.VISIBLE : View.GONE);
		wv_day.setVisibility(showDate ? View.VISIBLE : View.GONE);
		wv_hours.setVisibility(showTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(showTime ? View.VISIBLE : View.GONE);

		setUp(wv_year, new NumericAdapter(START_YEAR, END_YEAR, "%d"), false, "年", year - START_YEAR);
		setUp(wv_month, new NumericAdapter(1, 12, "%02d"), true, "月", month);
		setUp(wv_day, new NumericAdapter(1, getDaysOfMonth(), "%02d"), true, "日", day - 1);
		Calendar now = Calendar.getInstance();
		setUp(wv_hours, new NumericAdapter(0, 23, "%02d"), true, "时", now.get(Calendar.HOUR_OF_DAY));
		setUp(wv_mins, new NumericAdapter(0, 59, "%02d"), true, "分", now.get(Calendar.MINUTE));

		// The day wheel follows the month's length, e.g. 31 turns to 29 for February 2024.
		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_day.setAdapter(new NumericAdapter(1, getDaysOfMonth(), "%02d"));
			}
		};
		wv_year.addChangingListener(monthChanged);
		wv_month.addChangingListener(monthChanged);
	}

	/**
	 * The choice as text: "yyyy-MM-dd" for Date, "HH:mm" for Time, "yyyy-MM-dd HH:mm" for
	 * DateTime.
	 */
	public String getTime() {
		String date = String.format(Locale.US, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		String time = String.format(Locale.US, "%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		if (option == DateOption.Time) {
			return time;
		}
		if (option == DateOption.DateTime) {
			return date + " " + time;
		}
		return date;
	}

	private void setUp(WheelView wheel, WheelAdapter adapter, boolean cyclic, String label, int current) {
		if (screenheight > 0) {
			wheel.setTextSize(screenheight / 100 * 3);
		}
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
	}

	private int getDaysOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Numbers from min to max, formatted with the pattern. */
	private static class NumericAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (index >= 0 && index < getItemsCount()) ? String.format(Locale.US, format, min + index) : null;
		}

		@Override
		public int getMaximumLength() {
			return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		}
	}
}
