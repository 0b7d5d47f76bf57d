/*
 * Before each test, opens the phone's daily events screen from the main menu and keeps its event
 * list. The first test follows a company filter from the popup picker through a second server
 * request and an empty list. The second test switches to floor plans and opens one plan's image.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.icedroidplus.core.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** On a phone, the day's events by company, the filter, and the floor plans. */
public class DailyEventsTest extends HotelAppTest {

    private Activity events;
    private ListView list;

    /**
     * Waits for the Events item before tapping, because the menu fills in asynchronously; openNext
     * builds the activity that the tap started.
     */
    @Before
    public void openEvents() {
        Activity main = startApp();
        assertTrue(idleUntil(() -> find(main, "Events") != null));
        tap(main, "Events");
        events = openNext();
        assertEquals(DailyEventsIceActivity.class, events.getClass());
        list = events.findViewById(R.id.dailyevents_events);
    }

    @Test
    public void todaysEventsOfAllCompaniesAndACompanyWithNoneToday() {
        // all companies: one header for Acme Corp and its two events of today
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The three rows are one company header and that company's two events.
        assertEquals(3, list.getAdapter().getCount());
        // The first request asks for all companies by sending an empty companyId.
        assertTrue(server.posted("WSDailyEvent.asmx/getCompanyEventsByDate").get(0).contains("\"companyId\":\"\""));

        events.findViewById(R.id.dailyevents_filter).performClick();
        idle();
        events.findViewById(R.id.dailyeventsfilter_company).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        OptionsPicker companies = popup.getContentView().findViewById(R.id.optionspicker_picker);
        // Position 2 of the company picker is the company checked below; Done then triggers a
        // second request carrying its id.
        companies.performItemClick(null, 2, 2);
        events.findViewById(R.id.dailyeventsfilter_done).performClick();

        // Zeta Labs has its workshop tomorrow, none today
        assertTrue(idleUntil(() -> server.posted("WSDailyEvent.asmx/getCompanyEventsByDate").size() == 2
                && list.getAdapter().getCount() == 0));
        assertTrue(server.posted("WSDailyEvent.asmx/getCompanyEventsByDate").get(1).contains("co-zeta"));
    }

    @Test
    public void floorPlanOpensItsPlan() {
        RadioButton floorPlans = events.findViewById(R.id.dailyeventsactivity_floorplanstoggle);
        floorPlans.setChecked(true);
        idle();
        ListView plans = events.findViewById(R.id.floorplansfragment_floorplans);
        assertTrue(idleUntil(() -> plans.getAdapter() != null));
        // Clicking the first plan shows its image by loading the server's floorplans URL into the
        // detail WebView.
        plans.performItemClick(null, 0, 0);
        idle();
        assertEquals(server.getBaseUrl() + "/feeds/floorplans/lobby.png",
                shadowOf((android.webkit.WebView) events.findViewById(R.id.floorplansdetailfragment_image)).getLastLoadedUrl());
    }
}
