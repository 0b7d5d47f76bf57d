package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;

/** J18 on a phone: information pages, their sections or places, and one's text. */
public class InfoPagesTest extends HotelAppTest {

    @Test
    public void hotelInformationListsItsSectionsAndShowsOne() {
        FragmentActivity main = openMainMenu();
        tap(main, "Hotel Information");
        ListView sections = main.findViewById(R.id.infofragment_sections);
        assertTrue(idleUntil(() -> sections.getAdapter() != null));
        assertEquals(2, sections.getAdapter().getCount());

        sections.performItemClick(null, 0, 0);
        idle();
        assertEquals("Pool", ((TextView) main.findViewById(R.id.infodetailfragment_subsectiontitle)).getText().toString());
        WebView text = main.findViewById(R.id.infodetailfragment_text);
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
        assertTrue(server.posted("WSGuestService.asmx/getLASectionInfo").get(0).contains("la-museums"));

        places.performItemClick(null, 0, 0);
        idle();
        assertEquals("Harbour Museum", ((TextView) main.findViewById(R.id.infodetailfragment_subsectiontitle)).getText().toString());
        WebView text = main.findViewById(R.id.infodetailfragment_text);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Ships and sea charts"));
    }
}
