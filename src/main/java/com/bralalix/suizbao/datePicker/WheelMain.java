/*
 * Drives up to five NumberPicker wheels for choosing a date and time. An initDateTimePicker call
 * must come before any getter, because it sets each wheel's range and value and stores the same
 * values as fallbacks for wheels the layout lacks. The year and month wheels share one listener
 * that resizes the day wheel. The getters read each wheel, or its fallback, and format the result
 * as a string.
 */
package com.bralalix.suizbao.datePicker;

import android.view.View;
import android.widget.NumberPicker;

import com.bralalix.suizbao.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 年、月、日、时、分的滚轮选择器。滚轮是 view 里 id 为 year、month、day、hour、min 的
 * NumberPicker，布局里没有的滚轮跳过，取值时用初始化时给的值。
 */
public class WheelMain {
	/**
	 * Inclusive bounds of the year wheel.
	 */
	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	public int screenheight;
	private boolean hasTime;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	private NumberPicker wv_hour;
	private NumberPicker wv_min;
	// 初始化时的值，月份从 1 开始
	private int year, month, day, hour, min;

	/**
	 * @param view 放滚轮的容器
	 * @param hasTime 为 false 时不显示时、分滚轮
	 */
	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hour = (NumberPicker) view.findViewById(R.id.hour);
		wv_min = (NumberPicker) view.findViewById(R.id.min);
	}

	/**
	 * 只初始化年、月、日
	 * 
	 * @param month 从 0 开始，和 Calendar.MONTH 一样
	 */
	public void initDateTimePicker(int year, int month, int day) {
		this.year = year;
		// Stored 1-based to match the month wheel, which shows 1 to 12; Calendar.MARCH, which is
		// 2, is shown as 3.
		this.month = month + 1;
		this.day = day;
		setWheel(wv_year, START_YEAR, END_YEAR, year);
		setWheel(wv_month, 1, 12, month + 1);
		// The day range comes from the starting month: year 2024 with month 1, which is February,
		// gives 1 to 29.
		setWheel(wv_day, 1, getDaysOfMonth(year, month + 1), day);
		// 年、月变了，日的范围跟着变
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (wv_day != null) {
					// Year and month are read from the wheels at change time, so either wheel
					// triggers a recount; moving from January to February in 2023 sets the maximum
					// to 28, and NumberPicker pulls a higher selected day down to it.
					wv_day.setMaxValue(getDaysOfMonth(getYear(), getMonth()));
				}
			}
		};
		if (wv_year != null) {
			wv_year.setOnValueChangedListener(listener);
		}
		if (wv_month != null) {
			wv_month.setOnValueChangedListener(listener);
		}
		// Hidden wheels still exist, so the getters keep reading their values, not the fallbacks.
		if (!hasTime) {
			if (wv_hour != null) {
				wv_hour.setVisibility(View.GONE);
			}
			if (wv_min != null) {
				wv_min.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化年、月、日、时、分
	 * 
	 * @param month 从 0 开始，和 Calendar.MONTH 一样
	 * @param h 0 到 23
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// The date part runs first, so its listener and hiding are already in place; the hour and
		// minute wheels are then set even if hasTime hid them.
		initDateTimePicker(year, month, day);
		this.hour = h;
		this.min = m;
		setWheel(wv_hour, 0, 23, h);
		setWheel(wv_min, 0, 59, m);
	}

	/**
	 * @return 选中的时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getTime() {
		// Each part falls back to its stored value when its wheel is absent, and seconds are
		// always 00; 2024, month 3, day 9, 8:05 gives 2024-03-09 08:05:00.
		return getYear() + "-" + twoDigits(getMonth()) + "-"
				+ twoDigits(value(wv_day, day)) + " "
				+ twoDigits(value(wv_hour, hour)) + ":"
				+ twoDigits(value(wv_min, min)) + ":00";
	}

	/**
	 * @return 现在的时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getEndTime() {
		// Ignores the wheels and formats the device clock in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * @return 选中的时、分，四位数字 HHmm，比如 9 点 30 分为 "0930"
	 */
	public String getStartTimeParameter() {
		// Padding keeps the result at four digits when hours or minutes are below 10.
		return twoDigits(value(wv_hour, hour)) + twoDigits(value(wv_min, min));
	}

	/**
	 * @return 选中的小时数和分钟数合起来的分钟数，比如 1 小时 30 分为 "90"
	 */
	public String getEndTimeParameter() {
		// Reads the wheels as a duration: 2 hours and 15 minutes give 135.
		return (value(wv_hour, hour) * 60 + value(wv_min, min)) + "";
	}

	private int getYear() {
		return value(wv_year, year);
	}

	private int getMonth() {
		return value(wv_month, month);
	}

	/**
	 * A null wheel is skipped so layouts without some wheels still work; min and max are set
	 * before the value so the value lands in the new range.
	 */
	private static void setWheel(NumberPicker wheel, int minValue, int maxValue, int value) {
		if (wheel != null) {
			wheel.setMinValue(minValue);
			wheel.setMaxValue(maxValue);
			wheel.setValue(value);
		}
	}

	/**
	 * Falls back to the value stored at init when the layout has no such wheel.
	 */
	private static int value(NumberPicker wheel, int defValue) {
		return wheel == null ? defValue : wheel.getValue();
	}

	private static String twoDigits(int i) {
		// Pads single digits only; larger values pass through as they are.
		return i < 10 ? "0" + i : "" + i;
	}

	/**
	 * @param month 从 1 开始
	 */
	private static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time so only the year, the month and day 1 decide the month;
		// getActualMaximum then counts leap years, giving 28 for 2023-02 and 29 for 2024-02.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
