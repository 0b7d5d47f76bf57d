/*
 * Drives the flight statistics screen from the main menu and checks both the list it builds and
 * the request behind it. With the server's flights there is one departure in the current time
 * block, so the list shows an airline row and that flight. Switching the filter to arrivals leaves
 * nothing to show. Each change sends a new airline-info request whose type field follows the
 * chosen direction.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;

import org.junit.Test;

/** On a phone, the flights of the hotel's airport in the hours around now, by airline. */
public class FlightStatsTest extends HotelAppTest {

    @Test
    public void departuresOfTheHourBlockAndNoArrivals() {
        FragmentActivity main = openMainMenu();
        tap(main, "Transportation");
        assertTrue(idleUntil(() -> find(main, "Flights") != null));
        tap(main, "Flights");

        // one departure every four hours, so the four-hour block of now holds one, under its airline
        ListView flights = main.findViewById(R.id.flightstatsfragment_detailsstats);
        assertTrue(idleUntil(() -> flights.getAdapter() != null));
        // Two rows: the airline heading at position 0 and its one flight at position 1, which is
        // why getItem(1) is the flight.
        assertEquals(2, flights.getAdapter().getCount());
        FlightHistoryInfo flight = (FlightHistoryInfo) flights.getAdapter().getItem(1);
        assertEquals("YYZ", flight.destinationinfo.airportCode);
        assertTrue(server.posted("WSSystemFunction.asmx/getAirlineInfo").get(0).contains("\"type\":\"1\""));

        // The header opens the filter; idle lets it show before its arrivals and done buttons are
        // clicked.
        main.findViewById(R.id.flightstatsfragment_contentheader).performClick();
        idle();
        main.findViewById(R.id.flightstatsfilterfragment_arrivals).performClick();
        main.findViewById(R.id.flightstatsfilterfragment_done).performClick();
        TextView error = main.findViewById(R.id.flightstatsfragment_errortext);
        assertTrue(idleUntil(() -> main.findViewById(R.id.flightstatsfragment_errorwrapper).getVisibility() == View.VISIBLE));
        assertEquals("No flights in this time range", error.getText().toString());
        // The second request, sent after the filter change, carries type 0 where the first carried
        // type 1.
        assertTrue(server.posted("WSSystemFunction.asmx/getAirlineInfo").get(1).contains("\"type\":\"0\""));
    }
}
