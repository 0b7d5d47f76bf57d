/*
 * Drives the profile panel through clicks, checking the folio's total and charges, express
 * checkout's email check and the request it posts, the request history, and the read state of
 * messages. Each test first edits the JSON under server's sections, then calls openProfileItem,
 * which sets the shared field main that later steps use to find fragments.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.core.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The profile panel's messages, request history, folio and express checkout. */
public class ProfileTest extends HotelAppTest {

    /**
     * Null until openProfileItem runs; each test reads it only after that call.
     */
    private FragmentActivity main;

    /** Opens the profile panel's item on the main screen of a guest who checks out in the given days. */
    private View openProfileItem(int checkOutInDays, int item, String fragmentTag) {
        // Only the date varies; the time of day is literal text in the pattern.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy 11:00:00 'AM'", Locale.US);
        // Uses the same zone as the request history's date check, so both sides agree on which day
        // it is.
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // The long constant keeps the product in long arithmetic; 25 days is 2,160,000,000 ms,
        // past the int maximum of 2,147,483,647.
        server.section("ics").getAsJsonObject("WSGuestUser.asmx/getUser").addProperty("CheckoutDate",
                format.format(new Date(System.currentTimeMillis() + checkOutInDays * 86_400_000L)));
        // the folio and the requests are for the guests of in-room tablets
        asInRoomTablet();
        startApp().findViewById(R.id.dashboardlayout_mainmenubutton).performClick();
        // The menu button opens a new activity, which later steps reach through main.
        main = (FragmentActivity) openNext();
        // Waits for the menu's items to load before clicking the profile button.
        assertTrue(idleUntil(() -> find(main, "Dining") != null));
        main.findViewById(R.id.profile).performClick();
        idle();
        main.findViewById(item).performClick();
        idle();
        // requireView throws if the fragment has no view yet, which fails the test at this point.
        return fragment(main.getSupportFragmentManager(), fragmentTag).requireView();
    }

    @Test
    public void folioExpressCheckoutNeedsTheEmailTheHotelRequiresAndShowsInTheRequestHistory() {
        View folio = openProfileItem(0, R.id.profilefragmentlayout_folioitem, "FolioFragment");
        TextView total = folio.findViewById(R.id.foliofragmentlayout_total);
        // getText returns a CharSequence, so contentEquals is used for the comparison rather than
        // equals.
        assertTrue(idleUntil(() -> "$162.50".contentEquals(total.getText())));
        ListView charges = folio.findViewById(R.id.foliofragmentlayout_chargeslist);
        // Passing a null convertView builds a row straight from the adapter, with no layout of the
        // list needed.
        View charge = charges.getAdapter().getView(0, null, charges);
        assertEquals("12/13/26 8:10 PM", ((TextView) charge.findViewById(R.id.folioitemlayout_date)).getText().toString());
        View expressCheckout = folio.findViewById(R.id.foliofragmentlayout_expresscheckout);
        // With a check-out date of today (0 days), the button is expected to become visible.
        assertTrue(idleUntil(() -> expressCheckout.getVisibility() == View.VISIBLE));

        expressCheckout.performClick();
        idle();
        View dialog = fragment(main.getSupportFragmentManager(), "ExpressCheckoutDialogFragment").requireView();
        dialog.findViewById(R.id.expresscheckoutdialog_submit).performClick();
        // Submitting with the email field empty shows the error instead of sending the request.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.expresscheckoutdialog_emailaddresserror).getVisibility());
        ((TextView) dialog.findViewById(R.id.expresscheckoutdialog_emailaddress)).setText("ada@example.org");
        dialog.findViewById(R.id.expresscheckoutdialog_submit).performClick();
        // The request is sent asynchronously, so the test polls until the server has recorded one.
        assertTrue(idleUntil(() -> !server.posted("WSMyAccount.asmx/SaveCheckoutRequest").isEmpty()));
        String request = server.posted("WSMyAccount.asmx/SaveCheckoutRequest").get(0);
        assertTrue(request, request.contains("<CheckoutEmail>ada@example.org</CheckoutEmail>"));
        assertTrue(request, request.contains("<Tax>13.1000</Tax>"));
        assertTrue(request, request.contains("<Total>$162.50</Total>"));

        // the request history lists what the hotel has received
        main.findViewById(R.id.profilefragmentlayout_requestsitem).performClick();
        idle();
        ListView requests = fragment(main.getSupportFragmentManager(), "RequestFragment").requireView()
                .findViewById(R.id.requestsfragment_requests);
        // The adapter stays null until the history has loaded, so both conditions are checked.
        assertTrue(idleUntil(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1));
        View row = requests.getAdapter().getView(0, null, requests);
        assertEquals("Checkout Request", ((TextView) row.findViewById(R.id.requestitemlayout_title)).getText().toString());
        SimpleDateFormat today = new SimpleDateFormat("M/d/yy ", Locale.US);
        today.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String shown = ((TextView) row.findViewById(R.id.requestitemlayout_date)).getText().toString();
        // The trailing space in the pattern ends the match at the year, so only the time after it
        // can differ.
        assertTrue(shown, shown.startsWith(today.format(new Date())));
    }

    @Test
    public void expressCheckoutIsOfferedOnlyOnTheCheckOutDate() {
        View folio = openProfileItem(1, R.id.profilefragmentlayout_folioitem, "FolioFragment");
        // Waits for the setting to be requested, then idles so the reply is applied; without this
        // the button's starting state could pass the check.
        assertTrue(idleUntil(() -> !server.posted("WSSystemFunction.asmx/GetSettingValueByKey").isEmpty()));
        idle();
        assertEquals(View.GONE, folio.findViewById(R.id.foliofragmentlayout_expresscheckout).getVisibility());
    }

    /** Gives the list the panel's room, as it would have on a device's screen, and lays it out. */
    private static void layOutInThePanel(View list) {
        // Without a measure and layout the RecyclerView has no child views, and getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void messagesListTheHotelsMessagesAndOpeningOneMarksItRead() {
        // a newer message, listed above the one the guest opens
        JsonArray sent = server.section("ics").getAsJsonArray("WSGuestUser.asmx/getUserAllMessages");
        // The deep copy lets the new id and subject be set without changing the first message.
        JsonObject newer = sent.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("MessageId", "msg-2");
        newer.addProperty("MessageSubject", "Spa hours");
        newer.addProperty("SendTime", "4:10 PM");
        sent.add(newer);
        View messages = openProfileItem(1, R.id.profilefragmentlayout_messagesitem, "MessagesFragment");
        RecyclerView list = messages.findViewById(R.id.MessagesFragmentLayout_MessagesList);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        layOutInThePanel(list);
        // the opened row shows it read once the list is laid out again; the newer one stays unread
        list.getChildAt(1).performClick();
        layOutInThePanel(list);
        // The indicator is activated only for the unread row, position 0.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        idle();
        View detail = fragment(main.getSupportFragmentManager(), "MessagesDetailFragment").requireView();
        assertEquals("Your room is ready.",
                ((TextView) detail.findViewById(R.id.MessagesDetailFragmentLayout_Content)).getText().toString());
        // Opening a message stores its id in this preferences file; mode 0 is private mode.
        assertNotNull(main.getSharedPreferences(main.getString(R.string.messages_read_cache), 0).getString("msg-1", null));
    }
}
