/*
 * Drives five wheel views for picking a date and time: year 1990–2100, month, day, hour and
 * minute. The constructor looks the wheels up in a given layout. initDateTimePicker must then be
 * called once to fill them and select a start value, and getTime reads the choice back as a
 * "yyyy-MM-dd HH:mm" string. The day wheel is rebuilt whenever the year or month wheel changes, so
 * its length matches the chosen month.
 */
package com.view.wheel;

import android.view.View;

import com.lc.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年月日时分的滚轮选择(布局中的滚轮: year, month, day, hour, min)
 */
public class WheelMainHasTime {
	/**
	 * Both bounds are inclusive; a year wheel's index is the year minus START_YEAR, so 2024 sits
	 * at index 34.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * Set this before initDateTimePicker; while it stays 0 the computed text size is 0 and the
	 * wheels keep their own size.
	 */
	public int screenheight;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	public WheelMainHasTime(View view, boolean hasSelectTime) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * @param month 月份(0~11)
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Integer division runs first: a screen height of 1280 gives 12 * 3 = 36.
		int textSize = (screenheight / 100) * 3;
		wv_year.setAdapter(new ObjectWheelAdapter<String>(numbers(START_YEAR, END_YEAR)));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new ObjectWheelAdapter<String>(numbers(1, 12)));
		wv_month.setCurrentItem(month);
		// Must run after the year and month wheels are set, because setDays reads their current
		// items to size the day list.
		setDays();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setAdapter(new ObjectWheelAdapter<String>(numbers(0, 23)));
		wv_hours.setCurrentItem(h);
		wv_mins.setAdapter(new ObjectWheelAdapter<String>(numbers(0, 59)));
		wv_mins.setCurrentItem(m);

		// 年月改变时, 重新设置当月的天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		WheelView[] wheels = { wv_year, wv_month, wv_day, wv_hours, wv_mins };
		for (WheelView wheel : wheels) {
			if (textSize > 0) {
				wheel.TEXT_SIZE = textSize;
			}
		}
	}

	private void setDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wv_day.getCurrentItem();
		wv_day.setAdapter(new ObjectWheelAdapter<String>(numbers(1, days)));
		// Keeps the old day when it still exists, and otherwise clamps to the month's last day:
		// the 31st (index 30) moving to February 2023 (28 days) becomes index 27.
		wv_day.setCurrentItem(Math.min(current, days - 1));
	}

	private static ArrayList<String> numbers(int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i < 10 ? "0" + i : String.valueOf(i));
		}
		return list;
	}

	/** @return "yyyy-MM-dd HH:mm" */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// The year is rebuilt from the index, while the other parts are the adapters' zero-padded
		// strings, giving for example "2024-03-05 09:07".
		sb.append(START_YEAR + wv_year.getCurrentItem()).append("-")
				.append(wv_month.getAdapter().getItem(wv_month.getCurrentItem())).append("-")
				.append(wv_day.getAdapter().getItem(wv_day.getCurrentItem())).append(" ")
				.append(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem())).append(":")
				.append(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		return sb.toString();
	}
}
