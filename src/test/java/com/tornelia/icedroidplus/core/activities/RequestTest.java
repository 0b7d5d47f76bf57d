/*
 * Opens each request form from the main menu on a phone, fills it in, and checks both the errors
 * the form shows and the body posted to the test server. openForm waits for the
 * RequestDialogFragment's content, and field finds an input block by its header text. choose picks
 * an entry from a popup list, and submitAsTheGuest fills the identity fields with the name, room
 * and code that the wake-up test shows are accepted. Every submit refused at the form must leave
 * its save endpoint unposted. A second click on the same form then sends the corrected request.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.OptionsPicker;

import com.tornelia.icedroidplus.core.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** On a phone in a public place, requests of each kind for the guest who proves who they are, each with the fields it needs. */
public class RequestTest extends HotelAppTest {

    @Test
    public void wakeUpCallIsSentOnlyForTheGuestsNameRoomAndCode() {
        FragmentActivity main = openMainMenu();
        tap(main, "Wake-up Call");
        idle();
        View form = main.getSupportFragmentManager().findFragmentByTag("RequestDialogFragment").requireView();
        // Both the info request and the visible content are awaited, so the fields are filled on
        // the loaded form after exactly one info request.
        assertTrue(idleUntil(() -> server.posted("WSWakeupService.asmx/getWakeupInfo").size() == 1
                && form.findViewById(R.id.requestdialog_content).getVisibility() == View.VISIBLE));

        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Smith");
        ((EditText) form.findViewById(R.id.requestdialog_room)).setText("1204");
        ((EditText) form.findViewById(R.id.requestdialog_accesscode)).setText("4711");
        form.findViewById(R.id.requestdialog_submit).performClick();
        // With the name Smith against room 1204 and code 4711, the check fails on the name: the
        // form shows Not valid and nothing is saved.
        assertTrue(idleUntil(() -> form.findViewById(R.id.requestdialog_nameerror).getVisibility() == View.VISIBLE));
        assertEquals("Not valid", ((TextView) form.findViewById(R.id.requestdialog_nameerror)).getText().toString());
        assertEquals(0, server.posted("WSWakeupService.asmx/SaveWakeupRequest").size());

        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Lovelace");
        form.findViewById(R.id.requestdialog_submit).performClick();
        // Only the name changed, so Lovelace, 1204 and 4711 is the accepted identity; the saved
        // wake-up request carries a snooze time of 0.
        assertTrue(sentOnce("WSWakeupService.asmx/SaveWakeupRequest").contains("<SnoozeTime>0</SnoozeTime>"));
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SubmitConfirmationDialogFragment") != null));
    }

    /** Housekeeping: a cleaning for the room, and maintenance only once the guest says what needs fixing. */
    @Test
    public void housekeepingRequestsTheCleaningAndTheRepairNamed() {
        FragmentActivity main = openHousekeeping("Room cleaning");
        tap(main, "Room cleaning");
        submitAsTheGuest(openForm(main));
        assertTrue(sentOnce("WSHouseKeeping.asmx/SaveCleaningRequest").contains("<systemFunction>Cleaning</systemFunction>"));
        // The confirmation must be dismissed before the next tap, which has to reach the
        // housekeeping screen beneath it.
        dismissConfirmation(main);

        tap(main, "Maintenance");
        View form = openForm(main);
        submitAsTheGuest(form);
        idle();
        // A maintenance request without its item is refused at the form with Required, and
        // SaveEngineeringRequest stays unposted.
        assertEquals("Required", ((TextView) field(form, "What needs fixing").findViewById(R.id.requestfield_error)).getText().toString());
        assertTrue(server.posted("WSHouseKeeping.asmx/SaveEngineeringRequest").isEmpty());
        // Option 1 of the list is the entry sent as Television.
        choose(field(form, "What needs fixing").findViewById(R.id.requestfield_text), 1);
        form.findViewById(R.id.requestdialog_submit).performClick();
        assertTrue(sentOnce("WSHouseKeeping.asmx/SaveEngineeringRequest").contains("<item>Television</item>"));
    }

    @Test
    public void taxiRequestNeedsWhereFromAndWhereTo() {
        FragmentActivity main = openMainMenu();
        tap(main, "Transportation");
        assertTrue(idleUntil(() -> find(main, "Taxi") != null));
        tap(main, "Taxi");
        View form = openForm(main);
        // The detail request names the taxi's detail id, showing that the form loaded the entry
        // tapped.
        assertTrue(server.posted("WSTransportationService.asmx/getTransportationDetail").get(0).contains("\"detailId\":\"t-taxi\""));
        ((EditText) form.findViewById(R.id.requestdialog_fromfield)).setText("Harbour Hotel");
        submitAsTheGuest(form);
        idle();
        assertEquals("Required", ((TextView) form.findViewById(R.id.requestdialog_tofielderror)).getText().toString());
        assertTrue(server.posted("WSTransportationService.asmx/SaveTaxiRequest").isEmpty());
        ((EditText) form.findViewById(R.id.requestdialog_tofield)).setText("JFK Terminal 4");
        form.findViewById(R.id.requestdialog_submit).performClick();
        // Pickup and destination appear side by side, in that order, in the saved body.
        assertTrue(sentOnce("WSTransportationService.asmx/SaveTaxiRequest")
                .contains("<PickUpAdd>Harbour Hotel</PickUpAdd><Destination>JFK Terminal 4</Destination>"));
    }

    @Test
    public void valetBringsTheCarOfTheTicketGiven() {
        FragmentActivity main = openMainMenu();
        tap(main, "Valet Parking");
        View form = openForm(main);
        submitAsTheGuest(form);
        idle();
        // The ticket field is required, and its error sits inside the field's block, which is
        // found under its header.
        assertEquals("Required", ((TextView) field(form, "Ticket number").findViewById(R.id.requestfield_error)).getText().toString());
        ((EditText) field(form, "Ticket number").findViewById(R.id.requestfield_text)).setText("A-217");
        form.findViewById(R.id.requestdialog_submit).performClick();
        assertTrue(sentOnce("WSValetParking.asmx/SaveParkingRequest").contains("<Ticket>A-217</Ticket>"));
    }

    /** A hotel that asks only for the access code still refuses a request for another room than the guest's. */
    @Test
    public void hotelRefusesARequestForAnotherRoom() {
        // Switches the test server's settings to code-only authentication before the app starts.
        server.section("settings").addProperty("authentication", "code");
        FragmentActivity main = openMainMenu();
        tap(main, "Valet Parking");
        View form = openForm(main);
        ((EditText) field(form, "Ticket number").findViewById(R.id.requestfield_text)).setText("A-217");
        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Lovelace");
        ((EditText) form.findViewById(R.id.requestdialog_room)).setText("807");
        ((EditText) form.findViewById(R.id.requestdialog_accesscode)).setText("4711");
        form.findViewById(R.id.requestdialog_submit).performClick();
        // Room 807 is not the guest's room: the request is posted once, and the refusal comes back
        // as the access-code error.
        assertTrue(idleUntil(() -> form.findViewById(R.id.requestdialog_accesscodeerror).isShown()));
        assertEquals(1, server.posted("WSValetParking.asmx/SaveParkingRequest").size());

        ((EditText) form.findViewById(R.id.requestdialog_room)).setText("1204");
        form.findViewById(R.id.requestdialog_submit).performClick();
        assertTrue(idleUntil(() -> fragment(main.getSupportFragmentManager(), "SubmitConfirmationDialogFragment") != null));
        // Under code-only authentication the last-name lookup is never posted, across both
        // submissions.
        assertTrue(server.posted("WSGuestUser.asmx/getAccessLastName").isEmpty());
    }

    /** The concierge calls back, so the phone number must be one it can call. */
    @Test
    public void conciergeRequestNeedsAPhoneNumberItCanCall() {
        FragmentActivity main = openMainMenu();
        tap(main, "Concierge");
        View form = openForm(main);
        // Option 0 is the entry sent as Theatre tickets; the phone 555-01 is then refused as not
        // valid.
        choose(field(form, "How can we help").findViewById(R.id.requestfield_text), 0);
        ((EditText) field(form, "Phone").findViewById(R.id.requestfield_text)).setText("555-01");
        submitAsTheGuest(form);
        idle();
        assertEquals("Not valid", ((TextView) field(form, "Phone").findViewById(R.id.requestfield_error)).getText().toString());
        ((EditText) field(form, "Phone").findViewById(R.id.requestfield_text)).setText("212 555 0100");
        form.findViewById(R.id.requestdialog_submit).performClick();
        // The phone precedes the request type in the saved body.
        assertTrue(sentOnce("WSGuestService.asmx/SaveConciergeRequest")
                .contains("<Phone>212 555 0100</Phone><RequestType>Theatre tickets</RequestType>"));
    }

    /** Lost and found takes anyone's name, sent with the arrival day for an unknown room, and asks the hotel's own questions. */
    @Test
    public void lostAndFoundTakesTheNameWithoutTheRoomsCheck() {
        FragmentActivity main = openMainMenu();
        tap(main, "Lost and found");
        View form = openForm(main);
        // The custom info is asked for under the lost-and-found menu id m-lost, and the room field
        // stays hidden.
        assertTrue(server.posted("WSGuestService.asmx/getCustomInfo").get(0).contains("\"menuId\":\"m-lost\""));
        assertFalse(form.findViewById(R.id.requestdialog_room).isShown());
        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Ada Lovelace");
        ((EditText) field(form, "Phone").findViewById(R.id.requestfield_text)).setText("212 555 0100");
        // the hotel's questions are the form's own fields, each under its question
        ((EditText) ((ViewGroup) field(form, "What was lost")).getChildAt(2)).setText("Umbrella");
        // The second question, Where, is left empty and is still sent.
        form.findViewById(R.id.requestdialog_submit).performClick();
        String sent = sentOnce("WSGuestService.asmx/SaveCustomRequest");
        // The name goes out as typed, then a space and, in parentheses, three word characters, a
        // dot and two two-digit groups; the room is sent as Unknown.
        assertTrue(sent, sent.matches(".*<GuestName>Ada Lovelace \\(\\w{3}\\.\\d{2}\\.\\d{2}\\)</GuestName><RoomID>Unknown</RoomID>.*"));
        // Each hotel question becomes an item in order, and an unanswered one keeps an empty
        // value.
        assertTrue(sent, sent.contains("<Type>Lost and found</Type><RequestTypes><item><name>What was lost</name><value>Umbrella</value></item>"
                + "<item><name>Where</name><value></value></item></RequestTypes>"));
        // Neither identity lookup is posted, so the name is taken without any check against a
        // room.
        assertTrue(server.posted("WSGuestUser.asmx/getAccess").isEmpty() && server.posted("WSGuestUser.asmx/getAccessLastName").isEmpty());
    }

    /** The request form the menu opened, once its page has loaded. */
    static View openForm(FragmentActivity main) {
        // Idles first so the fragment the tap opened exists before its tag is looked up;
        // requireView fails on a fragment without a view.
        idle();
        View form = fragment(main.getSupportFragmentManager(), "RequestDialogFragment").requireView();
        assertTrue(idleUntil(() -> form.findViewById(R.id.requestdialog_content).getVisibility() == View.VISIBLE));
        return form;
    }

    /** Picks the option at that place from the list the field opens. */
    private static void choose(View field, int option) {
        field.performClick();
        // Clicking the field opens the popup, which must be the latest one the application shadow
        // records; position and id both get the index, so choose(field, 1) clicks the second
        // entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((OptionsPicker) popup.getContentView().findViewById(R.id.optionspicker_picker)).performItemClick(null, option, option);
        idle();
    }

    private static void dismissConfirmation(FragmentActivity main) {
        // The confirmation shows up only after queued work, so it is awaited before dismiss is
        // called.
        assertTrue(idleUntil(() -> fragment(main.getSupportFragmentManager(), "SubmitConfirmationDialogFragment") != null));
        ((DialogFragment) fragment(main.getSupportFragmentManager(), "SubmitConfirmationDialogFragment")).dismiss();
        idle();
    }

    /** The form's field under that header. */
    static View field(View form, String header) {
        // The header's text view and its input share a parent, which is returned as the field; a
        // header that is not found fails here.
        return (View) find(form, header).getParent();
    }

    /** Fills in the guest's name, room and access code and submits the form. */
    static void submitAsTheGuest(View form) {
        ((EditText) form.findViewById(R.id.requestdialog_name)).setText("Lovelace");
        ((EditText) form.findViewById(R.id.requestdialog_room)).setText("1204");
        ((EditText) form.findViewById(R.id.requestdialog_accesscode)).setText("4711");
        // Only clicks submit; callers idle or poll themselves before checking the result.
        form.findViewById(R.id.requestdialog_submit).performClick();
    }
}
