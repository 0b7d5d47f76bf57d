/*
 * A three-column scrolling time picker whose hour, minute and AM/PM lists come from an inflated
 * layout. calculateTimes rebuilds them from the held DateTime at construction and again on
 * setTime. The global 24-hour setting, read each time, decides whether hours run 0–23 or 12, 1–11
 * and whether the AM/PM column has entries. When any list reports a change, one shared callback
 * reads all three current values and passes them to the registered listener.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.EndlessTimePickerAdapter;
import com.tornelia.icedroidplus.core.adapters.TimePickerAdapter;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class AlarmTimePicker extends RelativeLayout
{
	public static final String TAG = "AlarmTimePicker";

	/**
	 * Must be set through setOnAlarmPickerChangedListener before the user can scroll a list,
	 * because the change callback calls it without a null check.
	 */
	private OnAlarmPickerChangedListener listener;
	private IceThemeUtils mTheme = new IceThemeUtils();
	private TimePickerListView slvHours, slvMinutes, slvMeridiems;
	private Context context;
	private String AMString, PMString;

	private DateTime dateTime = IceCalendarManager.getTrimmedInstance();

	public AlarmTimePicker(Context context)
	{
		super(context);
		this.context = context;
		build();
	}

	public AlarmTimePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		build();
	}

	public void setTime(DateTime date)
	{
		dateTime = date;
		calculateTimes();
	}

	/**
	 * The AM/PM labels must exist before calculateTimes fills the meridiem list, and the three
	 * lists must be found before it sets their adapters; the inflated view is added last.
	 */
	private void build()
	{
		AMString = IceCalendarManager.printAmPmForDisplay("AM");
		PMString = IceCalendarManager.printAmPmForDisplay("PM");

		View view = View.inflate(context, R.layout.alarm_picker_layout, null);

		slvHours = (TimePickerListView) view.findViewById(R.id.alarmpickerlayout_hourlist);
		slvHours.setOnTimePickerChangedListener(timePickerChangedListener);

		slvMinutes = (TimePickerListView) view.findViewById(R.id.alarmpickerlayout_minutelist);
		slvMinutes.setOnTimePickerChangedListener(timePickerChangedListener);

		slvMeridiems = (TimePickerListView) view.findViewById(R.id.alarmpickerlayout_meridiemlist);
		slvMeridiems.setOnTimePickerChangedListener(timePickerChangedListener);

		view.findViewById(R.id.alarmpickerlayout_hourtop).setBackground(mTheme.reverseBlackTransGradient(context));
		view.findViewById(R.id.alarmpickerlayout_minutetop).setBackground(mTheme.reverseBlackTransGradient(context));
		view.findViewById(R.id.alarmpickerlayout_meridiemtop).setBackground(mTheme.reverseBlackTransGradient(context));

		view.findViewById(R.id.alarmpickerlayout_hourbottom).setBackground(mTheme.blackTransGradient(context));
		view.findViewById(R.id.alarmpickerlayout_minutebottom).setBackground(mTheme.blackTransGradient(context));
		view.findViewById(R.id.alarmpickerlayout_meridiembottom).setBackground(mTheme.blackTransGradient(context));

		calculateTimes();

		addView(view);
	}

	private void calculateTimes()
	{
		// Joda's hourOfHalfday runs 0–11, so 12 AM and 12 PM both give 0, which is the index of
		// the "12" entry in the 12-hour list built below.
		int hourOfDay = GlobalSettings.getInstance().is24Hour()
			? dateTime.getHourOfDay()
			: dateTime.get(DateTimeFieldType.hourOfHalfday());
		int minuteOfDay = dateTime.getMinuteOfHour();
		// halfdayOfDay is 0 for AM and 1 for PM; adding 1 makes it the index of AMString or
		// PMString in the padded meridiem list.
		int meridiem = dateTime.get(DateTimeFieldType.halfdayOfDay()) + 1;

		IceLogger.d(TAG, "hour: " + hourOfDay + " minute: " + minuteOfDay);

		// In 12-hour mode a minute of 55 or later rounds up to the next hour, with the minute set
		// to 0. Moving from 11 to 12 switches the meridiem, so 11:55 AM becomes 12 PM.
		if(!GlobalSettings.getInstance().is24Hour() && minuteOfDay >= 55)
		{
			if(hourOfDay == 11)
				meridiem = meridiem == 1 ? 2 : 1;
			hourOfDay = hourOfDay == 12 ? 1 : hourOfDay + 1;
			minuteOfDay = 0;
		}

		List<String> hours = new ArrayList<>();

		if(GlobalSettings.getInstance().is24Hour())
		{
			for(int i = 0; i < 24; i++)
				hours.add(IceNumberManager.formatNumber(i));
		}
		else
		{
			// Index 0 holds "12" and indexes 1–11 hold 1–11, so each 12-hour value from Joda
			// equals its own index.
			hours.add(Integer.toString(12));
			for(int i = 1; i < 12; i++)
				hours.add(IceNumberManager.formatNumber(i));
		}

		List<String> minutes = new ArrayList<>();

		for (int i = 0; i < 60; i ++)
			minutes.add(IceNumberManager.formatNumber(i, "00"));

		List<String> meridiems = new ArrayList<>();

		if(!GlobalSettings.getInstance().is24Hour())
		{
			// The blank first and last entries put AMString at index 1 and PMString at index 2,
			// matching the meridiem value; in 24-hour mode this list stays empty.
			meridiems.add("");
			meridiems.add(AMString);
			meridiems.add(PMString);
			meridiems.add("");
		}

		// Start the endless lists near their middle, aligned to a whole cycle of values
		EndlessTimePickerAdapter hourAdapter = new EndlessTimePickerAdapter(context, R.layout.alarm_picker_item,
				R.id.alarmPickerItem_item, hours);
		slvHours.setAdapter(hourAdapter);
		// 1073741823 is Integer.MAX_VALUE / 2, and subtracting its remainder gives a multiple of
		// the list size, so the offset from that base is the entry's index. With 12 hours the base
		// is 1073741820 and hour 7 starts at 1073741827; with 24 hours it is 1073741808, and with
		// 60 minutes it is 1073741820.
		slvHours.setInitialTime(hourOfDay + (1073741823 - 1073741823 % hours.size()));

		EndlessTimePickerAdapter minuteAdapter = new EndlessTimePickerAdapter(context, R.layout.alarm_picker_item,
				R.id.alarmPickerItem_item, minutes);
		slvMinutes.setAdapter(minuteAdapter);
		slvMinutes.setInitialTime(minuteOfDay + (1073741823 - 1073741823 % minutes.size()));

		TimePickerAdapter meridiemAdapter = new TimePickerAdapter(context, R.layout.alarm_picker_item,
				R.id.alarmPickerItem_item, meridiems, meridiem);

		slvMeridiems.setAdapter(meridiemAdapter);
		slvMeridiems.setInitialTime(meridiem);
	}

	/**
	 * Shared by all three lists, so any change reports the full current time. Hour and minute
	 * display strings go through convertToInternal; any meridiem label other than AMString is
	 * reported as "PM", and in 24-hour mode the meridiem is null.
	 */
	private TimePickerListView.OnTimePickerChangedListener timePickerChangedListener = new TimePickerListView.OnTimePickerChangedListener()
	{
		@Override
		public void onTimeChanged()
		{
			if(GlobalSettings.getInstance().is24Hour())
				listener.onTimeChanged(IceNumberManager.convertToInternal(slvHours.getCurrentValue()),
					IceNumberManager.convertToInternal(slvMinutes.getCurrentValue()), null);
			else
				listener.onTimeChanged(IceNumberManager.convertToInternal(slvHours.getCurrentValue()),
					IceNumberManager.convertToInternal(slvMinutes.getCurrentValue()),
					slvMeridiems.getCurrentValue().equals(AMString) ? "AM" : "PM");
		}
	};

	/**
	 * After the normal measure pass, the picker takes the full width and height the parent offers
	 * in any spec mode, so wrap_content still fills the available space.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * Hour and minute arrive in the form convertToInternal returns; meridiem is "AM", "PM", or
	 * null in 24-hour mode.
	 */
	public interface OnAlarmPickerChangedListener
	{
		void onTimeChanged(String hour, String minute, String meridiem);
	}

	public void setOnAlarmPickerChangedListener(OnAlarmPickerChangedListener listener)
	{
		this.listener = listener;
	}
}
