/*
 * Year/month/day picker built on three WheelViews from a given layout. initDateTimePicker fills
 * the wheels with labelled numbers and selects the given date. A listener on the year and month
 * wheels rebuilds the day wheel to the right number of days. getTime reads the wheels back as
 * yyyy-MM-dd. Set screenheight before initDateTimePicker, because the text size is derived from
 * it.
 */
package com.view.wheel;

import android.view.View;

import com.lc.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年月日选择器, 用select_area_layout中的三个滚轮分别作年、月、日
 */
public class WheelMain {

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/**
	 * Screen height in pixels, assigned by the caller; left at 0, the wheel text size is 0.
	 */
	public int screenheight;
	/**
	 * Year wheel spans 1990 to 2100, 111 entries; wheel index = year - START_YEAR.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * 初始化日期选择器, month从0开始
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.property_payment_address_info_region_wheel_1);
		wv_month = (WheelView) view.findViewById(R.id.property_payment_address_info_region_wheel_2);
		wv_day = (WheelView) view.findViewById(R.id.property_payment_address_info_region_wheel_3);

		wv_year.setAdapter(new ObjectWheelAdapter<String>(numbers(START_YEAR, END_YEAR, "年")));
		// For example, year 2015 selects index 25.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new ObjectWheelAdapter<String>(numbers(1, 12, "月")));
		wv_month.setCurrentItem(month);
		wv_day.setAdapter(new ObjectWheelAdapter<String>(numbers(1, getDays(year, month), "日")));
		wv_day.setCurrentItem(day - 1);

		// 年、月变化时, 重新计算当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = getDays(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new ObjectWheelAdapter<String>(numbers(1, days, "日")));
				// If the selected day is past the new month's end, it is clamped; for example, the
				// 31st becomes the 28th when moving to February 2023.
				if (wv_day.getCurrentItem() > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		// Integer division runs first: a screenheight of 1920 gives 19 * 3 = 57.
		int textSize = screenheight / 100 * 3;
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		wv_year.setVisibleItems(3);
		wv_month.setVisibleItems(3);
		wv_day.setVisibleItems(3);
	}

	/**
	 * 返回所选日期, 格式yyyy-MM-dd
	 */
	public String getTime() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem() + 1;
		int day = wv_day.getCurrentItem() + 1;
		// Month and day are zero-padded; for example, indices 2 and 4 in 2015 give "2015-03-05".
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-"
				+ (day < 10 ? "0" + day : "" + day);
	}

	private int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are zero-based, like the month wheel; clear() drops the time fields, so
		// (2024, 1) reads February and gives 29.
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static ArrayList<String> numbers(int from, int to, String label) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i + label);
		}
		return list;
	}
}
