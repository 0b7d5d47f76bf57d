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

/** J18 on a phone: an information page, its sections and a section's text. */
public class InfoPagesTest extends HotelAppTest {

    @Test
    public void hotelInformationListsItsSectionsAndShowsOne() {
        FragmentActivity main = (FragmentActivity) startApp();
        assertTrue(idleUntil(() -> find(main, "Hotel Information") != null));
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
}
