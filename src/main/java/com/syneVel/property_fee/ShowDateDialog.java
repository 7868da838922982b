/*
 * DatePickerDialog that picks only a year and a month: the day spinner is hidden, and the title
 * tracks the selected year and month.
 */
package com.syneVel.property_fee;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 只选择年月的日期对话框(隐藏"日")
 */
public class ShowDateDialog extends DatePickerDialog {

	public ShowDateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
		// The day is fixed at 1 because only the year and month are picked.
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, 1);
		// Month is zero-based, so monthOfYear 0 in 2015 gives the title "2015年1月".
		setTitle(year + "年" + (monthOfYear + 1) + "月");
		// 隐藏日的选择
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View dayView = getDatePicker().findViewById(dayId);
		// If the platform picker has no view with the "day" id, the lookup finds nothing and the
		// day column stays visible.
		if (dayView != null) {
			dayView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(year + "年" + (month + 1) + "月");
	}
}
