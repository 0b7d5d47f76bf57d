package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.acker.simplezxing.activity.CaptureActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreDateTimeDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationHelpDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationRememberedDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryOptionDialogFragment;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import org.joda.time.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/** J31 on a phone: in-room dining lists its menu's items; the first item asks for a delivery time and goes in the cart; the order is sent once the guest proves the room. */
public class StoreTest extends HotelAppTest {

    @Test
    public void diningOrderIsSentOnceTheGuestProvesTheRoom() {
        FragmentActivity store = openDining(openMainMenu());
        addClubSandwich(store);
        // the first item of a dining order asks when to deliver it, within the menu's hours
        shownView(store, StoreDateTimeDialogFragment.class).findViewById(R.id.storedatetimedialog_done).performClick();
        idle();
        assertEquals(1, StoreIceActivity.CART.getItemCount());
        assertTrue(StoreIceActivity.CART.orderDateTime.isAfterNow());
        assertTrue(server.posted("WSDiningService.asmx/getItemsByMenu").get(0).contains("d-sandwiches"));

        // the order: for one person, by a guest of the public phone who proves the room with its access code
        View order = openOrder(store);
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("0000");
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_accesscodeerror).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").isEmpty());
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_confirmation).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").get(0).contains("Club sandwich"));
    }

    /**
     * J32: a dining store that also delivers to the pool; the guest says where with the lounger's
     * code, the order carries that place, and the next order offers the remembered place.
     */
    @Test
    public void poolsideOrderCarriesTheScannedLoungerAndTheNextOneRemembersIt() {
        FragmentActivity main = openMainMenu();
        FragmentActivity store = openPoolsideStore(main);
        View location = shownView(store, StoreRemoteDeliveryLocationDialogFragment.class);
        tap(location, "Save location");
        // no place given: the dialog stays
        assertNotNull(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class));
        tap(location, "Where do I find it?");
        assertNotNull(find(shownView(store, StoreRemoteDeliveryLocationHelpDialogFragment.class), "The number is on the lounger's back"));
        store.getSupportFragmentManager().getFragments().stream()
                .filter(StoreRemoteDeliveryLocationHelpDialogFragment.class::isInstance)
                .forEach(help -> ((DialogFragment) help).dismiss());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("simplezxing.scan.result", "Lounger 12");
        try {
            tap(location, "Scan the lounger's code");
            Intent scan = shadowOf(store).getNextStartedActivityForResult().intent;
            Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
            shadowOf(store).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("simplezxing.scan.result");
        }
        idle();
        assertEquals("Lounger 12", StoreIceActivity.CART.deliverLocation);
        assertNull(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class));

        View order = openOrder(store);
        assertNotNull(find(order, "Lounger 12"));
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_confirmation).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").get(0).contains("<Location>Lounger 12</Location>"));

        FragmentActivity again = openDining(main);
        addClubSandwich(again);
        tap(shownView(again, StoreRemoteDeliveryOptionDialogFragment.class), "To the pool");
        View remembered = shownView(again, StoreRemoteDeliveryLocationRememberedDialogFragment.class);
        assertNotNull(find(remembered, "Lounger 12"));
        tap(remembered, "Yes, bring it here");
        assertEquals("Lounger 12", StoreIceActivity.CART.deliverLocation);
    }

    /** J32 by NFC: the lounger's tag gives its address as the place. */
    @Test
    public void poolsideLocationIsReadFromTheLoungersTag() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        FragmentActivity store = openPoolsideStore(openMainMenu());
        tap(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class), "Tap the lounger's tag");
        Intent read = shadowOf(store).getNextStartedActivityForResult().intent;
        ActivityController<NFCIceActivity> reader = Robolectric.buildActivity(NFCIceActivity.class, read).setup();
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("https://harbour.example/pool/L12"));
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        shadowOf(store).receiveResult(read, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
        idle();
        assertEquals("https://harbour.example/pool/L12", StoreIceActivity.CART.deliverLocation);
    }

    /** Opens dining, which also delivers to the pool, adds an item and chooses the pool. */
    private FragmentActivity openPoolsideStore(FragmentActivity main) {
        server.section("ics").getAsJsonObject("WSDiningService.asmx/getDiningStore")
                .addProperty("DeliveryOptionsLink", server.getBaseUrl() + "/feeds/store/remote-pages.json");
        FragmentActivity store = openDining(main);
        addClubSandwich(store);
        tap(shownView(store, StoreRemoteDeliveryOptionDialogFragment.class), "To the pool");
        return store;
    }

    /** Opens in-room dining from the main menu and waits for its first menu's items. */
    private static FragmentActivity openDining(FragmentActivity main) {
        tap(main, "Dining");
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));
        tap(main, "In-Room Dining");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreType.DINING, next.getSerializableExtra("storeType"));
        FragmentActivity store = Robolectric.buildActivity(StoreIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> find(store, "Club sandwich") != null));
        return store;
    }

    private static void addClubSandwich(FragmentActivity store) {
        tap(store, "Club sandwich");
        idle();
        View add = shownView(store, StoreItemDetailDialogFragment.class).findViewById(R.id.storeitemdetaildialog_add);
        assertTrue(idleUntil(add::isEnabled));
        add.performClick();
        idle();
    }

    /** Opens the order dialog and fills in one person and the guest of the public phone, all but the access code. */
    private static View openOrder(FragmentActivity store) {
        store.findViewById(R.id.storeactivity_order).performClick();
        idle();
        View order = shownView(store, StoreOrderDialogFragment.class);
        order.findViewById(R.id.storeorderdialog_plusquantity).performClick();
        ((TextView) order.findViewById(R.id.storeorderdialog_name)).setText("Lovelace");
        ((TextView) order.findViewById(R.id.storeorderdialog_room)).setText("1204");
        return order;
    }

    @Test
    public void menuTakesOrdersWithinItsHoursOnly() {
        IceStoreCartManager cart = new IceStoreCartManager(Robolectric.buildActivity(FragmentActivity.class).setup().get(), StoreType.DINING);
        StoreMenuTime breakfast = StoreMenuTime.parseJsonList("[{\"Period\": \"DAILY\", \"StartTime\": \"6:00 AM\", \"EndTime\": \"10:30 AM\"}]").get(0);
        DateTime day = new DateTime(2026, 12, 14, 0, 0);
        assertTrue(cart.checkMenuTimeValid(day.withTime(6, 0, 0, 0), breakfast));
        assertTrue(cart.checkMenuTimeValid(day.withTime(10, 30, 0, 0), breakfast));
        assertFalse(cart.checkMenuTimeValid(day.withTime(10, 31, 0, 0), breakfast));
        assertFalse(cart.checkMenuTimeValid(day.withTime(5, 59, 0, 0), breakfast));
    }
}
