/*
 * Starts BrowserIceActivity with URL extras in Robolectric and checks, through the WebView shadow,
 * what it loads, along with the activities it starts. The share and print cases run against the
 * test server from HotelAppTest, idling the main looper until the expected post or text appears.
 * Each print case opens its dialog through openPrintDialog, which simulates a device location
 * after the dialog is shown.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The in-app browser's address bar and its back, forward and refresh, PDF and other links, and sharing a page by e-mail. */
public class BrowserTest extends HotelAppTest {

    /**
     * Asks for the address bar, which the address-bar case types into.
     */
    private static BrowserIceActivity open(String url) {
        return Robolectric.buildActivity(BrowserIceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserIceActivity.class)
                        .putExtra("url", url).putExtra("showAddressBar", true)).setup().get();
    }

    @Test
    public void addressBarLoadsAddressesAndSearchesForAnythingElse() {
        BrowserIceActivity browser = open("https://hotel.example/spa");
        WebView page = browser.findViewById(R.id.browseractivity_webview);
        assertEquals("https://hotel.example/spa", shadowOf(page).getLastLoadedUrl());

        EditText address = browser.findViewById(R.id.browseractivity_address);
        address.setText("harbour.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://harbour.com", shadowOf(page).getLastLoadedUrl());
        address.setText("harbour spa");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text with a space is sent as a search query, with the space encoded as '+' and safe
        // search switched on.
        assertEquals("http://www.google.com/search?q=harbour+spa&safe=active", shadowOf(page).getLastLoadedUrl());

        // the pages the web engine has shown
        shadowOf(page).pushEntryToHistory("http://harbour.com");
        // Two history entries make both going back and going forward possible, so each button
        // below has something to act on.
        shadowOf(page).pushEntryToHistory("http://www.google.com/search?q=harbour+spa&safe=active");
        browser.findViewById(R.id.browseractivity_back).performClick();
        browser.findViewById(R.id.browseractivity_forward).performClick();
        browser.findViewById(R.id.browseractivity_refresh).performClick();
        // Each button passes its one click to the WebView once.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void pdfLinkOpensThePdfScreenInstead() {
        BrowserIceActivity browser = open("https://hotel.example/menu.pdf");
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A URL ending in .pdf is handed to PdfIceActivity as the intent's data, which that screen
        // reads with getDataString, and the browser finishes.
        assertEquals(PdfIceActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://hotel.example/menu.pdf", pdf.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void linksOpenTheDialerTheMailAppAndOtherApps() {
        CustomLinkMovementMethod links = new CustomLinkMovementMethod(Robolectric.buildActivity(Activity.class).setup().get());
        // Spaces around the link are tolerated, and a tel: link opens the dialer rather than
        // placing a call.
        assertTrue(links.handleUrl(" tel:+12125550100 "));
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(links.handleUrl("mailto:desk@hotel.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(links.handleUrl("package://com.example.tv"));
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("package://com.example.tv", app.getDataString());
    }

    @Test
    public void shareSendsThePageByEmailWithTheGuestsComment() {
        startApp();
        BrowserIceActivity browser = open("https://hotel.example/spa");
        browser.findViewById(R.id.browseractivity_share).performClick();
        idle();
        View share = browser.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment").requireView();
        TextView error = share.findViewById(R.id.sharedialog_emailaddresserror);
        // Sending with an empty address shows the first error.
        share.findViewById(R.id.sharedialog_send).performClick();
        assertEquals("Enter an e-mail address", error.getText().toString());
        ((EditText) share.findViewById(R.id.sharedialog_emailaddress)).setText("grace at example.org");
        share.findViewById(R.id.sharedialog_send).performClick();
        assertEquals("Not an e-mail address", error.getText().toString());
        idle();
        // Neither refused address reached the server.
        assertTrue(server.posted("WSGuestUser.asmx/sendEmail").isEmpty());
        ((EditText) share.findViewById(R.id.sharedialog_emailaddress)).setText("grace@example.org");
        ((EditText) share.findViewById(R.id.sharedialog_comment)).setText("Let's go");
        share.findViewById(R.id.sharedialog_send).performClick();
        // The send is asynchronous, so the looper is idled until the post arrives.
        assertTrue(idleUntil(() -> !server.posted("WSGuestUser.asmx/sendEmail").isEmpty()));
        String email = server.posted("WSGuestUser.asmx/sendEmail").get(0);
        assertTrue(email, email.contains("\"emailaddress\":\"grace@example.org\""));
        // The body puts the comment, two <br> breaks and the page URL together, with each '/'
        // escaped as '\/' by the JSON encoding.
        assertTrue(email, email.contains("Let's go<br><br>https:\\/\\/hotel.example\\/spa"));
    }

    /** The print dialog finds the printers near the device and queues the page for one. */
    @Test
    public void printQueuesThePageOnAPrinterNearTheDevice() {
        // The simulated position decides which printers the dialog lists: one is expected and
        // another must be absent.
        View print = openPrintDialog(40.7030, -74.0160);
        assertTrue(idleUntil(() -> find(print, "Harbour Hotel Business Centre") != null));
        assertNull(find(print, "Boston Copy Centre"));
        tap(print, "Airport Print Shop");
        // Printing without an e-mail address is refused with a prompt.
        tap(print, "Print");
        assertNotNull(find(print, "Enter a valid e-mail address"));
        ((EditText) print.findViewById(R.id.printdialog_emailaddress)).setText("ada@example.org");
        tap(print, "Print");
        assertTrue(idleUntil(() -> find(print, "Your document is queued") != null));
        // Exactly one job was queued, and it carries the chosen printer's id and the address.
        assertEquals(1, server.printJobs.size());
        assertTrue(server.printJobs.get(0).contains("jfk-print"));
        assertTrue(server.printJobs.get(0).contains("ada@example.org"));
        // the printed picture is not left where other apps can read it
        assertFalse(new File(Environment.getExternalStorageDirectory(), "print.png").exists());
    }

    @Test
    public void printSaysSoWhenNoPrinterIsNearTheDevice() {
        // At this position the printer search finds nothing, and the dialog says so.
        View print = openPrintDialog(51.5074, -0.1278);
        assertTrue(idleUntil(() -> find(print, "No printers near you") != null));
    }

    /** A print dialog that the system recreates has lost the page, so it closes rather than print nothing. */
    @Test
    public void printDialogTheSystemRecreatesCloses() {
        // Kept as a controller so the activity can be recreated.
        ActivityController<BrowserIceActivity> browser = Robolectric.buildActivity(BrowserIceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserIceActivity.class).putExtra("url", "https://hotel.example/spa")).setup();
        browser.get().findViewById(R.id.browseractivity_print).performClick();
        idle();
        assertNotNull(browser.get().getSupportFragmentManager().findFragmentByTag("PrintDialogFragment"));
        // Recreation restores the fragment manager's fragments, so finding no print dialog
        // afterwards shows that the dialog closed itself.
        browser.recreate();
        idle();
        assertNull(browser.get().getSupportFragmentManager().findFragmentByTag("PrintDialogFragment"));
    }

    /** Opens the print dialog of a page on an in-room tablet that is at the given place. */
    private View openPrintDialog(double latitude, double longitude) {
        asInRoomTablet();
        startApp();
        // Location permissions are granted before the dialog opens, so it can ask for the device's
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BrowserIceActivity browser = open("https://hotel.example/spa");
        browser.findViewById(R.id.browseractivity_print).performClick();
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        // The position is simulated only after the dialog is shown, so the dialog's location
        // request is already waiting for it.
        shadowOf((LocationManager) browser.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return browser.getSupportFragmentManager().findFragmentByTag("PrintDialogFragment").requireView();
    }
}
