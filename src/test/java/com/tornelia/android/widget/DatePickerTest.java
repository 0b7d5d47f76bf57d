/*
 * Drives DatePicker inside a Robolectric activity: build() shows the current month, the forward
 * and back arrows page months, and clicks on the day grid set selectedDate. setLastAvailableDay
 * must come before build(). Here it is three days after today, so that a day past the end of the
 * stay can be tried.
 */
package com.tornelia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The date picker's own rules: month paging that never goes back before this month, days within the stay. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * Polls up to 100 times, sleeping 20 ms and draining the main looper each time, so a month
     * title posted asynchronously has about two seconds to appear before the final assertion fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pagesMonthsForwardAndBackNoEarlierThanThisMonthAndPicksOnlyDaysOfTheStay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTime today = IceCalendarManager.getTrimmedInstance();
        DatePicker picker = new DatePicker(activity);
        picker.setLastAvailableDay(today.plusDays(3));
        picker.build();
        TextView month = picker.findViewById(R.id.datepicker_month);
        View back = picker.findViewById(R.id.datepicker_monthback);
        String thisMonth = IceCalendarManager.printDateTime(today, "MMMM yyyy");
        String nextMonth = IceCalendarManager.printDateTime(today.plusMonths(1), "MMMM yyyy");
        await(() -> thisMonth.contentEquals(month.getText()));
        // On the current month the back arrow is invisible, and it comes back only after paging
        // forward.
        assertEquals(View.INVISIBLE, back.getVisibility());

        picker.findViewById(R.id.datepicker_monthforward).performClick();
        await(() -> nextMonth.contentEquals(month.getText()));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        await(() -> thisMonth.contentEquals(month.getText()));
        assertEquals(View.INVISIBLE, back.getVisibility());

        GridView days = picker.findViewById(R.id.datepicker_daygrid);
        // Scans back from the grid's last cell to the one holding today; if no cell matched,
        // offset would go negative and getItem would fail.
        int offset = days.getAdapter().getCount() - 1;
        while (!((DateTime) days.getAdapter().getItem(offset)).withTimeAtStartOfDay().equals(today.withTimeAtStartOfDay())) {
            offset--;
        }
        // Position offset + 4 is today plus four days, one past the last available day, so the
        // click is refused and the selection stays on today.
        days.performItemClick(new View(activity), offset + 4, 0);
        assertEquals(today.withTimeAtStartOfDay(), picker.selectedDate.withTimeAtStartOfDay());
        // Position offset + 2 is today plus two days, inside the stay, so it becomes selectedDate.
        days.performItemClick(new View(activity), offset + 2, 0);
        assertEquals(today.plusDays(2).withTimeAtStartOfDay(), picker.selectedDate.withTimeAtStartOfDay());
    }
}
