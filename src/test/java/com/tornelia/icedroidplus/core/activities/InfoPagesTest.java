/*
 * Walks the information pages from the main menu and checks what reaches the server and the
 * screen. Lists and their detail views are filled by background calls, so each step waits on an
 * adapter or a shown text before using it. A detail's body is read from the WebView's last loaded
 * HTML. The booking tests open a page item's request form and check the XML body sent for it; the
 * partner test checks the view intent a link starts.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** On a phone, information pages, their sections or places, one's text, and a page's action as a request. */
public class InfoPagesTest extends HotelAppTest {

    @Test
    public void hotelInformationListsItsSectionsAndShowsOne() {
        FragmentActivity main = openMainMenu();
        tap(main, "Hotel Information");
        ListView sections = main.findViewById(R.id.infofragment_sections);
        assertTrue(idleUntil(() -> sections.getAdapter() != null));
        assertEquals(2, sections.getAdapter().getCount());

        // An item click with no row view is enough for the list to open position 0; idle lets the
        // detail load.
        sections.performItemClick(null, 0, 0);
        idle();
        assertEquals("Pool", ((TextView) main.findViewById(R.id.infodetailfragment_subsectiontitle)).getText().toString());
        WebView text = main.findViewById(R.id.infodetailfragment_text);
        // The body goes into the WebView as data with a base URL, so the shadow's last such call
        // holds the page text.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Open 7am to 10pm"));
    }

    @Test
    public void localAttractionsSectionListsItsPlacesAndShowsOne() {
        FragmentActivity main = openMainMenu();
        tap(main, "Local Attractions");
        assertTrue(idleUntil(() -> find(main, "Museums") != null));
        tap(main, "Museums");
        ListView places = main.findViewById(R.id.infofragment_sections);
        assertTrue(idleUntil(() -> places.getAdapter() != null));
        assertEquals(2, places.getAdapter().getCount());
        // The section request names the tapped section by its id.
        assertTrue(server.posted("WSGuestService.asmx/getLASectionInfo").get(0).contains("la-museums"));

        places.performItemClick(null, 0, 0);
        idle();
        assertEquals("Harbour Museum", ((TextView) main.findViewById(R.id.infodetailfragment_subsectiontitle)).getText().toString());
        WebView text = main.findViewById(R.id.infodetailfragment_text);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Ships and sea charts"));
    }

    @Test
    public void restaurantPageBooksATableOnlyForHowManyGuests() {
        FragmentActivity main = openMainMenu();
        tap(main, "Dining");
        assertTrue(idleUntil(() -> find(main, "Harbour Grill") != null));
        tap(main, "Harbour Grill");
        View form = requestFromPagesItem(main, 0, "Book a table");
        // The restaurant is fetched by the id of the tapped page.
        assertTrue(server.posted("WSDiningService.asmx/getRestaurantById").get(0).contains("\"restaurantId\":\"r-grill\""));

        RequestTest.submitAsTheGuest(form);
        // With Guests empty, the form marks that field Required instead of sending.
        assertEquals("Required", ((TextView) RequestTest.field(form, "Guests").findViewById(R.id.requestfield_error)).getText().toString());
        // Idle gives any send time to happen, so the empty list shows that none was made.
        idle();
        assertTrue(server.posted("WSDiningService.asmx/SaveRestaurantRequest").isEmpty());
        ((EditText) RequestTest.field(form, "Guests").findViewById(R.id.requestfield_text)).setText("2");
        // This second submit is a plain click on the submit button, made once the guest count is
        // filled.
        form.findViewById(R.id.requestdialog_submit).performClick();
        String booking = sentOnce("WSDiningService.asmx/SaveRestaurantRequest");
        assertTrue(booking, booking.contains("<PeopleNumber>2</PeopleNumber>") && booking.contains("<RestaurantId>r-grill</RestaurantId>"));
    }

    @Test
    public void recreationPageBooksATeeTimeOnTheChosenCourse() {
        FragmentActivity main = openMainMenu();
        tap(main, "Recreation");
        assertTrue(idleUntil(() -> find(main, "Golf") != null));
        tap(main, "Golf");
        View form = requestFromPagesItem(main, 1, "Book a tee time");
        assertTrue(server.posted("WSGuestService.asmx/getRecreationSectionInfo").get(0).contains("\"sectionId\":\"rec-golf\""));

        ((EditText) RequestTest.field(form, "Guests").findViewById(R.id.requestfield_text)).setText("3");
        ((EditText) RequestTest.field(form, "Phone").findViewById(R.id.requestfield_text)).setText("212 555 0100");
        RequestTest.submitAsTheGuest(form);
        String booking = sentOnce("WSGuestService.asmx/SaveGolfRequest");
        // The course isn't typed in the form, so it comes from the page's item at position 1.
        assertTrue(booking, booking.contains("<Course>Dune Course</Course>") && booking.contains("<Golfers>3</Golfers>")
                && booking.contains("<RecreationSection>rec-golf</RecreationSection>"));
    }

    @Test
    public void partnerLinksOpenTheirPages() {
        FragmentActivity main = openMainMenu();
        tap(main, "Partners");
        assertTrue(idleUntil(() -> find(main, "Ferry timetable") != null));
        tap(main, "Ferry timetable");
        // A partner link leaves the app: the next started activity is a view intent on the link's
        // address.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://ferry.example/timetable", page.getDataString());
    }

    /** Opens the page's item at that place and taps its action, giving the request form it opens. */
    private View requestFromPagesItem(FragmentActivity main, int item, String action) {
        ListView items = main.findViewById(R.id.infofragment_sections);
        assertTrue(idleUntil(() -> items.getAdapter() != null));
        // Clicks by position, with the position as the id too, and idles so the item's page shows
        // its action before the tap.
        items.performItemClick(null, item, item);
        idle();
        tap(main, action);
        return RequestTest.openForm(main);
    }
}
