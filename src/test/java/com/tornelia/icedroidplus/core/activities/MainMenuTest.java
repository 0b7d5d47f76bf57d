/*
 * Exercises the phone's main menu against the shared test server. Each test opens the menu through
 * the base fixture, taps items by their text, and idles the main looper until the expected view,
 * dialog fragment or started intent appears. Dialogs are found by their fragment tags, new screens
 * by the next started activity, and server effects by the request bodies the server recorded per
 * endpoint. Tests that change server data, such as PINs or the paid state, do so before the screen
 * loads or before the tap that reads it.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.RequestDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** On a phone, the main menu, its sub-menus, announcements, the PIN, the paywall and the menu log. */
public class MainMenuTest extends HotelAppTest {

    /**
     * The screen under test. dialog looks tags up in its fragment manager, so it must be set
     * first.
     */
    private FragmentActivity main;

    private Intent nextScreen() {
        // getNextStartedActivity consumes the intent, so a second call returns the next start, or
        // null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Fragment dialog(String tag) {
        // Idles first so that a pending fragment transaction has been committed before the lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void menuOpensItsSubMenuFromTheServerAndTheSubMenuOpensItsScreen() {
        main = openMainMenu();
        tap(main, "Dining");
        // The sub-menu items come from getUserRestaurantMenus, which is requested with the guest's
        // id.
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));
        assertTrue(server.posted("WSDiningService.asmx/getUserRestaurantMenus").get(0).contains("guest-1"));
        // the tap is logged with the guest
        assertTrue(idleUntil(() -> server.posted("QA.asmx/ActivityAccess").stream()
                .anyMatch(log -> log.contains("\"functionName\":\"Dining\"") && log.contains("guest-1"))));

        tap(main, "In-Room Dining");
        Intent store = nextScreen();
        assertEquals(StoreIceActivity.class.getName(), store.getComponent().getClassName());
        // The store screen learns its kind from the storeType extra.
        assertEquals(StoreType.DINING, store.getSerializableExtra("storeType"));
    }

    @Test
    public void pinProtectedMenuOpensOnlyWithItsPin() {
        main = openMainMenu();
        tap(main, "Housekeeping");
        // In the default data Housekeeping carries a PIN, so tapping it shows the PIN dialog
        // instead of the sub-menu.
        Fragment pin = dialog("PinDialogFragment");
        assertNotNull(pin);

        ((TextView) pin.requireView().findViewById(R.id.pindialog_pin)).setText("1111");
        // A wrong PIN shows the error view, keeps the dialog open and opens no sub-menu.
        pin.requireView().findViewById(R.id.pindialog_submit).performClick();
        assertEquals(View.VISIBLE, pin.requireView().findViewById(R.id.pindialog_pinerror).getVisibility());
        assertNotNull(dialog("PinDialogFragment"));
        assertNull(find(main, "Housekeeping", R.id.phonesubmenu_title));

        ((TextView) pin.requireView().findViewById(R.id.pindialog_pin)).setText("2468");
        // The matching PIN closes the dialog and opens the Housekeeping sub-menu, found by its
        // phonesubmenu_title.
        pin.requireView().findViewById(R.id.pindialog_submit).performClick();
        assertNull(dialog("PinDialogFragment"));
        assertNotNull(find(main, "Housekeeping", R.id.phonesubmenu_title));
    }

    @Test
    public void rightPinOpensTheItemOnceAndAClosedPinDialogOpensNothing() {
        JsonObject ics = server.section("ics");
        // A main-menu item and a Housekeeping sub-menu item both get PIN 1357 before the screen
        // opens, so the menu data already carries it when loaded.
        ics.getAsJsonArray("WSSystemFunction.asmx/getUserMainMenus").get(7).getAsJsonObject().addProperty("PIN", "1357");
        ics.getAsJsonArray("WSHouseKeeping.asmx/getUserTopMenus").get(2).getAsJsonObject().addProperty("PIN", "1357");
        main = openHousekeeping("Room cleaning");

        // the sub-menu item's PIN dialog closed with nothing typed: no form
        tap(main, "Room cleaning");
        // fragment is used without idling, so the lookup sees the dialog right after the tap.
        Fragment pin = fragment(main.getSupportFragmentManager(), "PinDialogFragment");
        pin.requireView().findViewById(R.id.pindialog_close).performClick();
        idle();
        assertNull(fragment(main.getSupportFragmentManager(), "PinDialogFragment"));
        // Closing the PIN dialog must not fall through to the request form.
        assertNull(fragment(main.getSupportFragmentManager(), "RequestDialogFragment"));

        // the sub-menu was opened once: one Back is the main menu
        main.getOnBackPressedDispatcher().onBackPressed();
        // Had the sub-menu been pushed twice, one Back would leave it showing. The wait therefore
        // needs both the title gone and the main items back.
        assertTrue(idleUntil(() -> find(main, "Housekeeping", R.id.phonesubmenu_title) == null && find(main, "Dining") != null));

        // the right PIN opens one wake-up form
        tap(main, "Wake-up Call");
        View wakeUpPin = dialog("PinDialogFragment").requireView();
        ((TextView) wakeUpPin.findViewById(R.id.pindialog_pin)).setText("1357");
        wakeUpPin.findViewById(R.id.pindialog_submit).performClick();
        idle();
        // Counting every RequestDialogFragment catches a form added twice by one PIN submit.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(RequestDialogFragment.class::isInstance).count());
    }

    @Test
    public void premiumMenuStaysBehindThePaywallUntilTheGuestHasPaid() {
        main = openMainMenu();
        tap(main, "Spa");
        Fragment paywall = dialog("PayWallDialogFragment");
        assertNotNull(paywall);
        View upgrade = paywall.requireView().findViewById(R.id.paywall_upgrade);
        // The upgrade button becomes visible only once the paywall has loaded, hence the wait.
        assertTrue(idleUntil(() -> upgrade.getVisibility() == View.VISIBLE));

        upgrade.performClick();
        // Before the guest has paid, the purchase request is sent once, the paywall and its button
        // stay, and no screen starts.
        assertTrue(idleUntil(() -> server.posted("WSGuestUser.asmx/GuestPurchasePremium").size() == 1
                && upgrade.getVisibility() == View.VISIBLE));
        assertNotNull(dialog("PayWallDialogFragment"));
        assertNull(nextScreen());

        // After setPaid marks the guest as paid on the server, the same button opens the Spa store
        // and dismisses the paywall.
        server.setPaid("guest-1");
        upgrade.performClick();
        // A one-element array, because the lambda can't assign a local; it keeps the intent for
        // the asserts after the wait.
        Intent[] store = new Intent[1];
        assertTrue(idleUntil(() -> (store[0] = nextScreen()) != null));
        assertEquals(StoreType.SPA, store[0].getSerializableExtra("storeType"));
        assertNull(dialog("PayWallDialogFragment"));
    }

    @Test
    public void announcementsRotateReportEachShowingAndOpenTheirDetail() {
        main = openMainMenu();
        assertTrue(idleUntil(() -> find(main, "Spa week") != null));
        main.findViewById(R.id.MainLayout_Announcement).performClick();
        Fragment detail = dialog("AnnouncementDetailDialogFragment");
        tap(detail.requireView(), "Book now");
        Intent browser = nextScreen();
        assertEquals(BrowserIceActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://hotel.example/spa", browser.getStringExtra("url"));
        // Following the detail's link reports exactly one access for that ad.
        assertTrue(sentOnce("WSAdvertisingService.asmx/SaveAdvertisingAccess").contains("ad-spa"));

        // the banner turns every 10 s, and the spa week is shown once per guest
        List<String> views = server.posted("WSAdvertisingService.asmx/SaveAdvertisingView");
        // idleFor advances the looper clock by 10 s, which fires the banner's next turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(idleUntil(() -> views.size() == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(idleUntil(() -> views.size() == 3));
        // A final idle with the count still at 3 shows that no extra view was reported.
        idle();
        assertEquals(3, views.size());
        assertTrue(views.get(0).contains("<AdvertisingId>ad-spa</AdvertisingId>"));
        // The first view reports the spa ad. The third reports the brunch ad with its name and
        // impression count in the body.
        assertTrue(views.get(2).contains("<AdvertisingId>ad-brunch</AdvertisingId><AdvertisingName>Sunday brunch</AdvertisingName><AdImpression>1</AdImpression>"));
    }
}
