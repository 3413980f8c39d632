/*
 * Formats and parses dates with a pattern, and attaches a date picker dialog to an EditText.
 * Widget's click listeners open showDialog, which starts the picker at the field's current
 * yyyy-MM-dd text and writes the chosen date back in the same format.
 */
package com.calberen.baselibrary.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 日期选择框填入输入框的格式
	 */
	private static final String WIDGET_FORMAT = "yyyy-MM-dd";

	/**
	 * 按 format 格式化日期
	 */
	public static String getDateToString(Date date, String format) {
		// A new SimpleDateFormat is made on each call, since that class cannot be shared safely
		// between threads.
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 按 format 解析日期, 解析不了返回null
	 */
	public static Date getStringToDate(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 日期选择框: 点击后弹出, 选定的日期(yyyy-MM-dd)填入给定的输入框
	 */
	public class Widget {
		private Context context;

		/**
		 * Widget is an inner class, so it is created from a DateUtil instance, e.g. new
		 * DateUtil().new Widget(context).
		 */
		public Widget(Context context) {
			this.context = context;
		}

		/**
		 * 点击输入框弹出日期选择框; 输入框不能手动输入
		 */
		public void setEditTextForAlertTimer(final EditText editText) {
			setEditTextForAlertTimer(editText, editText);
		}

		/**
		 * 点击 view 弹出日期选择框, 选定的日期填入 editText
		 */
		public void setEditTextForAlertTimer(View view, final EditText editText) {
			// Not focusable, so a tap raises a click instead of opening the keyboard.
			editText.setFocusable(false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(editText);
				}
			});
			// When view is a separate control, tapping the field itself opens the picker too.
			if (view != editText) {
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(editText);
					}
				});
			}
		}

		/**
		 * 以输入框中已有的日期(没有则今天)为初始值弹出日期选择框
		 */
		private void showDialog(final EditText editText) {
			Calendar calendar = Calendar.getInstance();
			String text = editText.getText().toString();
			if (text.length() > 0) {
				// Text that does not parse leaves the picker at today.
				Date date = getStringToDate(text, WIDGET_FORMAT);
				if (date != null) {
					calendar.setTime(date);
				}
			}
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar selected = Calendar.getInstance();
					// clear drops the current time of day, so only the picked date remains;
					// monthOfYear is 0-based, the same as Calendar.MONTH.
					selected.clear();
					selected.set(year, monthOfYear, dayOfMonth);
					editText.setText(getDateToString(selected.getTime(), WIDGET_FORMAT));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
