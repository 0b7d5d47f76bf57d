/*
 * Lets a user pick a date and time for a store order, checks the choice and hands it on. When the
 * view loads, the nested DateTimeDeliveryUtils works out the earliest available date and time, and
 * that value fills the date and time fields. Tapping either field opens a centered popup picker
 * sized to fit inside the dialog. Both pickers write into the shared
 * dateTimeUtils.selectedDateTime, and for dining stores a date choice also replaces the daily
 * start/end window with the cart's menu time for that day. The done button validates the value,
 * sends a later-day choice through a warning dialog first, then passes it to the listener and
 * ActivityAccess and dismisses.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.TimePicker;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreMenuAvailability;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.OnDateTimeSelectedListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.LocalTime;

/**
 * Implements OnDateTimeSelectedListener so the next-day warning dialog can call back into this
 * fragment once the user confirms.
 */
public class StoreDateTimeDialogFragment extends BaseIceDialogFragment implements OnDateTimeSelectedListener {

    /**
     * Used as the log tag here and by the nested utility class.
     */
    public static final String TAG = "StoreDateTimeDialogFrag";

    // date section
    private TextView    dateHeader;
    private TextView    dateError;
    private TextView    date;

    /**
     * Set from the result of calculateFirstAvailableDateTime and given to each new date picker as
     * its first available day. It stays null when no availability was found, and the picker then
     * keeps its own default.
     */
    private DateTime firstAvailableDate = null;

    /**
     * Builds a new date picker popup on every tap and stores it in datePickerPw, so the lambdas
     * below dismiss the popup that is showing now.
     */
    private View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the inflater saved in onCreateView, so this listener only works once the view
            // has been created.
            View datePickerlayout = inflater.inflate(R.layout.date_picker_popup_layout, null, false);

            // The popup size comes as plain integer resources in dp, which are converted to pixels
            // below; for example, 300 at a density of 2.0 gives 600 px.
            int popupWidth = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            int popupHeight = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);

            int width =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popupWidth, getActivity().getResources().getDisplayMetrics());
            int height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popupHeight, getActivity().getResources().getDisplayMetrics());

            // Clamps the popup to the dialog's decor view, so a 600 px popup inside a 540 px wide
            // dialog is drawn 540 px wide.
            int measuredWidth = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            int measuredHeight = Math.min(height, getDialog().getWindow().getDecorView().getHeight());

            // The last argument makes the popup focusable, so it takes input while it is shown.
            datePickerPw = new PopupWindowPlus(datePickerlayout, measuredWidth, measuredHeight, true);
            final DatePicker datePicker =
                    (DatePicker) datePickerlayout.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();
            // Leaving firstAvailableDay unset when nothing was calculated keeps the picker's own
            // lower bound.
            if (firstAvailableDate != null)
                datePicker.firstAvailableDay = firstAvailableDate;
            // Opens on the current selection, which may be the precomputed first available date.
            if (dateTimeUtils.selectedDateTime != null)
                datePicker.setDate(dateTimeUtils.selectedDateTime);
            datePicker.outsideArea.setOnClickListener(v1 -> datePickerPw.dismiss());
            datePickerPw.setClippingEnabled(false); // enables the popup window to be larger than parent window
            datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0); // show centered
            // The error label is hidden both when the popup opens and when it closes, so a stale
            // message never sits behind or after the picker.
            datePickerPw.setOnDismissListener(() -> dateError.setVisibility(View.INVISIBLE)); // hides red error message
            dateError.setVisibility(View.INVISIBLE);

            // A picked date replaces the whole shared selectedDateTime and closes the popup before
            // the window and validation are updated.
            datePicker.setOnDateChangedListener(() -> {
                DateTime selectedDate = datePicker.selectedDate;
                dateTimeUtils.selectedDateTime = selectedDate;
                date.setText(IceCalendarManager.printDateWithLocale(selectedDate));

                datePickerPw.dismiss();

                // Dining stores take the daily window from the cart's menu time for the picked
                // day. With no menu time, the window is cleared and the time field is disabled;
                // validateTime then returns INVALID_TIME until a day that has a menu time is
                // picked.
                if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
                    StoreMenuTime smt = StoreIceActivity.CART.getMenuTime(selectedDate);
                    if (smt != null) {
                        // Menu times are text in the "h:mm a" pattern (for example "9:30 AM"),
                        // which is parsed into a LocalTime with no date.
                        dateTimeUtils.startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(smt.startTime);
                        dateTimeUtils.endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(smt.endTime);
                        IceLogger.d(TAG, "Setting start and end from menu time");
                        IceLogger.d(TAG, "Start: " + dateTimeUtils.startTime);
                        IceLogger.d(TAG, "End: " + dateTimeUtils.endTime);
                        time.setEnabled(true);
                    } else {
                        dateTimeUtils.startTime = null;
                        dateTimeUtils.endTime = null;
                        time.setEnabled(false);
                    }
                }

                // Runs right after the new window is set, so a date outside the checkout range or
                // a time outside the new window shows its error at once.
                valid(); // Shows error messages if the selection is invalid.
            });
        }
    };

    // time section
    private TextView    time;
    private TextView    timeError;
    private TextView    timeHeader;

    private ButtonPlus  done;
    private TextView    description;

    /**
     * Created in onCreate from the fragment arguments. This one instance holds the selection, lead
     * time and window that both pickers, validation and the done button read and change.
     */
    private DateTimeDeliveryUtils dateTimeUtils;

    /**
     * These keep the popup currently shown, so the click and done lambdas can dismiss it; each tap
     * replaces them with a new popup.
     */
    private PopupWindow timePickerPw;
    private PopupWindow datePickerPw;

    /**
     * Optional. When it is null, onDateTimeSelected still notifies ActivityAccess and dismisses.
     */
    private OnDateTimeSelectedListener onDateTimeSelectedListener;

    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() may return null; in that case parseArgs sets the lead time to 0 and the
        // window to null.
        dateTimeUtils = new DateTimeDeliveryUtils(getArguments());
    }


    /**
     * Builds a time picker popup on every tap, with the same dp-to-pixel sizing and dialog
     * clamping as the date popup.
     */
    private View.OnClickListener timeFiledClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            View timePickerLayout = inflater.inflate(R.layout.time_picker_popup_layout, null, false);
            int popupWidth = getActivity().getResources().getInteger(R.integer.time_picker_popup_width);
            int popupHeight = getActivity().getResources().getInteger(R.integer.time_picker_popup_height);

            int widthPixels =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popupWidth, getActivity().getResources().getDisplayMetrics());
            int heightPixels =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popupHeight, getActivity().getResources().getDisplayMetrics());

            // Keep the popup window from exceeding the bounds of this dialog fragment view.
            int width = Math.min(widthPixels, getDialog().getWindow().getDecorView().getWidth());
            int height = Math.min(heightPixels, getDialog().getWindow().getDecorView().getHeight());

            timePickerPw = new PopupWindowPlus(timePickerLayout, width, height, true);
            TimePicker timePicker =
                    (TimePicker) timePickerLayout.findViewById(R.id.timePickerPopupLayout_timePicker);
            timePicker.build();

            // dt is the day on which the picker's allowed window is built, and its first time
            // shown.
            DateTime dt;
            // If a date is already selected, go with that. Otherwise, use current time plus lead time.
            if (dateTimeUtils.selectedDateTime != null) {
                dt = dateTimeUtils.selectedDateTime;
                timePicker.setTime(dateTimeUtils.selectedDateTime);
                timePicker.leadTime = dateTimeUtils.leadTime;
            } else {
                // With no selection, the picker starts at getTrimmedInstance() plus the lead time;
                // for example, 14:00 with a lead time of 30 gives 14:30.
                dt = IceCalendarManager.getTrimmedInstance().plusMinutes(dateTimeUtils.leadTime);
                timePicker.leadTime = dateTimeUtils.leadTime;
                timePicker.setTime(dt);
            }

            timePicker.outsideArea.setOnClickListener(v12 -> timePickerPw.dismiss());

            // If we have a selected day that has defined start and end times
            if (dateTimeUtils.startTime != null && dateTimeUtils.endTime != null) {
                timePicker.restrictedStartTime = dt.withTime(dateTimeUtils.startTime);
                timePicker.restrictedEndTime = dt.withTime(dateTimeUtils.endTime);
            } else {
                timePicker.restrictedStartTime = dt.withTimeAtStartOfDay();
                timePicker.restrictedEndTime = dt.withHourOfDay(23).withMinuteOfHour(59);
            }
            // Must come after both restricted bounds are assigned, because it applies them to the
            // picker.
            timePicker.setTimeRestrictions();

            // The picked time is stored only if it passes validDateTime; otherwise the popup stays
            // open. With false as the second argument, no time error label is shown, but an
            // invalid date still shows the date error through the early check.
            timePicker.doneButton.setOnClickListener(view -> {
                if (validDateTime(timePicker.dateTime, false)) {
                    dateTimeUtils.selectedDateTime = timePicker.dateTime;
                    time.setText(IceCalendarManager.printTimeWithLocale(context, 
                            dateTimeUtils.selectedDateTime));
                    timeError.setVisibility(View.INVISIBLE);
                    timePickerPw.dismiss();
                }
            });

            // Turning off clipping lets the popup extend past the bounds of its parent window.
            timePickerPw.setClippingEnabled(false); // enables the popup window to be larger than parent window
            timePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0); // show centered
            timePickerPw.setOnDismissListener(() -> timeError.setVisibility(View.INVISIBLE)); // hides red error message
            timeError.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Fills the headers, description and done label from the "stores" text group in
     * IceDescriptions.
     */
    @Override protected void setIceDescriptions() {
        dateHeader.setText(IceDescriptions.get("stores", "dateHeaderLabel"));

        timeHeader.setText(IceDescriptions.get("stores", "timeHeaderLabel"));

        description.setText(IceDescriptions.get("stores", "selectDateTimeText"));
        done.setText(IceDescriptions.get("stores", "doneLabel"));
    }

    /**
     * The inflater is saved first because both popup listeners inflate their layouts with it
     * later.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_date_time_dialog_fragment_layout);

        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        // Tablets get a fixed dialog size from dp resources. Other devices get the full display
        // size in pixels.
        if (Utility.isTabletDevice(getActivity())) {
            int width = getActivity().getResources().getInteger(R.integer.store_dialog_width);
            int height = getActivity().getResources().getInteger(R.integer.store_dialog_height);

            int measuredWidth =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            width, getActivity().getResources().getDisplayMetrics());
            int measuredHeight =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            height, getActivity().getResources().getDisplayMetrics());

            p.width = measuredWidth;
            p.height =  measuredHeight;
            // Takes effect through FLAG_DIM_BEHIND, which is added below.
            p.dimAmount = 0.8f;
        } else {
            // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the dialog
            // matches the display's widthPixels and heightPixels.
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;

            int measuredWidth =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            width, getActivity().getResources().getDisplayMetrics());
            int measuredHeight =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            height, getActivity().getResources().getDisplayMetrics());

            p.width = measuredWidth;
            p.height =  measuredHeight;
            p.dimAmount = 0.8f;
        }
        // The changed attributes are written back to the window, since p was read from it.
        getDialog().getWindow().setAttributes(p);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside do not close the dialog. It closes through done, or through the close
        // button on tablets.
        getDialog().setCanceledOnTouchOutside(false);
        // The root view is given the same size as the window.
        view.setLayoutParams(p);

        return this.view;
    }

    /**
     * Binds and themes every view and sets its listeners. The first available date is calculated
     * only at the end, because that step writes into the date and time fields, which must be bound
     * by then.
     */
    @Override
    protected void loadFragment() {
        // header
        view.findViewById(R.id.storedatetimedialog_header).setBackground(mTheme.colorHeaderBgGradient(context));
        // date
        view.findViewById(R.id.storedatetimedialog_datebg).setBackground(mTheme.rectRoundCornerGradientForm(context));
        dateHeader = (TextView) view.findViewById(R.id.storedatetimedialog_dateheader);
        dateError = (TextView) view.findViewById(R.id.storedatetimedialog_dateerror);
        date = (TextView) view.findViewById(R.id.storedatetimedialog_date);
        date.setHintTextColor(mTheme.textHintSelector(context));
        // The text field and the icon share the same listener, so either one opens the date popup.
        date.setOnClickListener(dateFieldClickListener);

        ImageView imgDatePicker = (ImageView) view.findViewById(R.id.imgDatePicker);
        imgDatePicker.setOnClickListener(dateFieldClickListener);

        // time
        view.findViewById(R.id.storedatetimedialog_timebg).setBackground(mTheme.rectRoundCornerGradientForm(context));
        timeHeader = (TextView) view.findViewById(R.id.storedatetimedialog_timeheader);
        timeError = (TextView) view.findViewById(R.id.storedatetimedialog_timeerror);
        time = (TextView) view.findViewById(R.id.storedatetimedialog_time);
        time.setHintTextColor(mTheme.textHintSelector(context));
        // The text field and the icon both open the time popup through the same listener.
        time.setOnClickListener(timeFiledClickListener);

        ImageView imgTimePicker = (ImageView) view.findViewById(R.id.imgTimePicker);
        imgTimePicker.setOnClickListener(timeFiledClickListener);

        //done
        description = (TextView) view.findViewById(R.id.storedatetimedialog_description);
        done = (ButtonPlus) view.findViewById(R.id.storedatetimedialog_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Nothing happens unless valid() passes; valid() shows the matching error labels when it
        // fails.
        done.setOnClickListener(view -> {
            if (valid()) {
                // A selection on a later calendar day than now plus the lead time first shows a
                // warning dialog, which calls this fragment back when the user confirms.
                if (dateTimeUtils.isNextDaySelected()) {
                    StoreNextDayWarningDialogFragment dialog =
                            StoreNextDayWarningDialogFragment.newInstance(dateTimeUtils.getSelectedDateTime());
                    dialog.setOnDateTimeSelectedListener(StoreDateTimeDialogFragment.this);
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), dialog.getTag());
                } else
                    onDateTimeSelected(dateTimeUtils.selectedDateTime);

            }
        });

        //close
        if (Utility.isTabletDevice(getActivity())) {
            // The close button is set up only on tablets; on other devices the done container gets
            // the header gradient instead.
            ImageButton close = (ImageButton) view.findViewById(R.id.storedatetimedialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(view -> {
                dismissAllowingStateLoss();
            });
        } else
            view.findViewById(R.id.storedatetimedialog_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));

        // Runs last, once date and time are bound, because it fills their text.
        calculateFirstAvailableDateTime();
    }

    /**
     * Uses now plus the lead time as the base, lets DateTimeDeliveryUtils compute the selection
     * and keeps a copy as firstAvailableDate. A null result leaves both fields empty, so their
     * hints show.
     */
    private void calculateFirstAvailableDateTime() {
        DateTime currentTime = IceCalendarManager.getTrimmedInstance().plusMinutes(dateTimeUtils.leadTime);
        dateTimeUtils.calculateFirstAvailableDateTime(currentTime);
        firstAvailableDate = dateTimeUtils.selectedDateTime;
        if (dateTimeUtils.selectedDateTime!= null) {
            date.setText(IceCalendarManager.printDateWithLocale(dateTimeUtils.selectedDateTime));
            this.time.setText(IceCalendarManager.printTimeWithLocale(context,
                    dateTimeUtils.selectedDateTime));
        }
    }

    /**
     * With no selection, both the date and the time fields show the required label. Otherwise the
     * full check runs with labels on.
     */
    private boolean valid() {
        boolean valid = true;
        if (dateTimeUtils.selectedDateTime == null) {
            dateError.setText(IceDescriptions.get("stores", "requiredLabel"));
            dateError.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (dateTimeUtils.selectedDateTime == null) {
            timeError.setText(IceDescriptions.get("stores", "requiredLabel"));
            timeError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (valid) {
            // Runs only when a selection exists, so validDateTime never receives null from here.
            valid = validDateTime(dateTimeUtils.selectedDateTime, true);
        }
        return valid;
    }

    /**
     * Util method to check validity of a dateTime. When validateDate is true, the matching
     * date or time error label is shown for an invalid result.
     */
    private boolean validDateTime(DateTime dt, boolean validateDate) {
        // This checks the date of dt first. An invalid date blocks the candidate and shows the
        // date error.
        boolean valid = dateTimeUtils.validateDate(dt) == DateValidationResult.VALID;
        // The early return below means the combined check and its labels only run for a date that
        // already passed validateDate.
        DateValidationResult result;

        // An invalid date shows the date error whatever validateDate says, so the time picker's
        // done button can still show it.
        if (!valid) {
            dateError.setText(IceDescriptions.get("stores", "invalidLabel"));
            dateError.setVisibility(View.VISIBLE);
            IceLogger.d(TAG, "There was no matched store menu time for the selected day");
            return false;
        }

        // validate runs the date check again and then the time check, so the result is VALID,
        // INVALID_DATE or INVALID_TIME.
        result = dateTimeUtils.validate(dt);
        IceLogger.d(TAG, "Date validation result = " + result);

        // Labels are set only when validateDate is true, which is the path from valid(); the time
        // picker passes false.
        if (validateDate) {
            if (result == DateValidationResult.INVALID_DATE) {
                dateError.setText(IceDescriptions.get("stores", "invalidLabel"));
                dateError.setVisibility(View.VISIBLE);
            } else if (result == DateValidationResult.INVALID_TIME) {
                timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
                timeError.setVisibility(View.VISIBLE);
            }
        }

        // True only for VALID; both INVALID_DATE and INVALID_TIME give false.
        return result == DateValidationResult.VALID ? true : false;
    }

    /**
     * Forwards the stored dateTimeUtils.selectedDateTime, not the selectedDateTime parameter, to
     * the optional listener and to ActivityAccess.
     */
    @Override
    public void onDateTimeSelected(DateTime selectedDateTime) {

        if (onDateTimeSelectedListener != null) {
            onDateTimeSelectedListener.onDateTimeSelected(dateTimeUtils.selectedDateTime);
        }

        // Dismissing with state loss allowed lets the dialog close even after the activity has
        // saved its state.
        ActivityAccess.getInstance().onDeliveryTimeSelected(dateTimeUtils.selectedDateTime);
        dismissAllowingStateLoss();
    }

    /**
     * Sets the single callback; a later call replaces the earlier one.
     */
    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener onDateTimeSelectedListener) {
        this.onDateTimeSelectedListener = onDateTimeSelectedListener;
    }

    /*
     * **********************************************************************************************
     * ************************************** Util Classes ******************************************
     * **********************************************************************************************
     */

    public enum DateValidationResult {
        /**
         * VALID needs validateDate and validateTime both to pass. INVALID_DATE comes from
         * validateDate and INVALID_TIME from validateTime.
         */
        VALID,
        INVALID_DATE,
        INVALID_TIME;
    }

    /**
     * Class to handle dealing with delivery date/time selection. Depending on the contents of passed
     * in args, it will handle validation and calculation of the first available Date and Time.
     *
     * It requires the following values be good:
     *      selectedDateTime
     *      startTime
     *      endTime
     *
     * Once you act on a new selection, you can search these fields for validity. By checking
     * the value of the enums validateDate(), validateTime() or validate() they'll return you a
     * enum value depending on validation.
     */
    public static class DateTimeDeliveryUtils {
        /**
         * Kept so parseArgs can read the arguments again each time calculateFirstAvailableDateTime
         * runs.
         */
        private final Bundle args;
        /**
         * Minutes added to the current time to get the earliest allowed moment; it is 0 when there
         * are no arguments.
         */
        private int leadTime = 0;
        /**
         * The single selection that both pickers, the validation and the done button share. Each
         * call to parseArgs sets it back to null.
         */
        private DateTime selectedDateTime;
        /**
         * The daily window as times without a date. The arguments, the cart's menu times or the
         * date picker may replace these values.
         */
        private LocalTime startTime;
        private LocalTime endTime;

        public DateTimeDeliveryUtils(Bundle args) {
            this.args = args;
            parseArgs();
        }

        /**
         * Pull out necessary values from bundle if provided, and put them in local fields.
         */
        private void parseArgs() {
            if (this.args != null) {
                // Bundle.getInt returns 0 when the key is missing, so a missing lead time means no
                // lead.
                this.leadTime = args.getInt("leadTime");

                String startStr = args.getString("startTime");
                String endStr = args.getString("endTime");

                if (startStr != null) {
                    IceLogger.d(TAG, "startTime passed in: " + startStr);
                    // Parses with the "h:mm a" pattern, so a string in another shape makes the
                    // Joda formatter throw.
                    this.startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(startStr);
                } else {
                    startTime = null;
                }
                if (endStr != null) {
                    IceLogger.d(TAG, "endTime passed in: " + endStr);
                    this.endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(endStr);
                } else {
                    this.endTime = null;
                }
            } else {
                // When no args provided, set all to null/0
                startTime = null;
                endTime = null;
                leadTime = 0;
            }
            // Clearing the selection here makes every recalculation start from no selection.
            selectedDateTime = null;
        }

        /**
         * Given an arbitrary current time / base time, calculate when the first time you can deliver is.
         *
         * The args are parsed again before calculating.
         */
        public DateTime calculateFirstAvailableDateTime(DateTime now) {
            // Reading the arguments again restores their window, drops any window the date picker
            // set from menu times, and clears the selection.
            parseArgs();
            // Without a startTime or endTime, use the cart's next menu availability.
            if (startTime == null || endTime == null) {
                // Without a full window from the arguments, the cart's next menu availability from
                // now sets the window and selects that day at its start time. If there is none,
                // the result is null.
                StoreMenuAvailability sma = StoreIceActivity.CART.getNextMenuAvailability(now);
                if (sma == null)
                    return selectedDateTime;
                startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sma.mStoreMenuTime.startTime);
                endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sma.mStoreMenuTime.endTime);
                selectedDateTime = sma.mDay.withTime(startTime);
                return selectedDateTime;
            }

            // Moves the time forward to the next multiple of five minutes, always by 1 to 5
            // minutes; for example, 14:07 becomes 14:10 and 14:10 becomes 14:15. Seconds are not
            // changed.
            now = now.plusMinutes(now.getMinuteOfHour() / 5 * 5 + 5 - now.getMinuteOfHour());
            // Example with a 9:00 to 21:00 window: a rounded time of 8:15 gives 9:00 today, 10:15
            // gives 10:15, and 21:05 gives the next day at 9:00 for non-dining stores.
            DateTime startDt = now.withTime(startTime);
            DateTime endDt = now.withTime(endTime);

            IceLogger.d(TAG, "comparing: " + startDt + " <= " + now + " <= " + endDt);
            // A time exactly at the end is not after it, so it takes the same-day branch and is
            // selected as is.
            if (now.isAfter(endDt)) {
                // If we're after the available times for today, set selected datetime to be
                // next day available at start time.
                DateTime dt = startDt.plusDays(1).withTimeAtStartOfDay();

                // Dining stores look up the next menu availability from the start of the next day.
                // If none is found, the selection stays null from parseArgs.
                if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
                    StoreMenuAvailability sma = StoreIceActivity.CART.getNextMenuAvailability(dt);
                    if (sma != null) {
                        IceLogger.d(TAG, "Changing start and end time for menu times");
                        startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sma.mStoreMenuTime.startTime);
                        endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sma.mStoreMenuTime.endTime);
                        selectedDateTime = sma.mDay.withTime(startTime);
                    }
                } else {
                    selectedDateTime = dt.withTime(startTime);
                }
            } else {
                // If we're before or at today's available delivery times, set selected
                // datetime to be now or start time - whichever is later.
                if (startDt.isBefore(now))
                    selectedDateTime = now;
                else
                    selectedDateTime = startDt;
            }
            // May be null when dining has no further menu availability.
            return selectedDateTime;
        }

        /**
         * Checks the stored selection with the same rules as validate().
         */
        public boolean isValid() {
            return validate(this.selectedDateTime) == DateValidationResult.VALID;
        }

        /**
         * Returns false when nothing is selected.
         */
        public boolean isNextDaySelected() {
            boolean isNextDay;
            if (this.selectedDateTime == null)
                return false;

            // Uses now plus the lead time, so at 23:50 with a lead time of 30 the base is 00:20 on
            // the next day, and picking that day does not count as a later day.
            DateTime currentTime = IceCalendarManager.getTrimmedInstance().plusMinutes(leadTime);
            // Compares calendar days only; a result above zero means the selection falls on a
            // later day.
            isNextDay = DateTimeComparator.getDateOnlyInstance().compare(this.selectedDateTime, currentTime) > 0;
            return isNextDay;
        }

        /**
         * Take a passed in date and make sure its valid based on fields that are populated.
         */
        public DateValidationResult validate(DateTime checkDateTime) {
            // The date is checked first, and the time is only checked when the date is valid, so a
            // bad date always reports INVALID_DATE.
            DateValidationResult result = validateDate(checkDateTime);
            if(result == DateValidationResult.VALID) {
                result = validateTime(checkDateTime);
            }
            return result;
        }

        /**
         * Validate that the passed in date is valid based on fields that are populated.
         */
        public DateValidationResult validateDate(DateTime checkDateTime) {
            // Rejects null, anything before the start of today, and any calendar day after the
            // guest's checkout date; the checkout day itself is allowed.
            if(checkDateTime == null)
                return DateValidationResult.INVALID_DATE;

            if(checkDateTime.isBefore(IceCalendarManager.getTrimmedInstance().withTimeAtStartOfDay()))
                return DateValidationResult.INVALID_DATE;

            IceLogger.d(TAG, "comparing: " + checkDateTime + " <= " + GuestUserInfo.getInstance().checkOutDate);
            if(DateTimeComparator.getDateOnlyInstance().compare(checkDateTime, GuestUserInfo.getInstance().checkOutDate) > 0)
                return DateValidationResult.INVALID_DATE;

            return DateValidationResult.VALID;
        }

        /**
         * Validate that the passed in time is valid based on fields that are populated. This assumes
         * that the passed in time is on a valid date.
         */
        public DateValidationResult validateTime(DateTime checkDateTime) {
            // Any missing piece, including having no window, gives INVALID_TIME.
            if(checkDateTime == null || startTime == null || endTime == null ||
                    this.selectedDateTime == null)
                return DateValidationResult.INVALID_TIME;

            // Anything earlier than now plus the lead time is too soon.
            if(checkDateTime.isBefore(IceCalendarManager.getTrimmedInstance().plusMinutes(leadTime)))
                return DateValidationResult.INVALID_TIME;

            // The window is built on the day of the stored selectedDateTime. For example, with
            // 9:00 to 21:00 and a selection on the 5th, 12:00 on the 5th passes but 12:00 on the
            // 6th fails.
            DateTime start = this.selectedDateTime.withTime(startTime);
            DateTime end = this.selectedDateTime.withTime(endTime);
            IceLogger.d(TAG, "comparing: " + start + " <= " + checkDateTime + " <= " + end);
            // Both ends are inclusive, so times exactly at the start or the end pass.
            if(start.isAfter(checkDateTime) || checkDateTime.isAfter(end))
                return DateValidationResult.INVALID_TIME;

            return DateValidationResult.VALID;
        }

        /**
         * Returns the currently selected date/time.
         */
        public DateTime getSelectedDateTime() {
            // Given to the next-day warning dialog when it is created; may be null before anything
            // is selected.
            return selectedDateTime;
        }
    }
}
