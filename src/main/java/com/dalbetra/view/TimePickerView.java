/*
 * Date-and-time picker made of five NumberPicker wheels. Each wheel is filled by a
 * NumericWheelAdapter, so the wheel's value is an index and the adapter turns it back into a
 * number. The constructor starts every wheel at the current time and registers this view as each
 * wheel's change listener. onValueChange rebuilds the day wheel when the year or month moves, then
 * reports all five numbers.
 */
package com.dalbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dalbetra.R;

import java.util.Calendar;

/**
 * 年、月、日、时、分五个滚轮选时间，从当前时间开始；每转动一个滚轮就把选中的时间交给回调。
 * The day wheel follows the length of the chosen month.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private static final int START_YEAR = 1970;
	private static final int END_YEAR = 2037;

	private NumberPicker wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute;
	private NumericWheelAdapter yearAdapter = new NumericWheelAdapter(START_YEAR, END_YEAR, "%d");
	private NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
	private NumericWheelAdapter dayAdapter;
	private NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
	private NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
	private OnDateTimeSetListener mCallBack;

	/** month is 1 to 12. */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int day, int hour, int mini);
	}

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_time_picker, this);
		wheelYear = (NumberPicker) findViewById(R.id.wheel_year);
		wheelMonth = (NumberPicker) findViewById(R.id.wheel_month);
		wheelDay = (NumberPicker) findViewById(R.id.wheel_day);
		wheelHour = (NumberPicker) findViewById(R.id.wheel_hour);
		wheelMinute = (NumberPicker) findViewById(R.id.wheel_minute);
		Calendar now = Calendar.getInstance();
		// The index is the year minus 1970; bind clamps a year outside 1970 to 2037 to the nearest
		// end.
		yearAdapter.bind(wheelYear, now.get(Calendar.YEAR) - START_YEAR);
		// Calendar.MONTH is 0-based, which matches the month wheel's index exactly: March is 2 and
		// shows as 03.
		monthAdapter.bind(wheelMonth, now.get(Calendar.MONTH));
		// Must come after the year and month binds, because bindDays reads both wheels to size the
		// month.
		bindDays(now.get(Calendar.DAY_OF_MONTH) - 1);
		hourAdapter.bind(wheelHour, now.get(Calendar.HOUR_OF_DAY));
		minuteAdapter.bind(wheelMinute, now.get(Calendar.MINUTE));
		NumberPicker[] wheels = { wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute };
		for (NumberPicker wheel : wheels) {
			wheel.setOnValueChangedListener(this);
		}
	}

	public void setmCallBack(OnDateTimeSetListener callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
		if (wheel == wheelYear || wheel == wheelMonth) {
			// The old day index is kept and clamped. Going from 31 March to February 2023 leaves
			// index 30, which is cut to 27, giving day 28.
			bindDays(wheelDay.getValue());
		}
		if (mCallBack != null) {
			mCallBack.onDateTimeSet(yearAdapter.getValue(wheelYear.getValue()),
					monthAdapter.getValue(wheelMonth.getValue()),
					dayAdapter.getValue(wheelDay.getValue()),
					hourAdapter.getValue(wheelHour.getValue()),
					minuteAdapter.getValue(wheelMinute.getValue()));
		}
	}

	/** 按所选年月的天数重设日滚轮 */
	private void bindDays(int index) {
		Calendar month = Calendar.getInstance();
		month.clear();
		// clear() drops the fields of the current time, so only the year, the month and day 1
		// count. The month wheel's index is already Calendar's 0-based month.
		month.set(yearAdapter.getValue(wheelYear.getValue()), wheelMonth.getValue(), 1);
		dayAdapter = new NumericWheelAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
		dayAdapter.bind(wheelDay, index);
	}
}
