/*
 * Shows a month calendar as a 42-cell grid, Sunday first, with back and forward arrows, and lets
 * the user pick a day between firstAvailableDay and lastAvailableDay. build() inflates the layout
 * into a dialog container, labels the weekday headers, normalizes the bounds and wires the
 * listeners, and it runs by itself only in edit mode. Each month change goes through updateGrid:
 * an AsyncTask shifts the shared dateTime field and builds the day list in the background, then
 * rebinds the adapter, the title and the back arrow on the UI thread. A tap inside the bounds
 * updates selectedDate and notifies the OnDateChangedListener.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.DatePickerAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

public class DatePicker extends RelativeLayout
{
    public static final String TAG = "DatePicker";
    /**
     * Six rows of seven days; a month needs at most 6 leading days plus 31, so 37 cells, and
     * calculateDates pads every month up to this count.
     */
    private static final int GRID_SIZE = 6 * 7;

    private final IceThemeUtils mTheme = new IceThemeUtils();
    /**
     * Any date within the month on show; the grid uses only its month and year, and updateGrid
     * moves it by whole months.
     */
    private DateTime dateTime = IceCalendarManager.getTrimmedInstance();
    /**
     * Supplies the weekday header names and is handed to the adapter; build() trims it to the
     * start of the day.
     */
    private DateTime dateTimeToday = IceCalendarManager.getTrimmedInstance();
    private TextView monthView;
    private GridView dayGrid;
    private View monthBack;
    public LinearLayout outsideArea;
    private OnDateChangedListener onDateChangedListener;

    public DateTime firstAvailableDay = IceCalendarManager.getTrimmedInstance();
    public DateTime lastAvailableDay = GuestUserInfo.getInstance().checkOutDate;
    public DateTime selectedDate = IceCalendarManager.getTrimmedInstance();

    public DatePicker(Context context)
    {
        super(context);

        // Outside edit mode no views are created here, so the owner must call build() before
        // setDate or any month change, because the grid update writes to monthView, dayGrid and
        // monthBack.
        if (this.isInEditMode())
        {
            build();
        }
    }

    public DatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (this.isInEditMode())
        {
            build();
        }
    }

    /**
     * Makes the given date both the selection and the month on show; updateGrid(0) rebuilds the
     * grid without shifting the month.
     */
    public void setDate(DateTime dateTime)
    {
        IceLogger.d(TAG, "Setting date: " + dateTime.toString());
        this.selectedDate = dateTime;
        this.dateTime = dateTime;
        updateGrid(0);
    }

    /**
     * Stored as given; only build() trims it to the start of its day, so a value set after build()
     * keeps its time in the millisecond check on tap.
     */
    public void setFirstAvailableDay(DateTime firstAvailableDay)
    {
        this.firstAvailableDay = firstAvailableDay;
    }

    /**
     * Stored as given; build() stretches it to 23:59:59, and the tap check compares it by calendar
     * date in either case.
     */
    public void setLastAvailableDay(DateTime lastAvailableDay)
    {
        this.lastAvailableDay = lastAvailableDay;
    }

    public void build()
    {
        IceDialogContainer container = new IceDialogContainer(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(getContext(), R.layout.date_picker_layout, container);

        dayGrid = (GridView) container.findViewById(R.id.datepicker_daygrid);
        monthBack = container.findViewById(R.id.datepicker_monthback);
        View monthForward = container.findViewById(R.id.datepicker_monthforward);

        monthBack.setBackground(mTheme.calenderButtonOnclickBackground(getContext()));
        monthForward.setBackground(mTheme.calenderButtonOnclickBackground(getContext()));

        monthView = (TextView) container.findViewById(R.id.datepicker_month);

        // Headers run Sunday first to match calculateDates; in Joda day 7 is Sunday and 1 is
        // Monday, and the "E" pattern gives the short localized day name.
        DateTimeFormatter fmt = IceCalendarManager.getDateTimeFormatWithLocale("E");
        ((TextView) container.findViewById(R.id.datepicker_sunday)).setText(dateTimeToday.withDayOfWeek(7).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_monday)).setText(dateTimeToday.withDayOfWeek(1).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_tuesday)).setText(dateTimeToday.withDayOfWeek(2).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_wednesday)).setText(dateTimeToday.withDayOfWeek(3).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_thursday)).setText(dateTimeToday.withDayOfWeek(4).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_friday)).setText(dateTimeToday.withDayOfWeek(5).toString(fmt));
        ((TextView) container.findViewById(R.id.datepicker_saturday)).setText(dateTimeToday.withDayOfWeek(6).toString(fmt));

        // Setting the first day to midnight lets any moment on that day pass the millisecond check
        // on tap, and moving the last day to its end keeps that day inclusive.
        dateTimeToday = dateTimeToday.withTimeAtStartOfDay();
        firstAvailableDay = firstAvailableDay.withTimeAtStartOfDay();
        lastAvailableDay = lastAvailableDay.withTime(23, 59, 59, 0);

        // A tap is accepted only when the cell's date is at or after firstAvailableDay by millis
        // and on or before lastAvailableDay by calendar date; any other tap does nothing.
        dayGrid.setOnItemClickListener((parent, view, position, id) -> {
            DateTime dt = (DateTime) parent.getItemAtPosition(position);
            int compare = DateTimeComparator.getDateOnlyInstance().compare(dt, lastAvailableDay);
            if (((DateTime) parent.getItemAtPosition(position)).getMillis() >= firstAvailableDay.getMillis() && compare <= 0)
            {
                // Clears the highlight on every visible cell, so that only the tapped one ends up
                // activated.
                for (int i = 0; i < parent.getChildCount(); i++)
                {
                    View item = parent.getChildAt(i);
                    item.setActivated(false);
                }

                // The new selection takes the tapped day but keeps the previous selection's time
                // of day, e.g. tapping the 14th while 09:30 on the 3rd is selected gives 09:30 on
                // the 14th.
                LocalTime lt = selectedDate.toLocalTime();
                selectedDate = (DateTime) parent.getItemAtPosition(position);
                selectedDate = selectedDate.withTime(lt);
                view.setActivated(true);

                if (onDateChangedListener != null)
                {
                    onDateChangedListener.onDateChanged();
                }
            }
        });

        monthBack.setOnClickListener(v -> updateGrid(-1));

        monthForward.setOnClickListener(v -> updateGrid(1));

        outsideArea = container.findViewById(R.id.datepicker_shadow);

        container.findViewById(R.id.datepicker_bg).setBackground(mTheme.popupWindowBg(getContext()));
        // Giving the panel a click listener makes it clickable, so taps on it are consumed and do
        // not fall through to the views beneath it.
        container.findViewById(R.id.datepicker_bg).setOnClickListener(v -> {
            //Intentionally left blank
        });

        updateGrid(0);

        addView(container);
    }

    private void updateGrid(int amount)
    {
        // A new task is created on each call, because an AsyncTask instance can run only once;
        // amount is the month offset: -1 or 1 from the arrows, 0 from build and setDate.
        new UpdateGridAsyncTask().execute(amount);
    }

    /**
     * Example: for a 31-day month whose 1st is a Wednesday, base steps back three days to Sunday,
     * and those three days of the previous month are added. The 31 days of the month follow,
     * making 34, and eight days of the next month pad the list to 42. When the 1st is a Sunday, no
     * leading days are added.
     */
    private static List<DateTime> calculateDates(DateTime month)
    {
        List<DateTime> dates = new ArrayList<>();
        DateTime base = month.dayOfMonth().setCopy(1);
        while (base.getDayOfWeek() != 7)
        {
            base = base.plusDays(-1);
        }

        while (base.getDayOfMonth() != 1)
        {
            dates.add(base);
            base = base.plusDays(1);
        }

        // The 1st is added before the next loop, whose stop condition would otherwise end that
        // loop at once.
        dates.add(base);
        base = base.plusDays(1);

        while (base.getDayOfMonth() != 1)
        {
            dates.add(base);
            base = base.plusDays(1);
        }

        while (dates.size() < GRID_SIZE)
        {
            dates.add(base);
            base = base.plusDays(1);
        }
        return dates;
    }

    public interface OnDateChangedListener
    {
        void onDateChanged();
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener)
    {
        this.onDateChangedListener = onDateChangedListener;
    }

    class UpdateGridAsyncTask extends AsyncTask<Integer, Void, List<DateTime>>
    {
        @Override
        protected List<DateTime> doInBackground(Integer... integers)
        {
            // Runs off the UI thread and moves the shared dateTime field by the requested number
            // of months, so onPostExecute reads the month that was just built.
            dateTime = dateTime.plusMonths(integers[0]);
            return calculateDates(dateTime);
        }

        @Override
        protected void onPostExecute(List<DateTime> dateTimes)
        {
            DateTime dateTime = DatePicker.this.dateTime;
            IceLogger.d(TAG, "Current date: " + IceCalendarManager.printDateTime(dateTime));

            SimpleDateFormat format = IceCalendarManager.getSimpleDateFormat("MMMM yyyy");
            monthView.setText(IceCalendarManager.printDateTimeForDisplay(dateTime, format));

            // A new adapter is built each time with the selection, today and both bounds, so that
            // each cell can be styled against them.
            dayGrid.setAdapter(new DatePickerAdapter(getContext(), dateTimes, selectedDate, dateTimeToday, firstAvailableDay, lastAvailableDay));

            // Hides the back arrow when the shown month and year are both no later than those of
            // IceCalendarManager.getInstance() and the shown date is not after lastAvailableDay;
            // otherwise the arrow is shown.
            if (DatePicker.this.dateTime.getMonthOfYear() <= IceCalendarManager.getInstance().getMonthOfYear()
                    && DatePicker.this.dateTime.getYear() <= IceCalendarManager.getInstance().getYear()
                    && !DatePicker.this.dateTime.isAfter(lastAvailableDay))
            {
                monthBack.setVisibility(View.INVISIBLE);
            }
            else
            {
                monthBack.setVisibility(View.VISIBLE);
            }
        }
    }
}
