/*
 * Custom time picker panel built from three scrolling lists for hour, minute and, on a 12-hour
 * clock, AM/PM, inflated into a dialog container by build(). calculateTimes rounds dateTime to
 * five minutes, fills the lists and centers them on it. Whenever a list settles it calls
 * updateTime, which reads the centered values back into dateTime and selectedTime and then runs
 * setTimeRestrictions to refill the adapters' validValues. Outside edit mode the caller must run
 * build() before setTime or setTimeRestrictions, since both use the lists, formats and adapters
 * that build creates.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.EndlessTimePickerAdapter;
import com.tornelia.icedroidplus.core.adapters.TimePickerAdapter;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class TimePicker extends RelativeLayout {
    public static final String TAG = "TimePicker";

    private TimePickerListView slvHours;
    private TimePickerListView slvMinutes;
    private TimePickerListView slvMeridiems;

    private DecimalFormat hourFormat;
    private DecimalFormat minuteFormat;

    /**
     * Selected time. calculateTimes rounds it to five minutes and updateTime overwrites its hour
     * and minute from the centered list values, keeping the rest of the date.
     */
    public DateTime dateTime;
    /**
     * Minutes added to the current time before it is compared with restrictedStartTime in
     * setTimeRestrictions.
     */
    public int leadTime;
    public int extraTime;
    /**
     * Bounds for setTimeRestrictions, which does nothing unless both are non-null.
     */
    public DateTime restrictedStartTime;
    public DateTime restrictedEndTime;
    /**
     * Selected time as text, in "H:mm" on a 24-hour clock or "h:mm a" otherwise, set by
     * calculateTimes and updateTime.
     */
    public String selectedTime;

    public TextViewPlus timeDisplay;
    public ButtonPlus doneButton;
    public LinearLayout outsideArea;

    /**
     * Display forms of AM and PM. updateTime compares the centered meridiem value with these to
     * rebuild the hour of day.
     */
    private String AMString;
    private String PMString;
    /**
     * Label for hour 12, stored at index 0 of the 12-hour list so that hourOfHalfday 0 (midnight
     * or noon) maps straight to it.
     */
    private String hour12String;

    private EndlessTimePickerAdapter hoursAdapter;
    private EndlessTimePickerAdapter minutesAdapter;
    private TimePickerAdapter meridiemsAdapter;

    private IceThemeUtils mTheme = new IceThemeUtils();

    /**
     * In edit mode build() runs here so the layout preview shows the panel; at runtime the caller
     * runs build() itself.
     */
    public TimePicker(Context context) {
        super(context);
        dateTime = IceCalendarManager.getTrimmedInstance();
        leadTime = 0;
        extraTime = 0;

        if (isInEditMode()) {
            build();
        }
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateTime = IceCalendarManager.getTrimmedInstance();
        leadTime = 0;
        extraTime = 0;

        if (isInEditMode()) {
            build();
        }
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dateTime = IceCalendarManager.getTrimmedInstance();
        leadTime = 0;
        extraTime = 0;

        if (isInEditMode()) {
            build();
        }
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        dateTime = IceCalendarManager.getTrimmedInstance();
        leadTime = 0;
        extraTime = 0;

        if (isInEditMode()) {
            build();
        }
    }

    /**
     * Null is ignored. Otherwise the time is rounded and the lists are rebuilt, so build() must
     * have run first.
     */
    public void setTime(DateTime dateTime) {
        if (dateTime!=null) {
            this.dateTime = dateTime;
            calculateTimes();
        }
    }

    /**
     * Inflates the layout into a new container, themes the top, middle and bottom strips of each
     * column, prepares labels and number formats, and wires the lists to updateTime. It then fills
     * the lists through calculateTimes before adding the container to this view.
     */
    public void build() {

        IceDialogContainer container = new IceDialogContainer(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        inflate(getContext(), R.layout.time_picker_layout, container);

        container.findViewById(R.id.timepickerlayout_hourtop).setBackground(mTheme.pickerListGradientUp(getContext()));
        container.findViewById(R.id.timepickerlayout_minutetop).setBackground(mTheme.pickerListGradientUp(getContext()));
        container.findViewById(R.id.timepickerlayout_meridiemtop).setBackground(mTheme.pickerListGradientUp(getContext()));

        container.findViewById(R.id.timepickerlayout_hourmid).setBackground(mTheme.colorActiveBgGradient(getContext()));
        container.findViewById(R.id.timepickerlayout_minutemid).setBackground(mTheme.colorActiveBgGradient(getContext()));
        container.findViewById(R.id.timepickerlayout_meridiemmid).setBackground(mTheme.colorActiveBgGradient(getContext()));

        container.findViewById(R.id.timepickerlayout_hourbot).setBackground(mTheme.pickerListGradientDown(getContext()));
        container.findViewById(R.id.timepickerlayout_minutebot).setBackground(mTheme.pickerListGradientDown(getContext()));
        container.findViewById(R.id.timepickerlayout_meridiembot).setBackground(mTheme.pickerListGradientDown(getContext()));

        AMString = IceCalendarManager.printAmPmForDisplay("AM");
        PMString = IceCalendarManager.printAmPmForDisplay("PM");

        hour12String = IceNumberManager.formatNumber(12);
        hourFormat = (DecimalFormat) IceNumberManager.buildLocalizedNumberFormat();
        minuteFormat = (DecimalFormat) IceNumberManager.buildLocalizedNumberFormat();
        // Pattern "00" pads minutes to two digits, so 5 shows as "05".
        minuteFormat.applyPattern("00");

        //add listener
        slvHours = (TimePickerListView) container.findViewById(R.id.timepickerlayout_hourlist);
        // Called by the list when its scroll comes to rest, so every settled column re-reads all
        // three centered values.
        slvHours.setOnTimePickerChangedListener(new TimePickerListView.OnTimePickerChangedListener() {
            @Override
            public void onTimeChanged() {
                updateTime();
            }
        });

        slvMinutes = (TimePickerListView) container.findViewById(R.id.timepickerlayout_minutelist);
        slvMinutes.setOnTimePickerChangedListener(new TimePickerListView.OnTimePickerChangedListener() {
            @Override
            public void onTimeChanged() {
                updateTime();
            }
        });

        slvMeridiems = (TimePickerListView) container.findViewById(R.id.timepickerlayout_meridiemlist);
        slvMeridiems.setOnTimePickerChangedListener(new TimePickerListView.OnTimePickerChangedListener() {
            @Override
            public void onTimeChanged() {
                updateTime();
            }
        });

        timeDisplay = (TextViewPlus) container.findViewById(R.id.timepickerlayout_timedisplay);

        doneButton = (ButtonPlus) container.findViewById(R.id.timepickerlayout_done);
        doneButton.setBackground(mTheme.rectRoundCornerTrans(getContext()));
        doneButton.setText(IceDescriptions.get("request", "timePickerDoneLabel"));
        outsideArea = (LinearLayout) container.findViewById(R.id.timepickerlayout_shadow);
        container.findViewById(R.id.timepickerlayout_bg).setBackground(mTheme.popupWindowBg(getContext()));
        // Setting a click listener makes the panel clickable, so taps on it are consumed here
        // instead of reaching the views behind it.
        container.findViewById(R.id.timepickerlayout_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /** empty on purpose **/
            }
        });

        calculateTimes();

        addView(container);
    }

    /**
     * Reads the centered hour, minute and meridiem back into dateTime and selectedTime. Values
     * pass through IceNumberManager.convertToInternal before they are parsed.
     */
    private void updateTime() {
        if (GlobalSettings.getInstance().is24Hour()) {
            timeDisplay.setText(String.format("%s:%2s", slvHours.getCurrentValue(), slvMinutes.getCurrentValue()));
            dateTime = dateTime.withHourOfDay(Integer.parseInt(IceNumberManager.convertToInternal(slvHours.getCurrentValue())));
            dateTime = dateTime.withMinuteOfHour(Integer.parseInt(IceNumberManager.convertToInternal(slvMinutes.getCurrentValue())));

            selectedTime = IceCalendarManager.printDateTimeWithLocale(dateTime, "H:mm");
        } else {
            timeDisplay.setText(String.format("%s:%2s %s", slvHours.getCurrentValue(), slvMinutes.getCurrentValue(), slvMeridiems.getCurrentValue()));

            // 12-hour mapping: "12" AM becomes hour 0 and "12" PM stays 12. Other PM hours get 12
            // added, so "3" PM becomes 15. Any other case, such as "7" AM, uses the hour as shown.
            if (slvMeridiems.getCurrentValue().equals(AMString) && slvHours.getCurrentValue().equals(hour12String)) {
                dateTime = dateTime.withHourOfDay(0);
                dateTime = dateTime.withMinuteOfHour(Integer.parseInt(IceNumberManager.convertToInternal(slvMinutes.getCurrentValue())));
            } else if (slvMeridiems.getCurrentValue().equals(PMString)) {
                if (slvHours.getCurrentValue().equals(hour12String)) {
                    dateTime = dateTime.withHourOfDay(Integer.parseInt(IceNumberManager.convertToInternal(slvHours.getCurrentValue())));
                } else {
                    dateTime = dateTime.withHourOfDay(Integer.parseInt(IceNumberManager.convertToInternal(slvHours.getCurrentValue())) + 12);
                }
                dateTime = dateTime.withMinuteOfHour(Integer.parseInt(IceNumberManager.convertToInternal(slvMinutes.getCurrentValue())));
            } else {
                dateTime = dateTime.withHourOfDay(Integer.parseInt(IceNumberManager.convertToInternal(slvHours.getCurrentValue())));
                dateTime = dateTime.withMinuteOfHour(Integer.parseInt(IceNumberManager.convertToInternal(slvMinutes.getCurrentValue())));
            }

            selectedTime = IceCalendarManager.printDateTimeWithLocale(dateTime, "h:mm a");
        }

        // A different hour or half of day changes which hours and minutes count as valid, so the
        // restriction lists are rebuilt after every change.
        setTimeRestrictions();
    }

    private void calculateTimes() {

        //round the minutes down to a multiple of 5
        int minutes = dateTime.getMinuteOfHour();
        // From :55 on, the time moves to the next full hour, so 9:57 becomes 10:00 and 10:55
        // becomes 11:00. Other times floor, so 9:43 becomes 9:40. In hour 23 the time also floors,
        // so 23:57 becomes 23:55.
        if (minutes >= 55 && dateTime.getHourOfDay() < 23) {
            dateTime = dateTime.plusHours(1).withMinuteOfHour(0);
        } else {
            minutes = ((minutes / 5) * 5);
            if (minutes > 55) {
                minutes = 0;
            }
            dateTime = dateTime.withMinuteOfHour(minutes);
        }
        //Calculate our times based on rounded minutes

        int initialMinute = dateTime.getMinuteOfHour();
        int initialHour;
        if (GlobalSettings.getInstance().is24Hour()) {
            initialHour = dateTime.getHourOfDay();
        } else {
            initialHour = dateTime.get(DateTimeFieldType.hourOfHalfday());
        }
        // halfdayOfDay is 0 for AM and 1 for PM, so adding 1 gives the index of AM (1) or PM (2)
        // in the ampm list. That list's blank first and last entries pad it.
        int initialAmPm = dateTime.get(DateTimeFieldType.halfdayOfDay()) + 1;

        List<String> hours = new ArrayList<String>();
        // 24-hour lists hold 0 to 23, and 12-hour lists hold "12" then 1 to 11, so both are
        // indexed by initialHour directly.
        if (GlobalSettings.getInstance().is24Hour()) {
            for (int i = 0; i < 24; i++) {
                hours.add(hourFormat.format(i));
            }
        } else {
            hours.add(hour12String);
            for (int j = 1; j < 12; j++) {
                hours.add(hourFormat.format(j));
            }
        }

        List<String> mins = new ArrayList<String>();
        // Keeps every fifth minute, giving 12 entries from 00 to 55, indexed by minute / 5.
        for (int k = 0; k < 60; k++) {
            if (k % 5 == 0) {
                mins.add(minuteFormat.format(k));
            }
        }

        List<String> ampm = new ArrayList<String>();
        if (!GlobalSettings.getInstance().is24Hour()) {
            ampm.add("");
            ampm.add(AMString);
            ampm.add(PMString);
            ampm.add("");
        }

        //used to create the endless looping effect
        //the initial position starts near 2^30 so the list can be scrolled far in both directions
        hoursAdapter = new EndlessTimePickerAdapter(this.getContext(), R.layout.time_picker_item, R.id.timePickerItem_item, hours);
        slvHours.setAdapter(hoursAdapter);
        // 1073741823 minus its remainder by the list size is a multiple of that size, so adding
        // the index gives a position congruent to the index. For 12 entries the base is
        // 1073741820, and for 24 it is 1073741808. setInitialTime selects one before that
        // position, leaving the previous entry first on screen.
        slvHours.setInitialTime((1073741823 - (1073741823 % hours.size())) + initialHour);
        minutesAdapter = new EndlessTimePickerAdapter(this.getContext(), R.layout.time_picker_item, R.id.timePickerItem_item, mins);
        slvMinutes.setAdapter(minutesAdapter);
        slvMinutes.setInitialTime((1073741823 - (1073741823 % mins.size())) + (initialMinute / 5));
        meridiemsAdapter = new TimePickerAdapter(this.getContext(), R.layout.time_picker_item, R.id.timePickerItem_item, ampm, initialAmPm);
        slvMeridiems.setAdapter(meridiemsAdapter);
        // The meridiem list is not endless, so the index is used as is. AM selects position 0,
        // leaving the blank entry above AM; PM selects 1, leaving AM above PM.
        slvMeridiems.setInitialTime(initialAmPm);

        // special case of 12 on the 12 hour clock
        if (GlobalSettings.getInstance().is24Hour()) {
            timeDisplay.setText(String.format("%s:%2s", hours.get(initialHour), mins.get(initialMinute / 5)));
            selectedTime = IceCalendarManager.printDateTimeWithLocale(dateTime.withHourOfDay(Integer.parseInt(hours.get(initialHour))).withMinuteOfHour(Integer.parseInt(mins.get(initialMinute / 5))), "H:mm");
        } else if (initialHour != 0) {
            timeDisplay.setText(String.format("%s:%2s %s", hours.get(initialHour), mins.get(initialMinute / 5), ampm.get(initialAmPm)));
            // Hour and minute are parsed from the list labels and 12 is added for PM, so 3 PM
            // gives hour 15 before formatting.
            selectedTime = IceCalendarManager.printDateTimeWithLocale(dateTime.withHourOfDay(Integer.parseInt(hours.get(initialHour))).withMinuteOfHour(Integer.parseInt(mins.get(initialMinute / 5))).plusHours(ampm.get(initialAmPm).equals(AMString) ? 0 : 12), "h:mm a");
        } else {
            // hourOfHalfday 0 is midnight or noon, shown as "12"; the hour of day is kept as is.
            timeDisplay.setText(String.format("%s:%2s %s", hours.get(0), mins.get(initialMinute / 5), ampm.get(initialAmPm)));
            selectedTime = IceCalendarManager.printDateTimeWithLocale(dateTime.withMinuteOfHour(Integer.parseInt(mins.get(initialMinute / 5))), "h:mm a");
        }
    }

    /**
     * Rebuilds the validValues of all three adapters. The range runs in five-minute steps from the
     * later of restrictedStartTime and now plus leadTime, up to restrictedEndTime. The adapters
     * must already exist, so build() must have run.
     */
    public void setTimeRestrictions() {
        if (this.restrictedStartTime != null && this.restrictedEndTime != null) {
            DateTime currentTime = IceCalendarManager.getTrimmedInstance();
            currentTime = currentTime.plusMinutes(this.leadTime);
            IceLogger.d(TAG, "lead: " + this.leadTime);
            IceLogger.d(TAG, "now: " + currentTime);

            DateTime set = this.dateTime;
            IceLogger.d(TAG, "set: " + set);

            DateTime start = this.restrictedStartTime;
            IceLogger.d(TAG, "restricting start: " + start);
            // The start is never earlier than now plus the lead time.
            if (start.isBefore(currentTime)) {
                start = currentTime;
                IceLogger.d(TAG, "adjusting start: " + start);
            }
            DateTime end = this.restrictedEndTime;
            IceLogger.d(TAG, "restricting end: " + end);

            boolean is24Hour = GlobalSettings.getInstance().is24Hour();

            //clear all values
            hoursAdapter.validValues.clear();
            minutesAdapter.validValues.clear();
            meridiemsAdapter.validValues.clear();

            //set up current valid hour
            int validHour = set.get(DateTimeFieldType.hourOfDay());
            int validHalfDay = set.get(DateTimeFieldType.halfdayOfDay());

            //adjust current time to next valid
            //minutes should only adjust forward
            int currentMinute = start.get(DateTimeFieldType.minuteOfHour());
            // Rounds the start up to the next five-minute mark, never down: 10:07 becomes 10:10,
            // and 10:10 stays.
            int mod = currentMinute % 5;
            if (mod > 0) {
                start = start.plusMinutes(5 - mod);
            }

            // Walks from start to end inclusive in five-minute steps, calling add once per step
            // for each kind of value that step contributes.
            while (!start.isAfter(end)) {
                int hour = start.get(DateTimeFieldType.hourOfDay());

                if (is24Hour) {
                    hoursAdapter.validValues.add(hourFormat.format(hour));
                } else {
                    int halfday = start.get(DateTimeFieldType.halfdayOfDay());
                    // On a 12-hour clock, an hour is listed only if the step lies in the same half
                    // of the day as the selected time, and its clock hour (1 to 12) is used.
                    if (halfday == validHalfDay) {
                        hoursAdapter.validValues.add(hourFormat.format(start.get(DateTimeFieldType.clockhourOfHalfday())));
                    }
                    if (halfday > 0) {
                        meridiemsAdapter.validValues.add("PM");
                    } else {
                        meridiemsAdapter.validValues.add("AM");
                    }
                }

                // Minutes are listed only for steps in the selected hour of day. For example,
                // start 10:10, end 11:15 and selected 10:30 list 10 to 55 and nothing from 11:00
                // on.
                if (hour == validHour) {
                    int minute = start.get(DateTimeFieldType.minuteOfHour());
                    minutesAdapter.validValues.add(minuteFormat.format(minute));
                }

                start = start.plusMinutes(5);
            }

            //update our display
            hoursAdapter.notifyDataSetChanged();
            minutesAdapter.notifyDataSetChanged();
            meridiemsAdapter.notifyDataSetChanged();
        }
    }
}
