/*
 * Exercises the phone's store screens end to end against the test hotel server, then inspects the
 * XML bodies the server recorded. Each test opens a store from the main menu, fills the shared
 * cart through the item dialogs and sends the order. The private helpers run in a fixed order.
 * openStore builds the store activity from the intent the menu tap records, and addItem adds
 * through the item detail dialog. whenever confirms the delivery time the first item asks for.
 * openOrder fills the order dialog, and sendOrder submits it with the accepted access code. The
 * cart is the static StoreIceActivity.CART, read directly for counts, times and delivery places.
 * The last test checks the cart manager's menu-hours rule without any store screen.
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.acker.simplezxing.activity.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreDateTimeDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemAvailabilityDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreNextDayWarningDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreCategoryItemsDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOptionSelectionDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationHelpDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationRememberedDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryOptionDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreUpsellDialogFragment;
import com.tornelia.icedroidplus.core.fragments.TermsAndConditionsDialogFragment;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/** On a phone, each kind of store, from its menus to the order sent once the guest proves the room, and the rules its cart and forms keep. */
public class StoreTest extends HotelAppTest {

    @Test
    public void diningOrderIsSentOnceTheGuestProvesTheRoom() {
        FragmentActivity store = openDining(openMainMenu());
        addClubSandwich(store);
        // the first item of a dining order asks when to deliver it, within the menu's hours
        whenever(store);
        // The item reaches the cart only once the time dialog has closed. The laundry and next-day
        // tests show the count still at zero before that.
        assertEquals(1, StoreIceActivity.CART.getItemCount());
        // The time the dialog offers by default lies in the future.
        assertTrue(StoreIceActivity.CART.orderDateTime.isAfterNow());
        // The first items request names the menu the store opens on.
        assertTrue(server.posted("WSDiningService.asmx/getItemsByMenu").get(0).contains("d-sandwiches"));

        // the order: for one person, by a guest of the public phone who proves the room with its access code
        View order = openOrder(store);
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("0000");
        // The access code 0000 is rejected: its error shows, no order is posted and the dialog
        // stays open. sendOrder then retries on the same view with 4711.
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_accesscodeerror).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").isEmpty());
        sendOrder(order);
        String sent = server.posted("WSDiningService.asmx/SaveDiningOrder").get(0);
        // The totals are worked out on the subtotal of 14.00. Gratuity is 14 × 0.15 = 2.10 and tax
        // is 14 × 0.08 = 1.12. Adding the 3.00 fee gives 20.22, so tax is taken on the subtotal
        // alone, not on the gratuity or the fee.
        assertTrue(sent, sent.contains("<ItemName>Club sandwich</ItemName>"));
        // 8% tax, 15% gratuity and a $3 service fee on $14
        assertTrue(sent, sent.contains("<SubTotal>14.0000</SubTotal><Gratuity>2.1000</Gratuity><DeliveryFee>3.0000</DeliveryFee>"
                + "<Tax>1.1200</Tax><TotalPrice>20.2200</TotalPrice>"));
    }

    /** An order the hotel did not take stays in the cart and can be sent again. */
    @Test
    public void diningOrderTheHotelDidNotTakeCanBeSentAgain() {
        // With its canned answer removed, the hotel does not take the order. The removed element
        // is kept so the same answer can be put back.
        JsonElement save = server.section("ics").remove("WSDiningService.asmx/SaveDiningOrder");
        FragmentActivity store = openDining(openMainMenu());
        addClubSandwich(store);
        whenever(store);
        View order = openOrder(store);
        View submit = order.findViewById(R.id.storeorderdialog_submit);
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        submit.performClick();
        // The test waits for both the recorded post and the submit button being enabled again.
        // Together these mean the failed attempt has finished, not merely started.
        assertTrue(idleUntil(() -> !server.posted("WSDiningService.asmx/SaveDiningOrder").isEmpty() && submit.isEnabled()));
        // After the failure the dialog still shows its form rather than a confirmation, and the
        // item stays in the cart.
        assertTrue(order.findViewById(R.id.storeorderdialog_content).isShown());
        assertEquals(1, StoreIceActivity.CART.getItemCount());

        // Putting the answer back lets the next submit from the same dialog succeed.
        server.section("ics").add("WSDiningService.asmx/SaveDiningOrder", save);
        sendOrder(order);
        // Two posts: the failed attempt and the retry.
        assertEquals(2, server.posted("WSDiningService.asmx/SaveDiningOrder").size());
    }

    /** The dining order offers the categories of the moment that the cart has nothing from; a dessert goes in as an upsell. */
    @Test
    public void diningOrderOffersADessertFromAnotherCategory() {
        // The server offers two upsell categories. The cart will already hold a sandwich, so only
        // desserts should be offered.
        server.section("ics").add("WSDiningService.asmx/getUpSellCategoriesbyTime", JsonParser.parseString(
                "[{\"CategoryId\": \"c-sandwiches\", \"CategoryName\": \"Sandwiches\"},"
                + " {\"CategoryId\": \"c-desserts\", \"CategoryName\": \"Desserts\"}]"));
        FragmentActivity store = openDining(openMainMenu());
        addClubSandwich(store);
        whenever(store);
        View order = openOrder(store);
        View upsell = shownView(store, StoreUpsellDialogFragment.class);
        GridView categories = upsell.findViewById(R.id.storeupselldialog_categories);
        assertTrue(idleUntil(() -> categories.getAdapter() != null));
        // One entry, because the sandwich category is left out once the cart has an item from it.
        assertEquals(1, categories.getAdapter().getCount());
        // Clicking position 0 opens the items of the one remaining category, desserts.
        categories.performItemClick(null, 0, 0);
        idle();
        View desserts = shownView(store, StoreCategoryItemsDialogFragment.class);
        assertTrue(idleUntil(() -> find(desserts, "Cheesecake") != null));
        addItem(store, desserts, "Cheesecake");
        desserts.findViewById(R.id.storecategoryitemsdialog_done).performClick();
        idle();
        // Two items: the sandwich and the cheesecake.
        assertEquals(2, StoreIceActivity.CART.getItemCount());

        sendOrder(order);
        String sent = server.posted("WSDiningService.asmx/SaveDiningOrder").get(0);
        // The cheesecake is sent as one item at 9.00.
        assertTrue(sent, sent.contains("<ItemName>Cheesecake</ItemName><ItemNum>1</ItemNum><Price>9.0000</Price>"));
        // The upsell item carries its category id as topMenuId and is flagged as an upsell.
        assertTrue(sent, sent.contains("<topMenuId>c-desserts</topMenuId><instruction></instruction><Upsell>true</Upsell>"));
    }

    /** A menu served only tomorrow: its first time is tomorrow's opening, which the guest is warned of. */
    @Test
    public void menuServedOnlyTomorrowWarnsTheOrderIsForTomorrow() {
        // withHour(12) keeps today's date in the hotel's zone, so plusDays(1) below names
        // tomorrow's weekday.
        ZonedDateTime noon = ZonedDateTime.now(ZoneId.of("America/New_York")).withHour(12);
        // The only menu time is tomorrow's weekday from 7:00 to 10:00 AM. At noon today, nothing
        // can be served before tomorrow's opening.
        server.section("ics").getAsJsonArray("WSDiningService.asmx/GetAllDiningMenus").get(0).getAsJsonObject()
                .add("MenuTimes", JsonParser.parseString("[{\"Period\": \"" + noon.plusDays(1).getDayOfWeek()
                        + "\", \"StartTime\": \"7:00 AM\", \"EndTime\": \"10:00 AM\"}]"));
        // the hotel's clock at noon
        DateTimeUtils.setCurrentMillisFixed(noon.toInstant().toEpochMilli());
        // Joda's clock stays fixed only inside this block. The finally restores the system clock
        // so later tests see real time.
        try {
            FragmentActivity store = openDining(openMainMenu());
            addClubSandwich(store);
            shownView(store, StoreDateTimeDialogFragment.class).findViewById(R.id.storedatetimedialog_done).performClick();
            idle();
            // Confirming the time alone adds nothing; the item goes in only after the next-day
            // warning is accepted.
            assertEquals(0, StoreIceActivity.CART.getItemCount());
            shownView(store, StoreNextDayWarningDialogFragment.class).findViewById(R.id.storenextdaywarningdialog_continue).performClick();
            idle();
            assertEquals(1, StoreIceActivity.CART.getItemCount());
            DateTime at = StoreIceActivity.CART.orderDateTime;
            assertEquals(noon.plusDays(1).getDayOfMonth(), at.getDayOfMonth());
            // The order is set for tomorrow at 7, the menu's opening hour.
            assertEquals(7, at.getHourOfDay());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /**
     * A dining store that also delivers to the pool; the guest says where with the lounger's
     * code, the order carries that place, and the next order offers the remembered place.
     */
    @Test
    public void poolsideOrderCarriesTheScannedLoungerAndTheNextOneRemembersIt() {
        // The main menu is kept because the second order is opened from it as well.
        FragmentActivity main = openMainMenu();
        FragmentActivity store = openPoolsideStore(main);
        View location = shownView(store, StoreRemoteDeliveryLocationDialogFragment.class);
        // Saving with no place entered must leave the location dialog open.
        tap(location, "Save location");
        // no place given: the dialog stays
        assertNotNull(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class));
        tap(location, "Where do I find it?");
        assertNotNull(find(shownView(store, StoreRemoteDeliveryLocationHelpDialogFragment.class), "The number is on the lounger's back"));
        // The help dialog is dismissed through the fragment manager, so only the location dialog
        // remains for the scan.
        store.getSupportFragmentManager().getFragments().stream()
                .filter(StoreRemoteDeliveryLocationHelpDialogFragment.class::isInstance)
                .forEach(help -> ((DialogFragment) help).dismiss());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scan returns the text of this property. The property is cleared in finally so it
        // cannot reach other tests.
        System.setProperty("simplezxing.scan.result", "Lounger 12");
        try {
            tap(location, "Scan the lounger's code");
            // The scanner is started for a result, so the test builds its CaptureActivity from the
            // recorded intent. The scanner's result code and data are then handed back to the
            // store by hand.
            Intent scan = shadowOf(store).getNextStartedActivityForResult().intent;
            Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
            shadowOf(store).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("simplezxing.scan.result");
        }
        idle();
        // The scanned text becomes the delivery place unchanged, and the location dialog closes.
        assertEquals("Lounger 12", StoreIceActivity.CART.deliverLocation);
        assertNull(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class));

        View order = openOrder(store);
        // The order dialog shows the place the order will carry.
        assertNotNull(find(order, "Lounger 12"));
        sendOrder(order);
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").get(0).contains("<Location>Lounger 12</Location>"));

        // A new dining store opened from the same main menu offers the remembered place once the
        // pool is chosen again.
        FragmentActivity again = openDining(main);
        addClubSandwich(again);
        tap(shownView(again, StoreRemoteDeliveryOptionDialogFragment.class), "To the pool");
        View remembered = shownView(again, StoreRemoteDeliveryLocationRememberedDialogFragment.class);
        assertNotNull(find(remembered, "Lounger 12"));
        tap(remembered, "Yes, bring it here");
        // Accepting the remembered place sets it on the cart without a new scan.
        assertEquals("Lounger 12", StoreIceActivity.CART.deliverLocation);
    }

    /** By NFC, the lounger's tag gives its address as the place. */
    @Test
    public void poolsideLocationIsReadFromTheLoungersTag() {
        // Both the adapter shadow and the package manager's NFC feature are set, so the store
        // treats NFC as present before the tag option is tapped.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        FragmentActivity store = openPoolsideStore(openMainMenu());
        tap(shownView(store, StoreRemoteDeliveryLocationDialogFragment.class), "Tap the lounger's tag");
        Intent read = shadowOf(store).getNextStartedActivityForResult().intent;
        // The reader activity is set up from the intent the store started for a result. The tag
        // then reaches it as a new NDEF_DISCOVERED intent carrying one URI record.
        ActivityController<NFCIceActivity> reader = Robolectric.buildActivity(NFCIceActivity.class, read).setup();
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("https://harbour.example/pool/L12"));
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        // The reader's result is handed back to the store by hand, as for the scanner.
        shadowOf(store).receiveResult(read, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
        idle();
        // The place is the record's whole URI, not a part of it.
        assertEquals("https://harbour.example/pool/L12", StoreIceActivity.CART.deliverLocation);
    }

    /** Laundry from housekeeping: a shirt needs its starch chosen, and the order carries the choice. */
    @Test
    public void laundryOrderCarriesTheChosenOption() {
        // The housekeeping screen is the menu handed to openStore, and the store's name is also
        // its menu entry.
        FragmentActivity store = openHousekeepingStore("Laundry", StoreType.LAUNDRY_VALET, "Shirt");
        View detail = addItem(store, "Shirt");
        // Adding the shirt before its starch is chosen leaves the cart empty. The detail dialog is
        // returned so the option can be set and the item added again.
        assertEquals(0, StoreIceActivity.CART.getItemCount());

        ((View) find(detail, "Starch").getParent()).findViewById(R.id.storeoptionsetfield_field).performClick();
        idle();
        View options = shownView(store, StoreOptionSelectionDialogFragment.class);
        ((View) find(options, "Light starch - $0.50").getParent()).findViewById(R.id.storeselectionitem_check).performClick();
        options.findViewById(R.id.storeoptionselection_done).performClick();
        idle();
        detail.findViewById(R.id.storeitemdetaildialog_add).performClick();
        idle();
        whenever(store);
        assertEquals(1, StoreIceActivity.CART.getItemCount());

        sendOrder(openOrder(store));
        String sent = server.posted("WSLaundryValetStore.asmx/SaveLaundryOrderMulOptionSet").get(0);
        assertTrue(sent, sent.contains("<selectedOption>Starch</selectedOption><selectedContent>Light starch</selectedContent>"));
        // The 6.50 total includes the 0.50 for light starch.
        assertTrue(sent, sent.contains("<TotalPrice>6.5000</TotalPrice>"));
    }

    /** Amenities from housekeeping: a free item requested for the room. */
    @Test
    public void amenityIsRequestedForTheRoom() {
        FragmentActivity store = openHousekeepingStore("Amenities", StoreType.REQUEST_ITEM, "Extra pillow");
        addItem(store, "Extra pillow");
        whenever(store);
        sendOrder(openOrder(store));
        String sent = server.posted("WSRequestItemStore.asmx/SaveRequestItemOrder").get(0);
        // The amenity is sent by its item id with a count of one.
        assertTrue(sent, sent.contains("<reqItemList><selectedItemData><ItemId>a-pillow</ItemId><ItemNum>1</ItemNum>"));
        // The room is the one openOrder typed into the order dialog.
        assertTrue(sent, sent.contains("<RoomNumber>1204</RoomNumber>"));
    }

    /**
     * Spa: the spa's booking system holds a treatment at its time; the same time again is taken,
     * so the next free times are offered and the one chosen is held.
     */
    @Test
    public void spaTreatmentIsHeldAtAFreeTime() {
        // The expiry is written as a .NET JSON date 86,400,000 ms after now, one day ahead, so the
        // premium has not lapsed while the spa is open.
        server.section("ics").getAsJsonObject("WSGuestUser.asmx/getUser")
                .addProperty("PremiumExpireTime", "/Date(" + (System.currentTimeMillis() + 86_400_000L) + ")/");
        FragmentActivity store = openStore(openMainMenu(), "Spa", StoreType.SPA, "Massage");

        // The first booking is held at the first time the detail offers.
        bookMassage(store);
        assertTrue(idleUntil(() -> StoreIceActivity.CART.getItemCount() == 1));
        // Booking the same time again finds it taken, so the availability dialog opens with other
        // times.
        bookMassage(store);
        View times = shownView(store, StoreItemAvailabilityDialogFragment.class);
        GridView offered = times.findViewById(R.id.storeitemavailability_times);
        // Four free times are offered; the first of them is chosen.
        assertEquals(4, offered.getAdapter().getCount());
        offered.getChildAt(0).findViewById(R.id.storeselectionitem_check).performClick();
        times.findViewById(R.id.storeitemavailability_done).performClick();
        idle();
        shownView(store, StoreItemDetailDialogFragment.class).findViewById(R.id.storeitemdetaildialog_add).performClick();
        // The cart holds both treatments only once the second has been held.
        assertTrue(idleUntil(() -> StoreIceActivity.CART.getItemCount() == 2));

        sendOrder(openOrder(store));
        String sent = server.posted("WSSpaService.asmx/SaveSpaOrderMulOptionSet").get(0);
        // Each treatment carries its own reservation id from the spa.
        assertTrue(sent, sent.contains("<ReservationId>spa-1</ReservationId>") && sent.contains("<ReservationId>spa-2</ReservationId>"));
    }

    /** A hotel's own store whose orders need the guest's e-signature; its terms are the store's policy. */
    @Test
    public void giftShopOrderNeedsTheGuestsSignature() {
        // Turning on the e-signature setting makes the store's order dialog require the signature
        // box.
        server.section("settings").addProperty("stores_e_signature_enabled", "true");
        FragmentActivity store = openStore(openMainMenu(), "Gift Shop", StoreType.CUSTOM, "Harbour mug");
        // The custom store's menus are requested with its store id.
        assertTrue(server.posted("WSDynamicStore.asmx/GetAllCustomMenus").get(0).contains("\"storeId\":\"m-shop\""));
        addItem(store, "Harbour mug");
        whenever(store);

        View order = openOrder(store);
        order.findViewById(R.id.storeorderdialog_viewtermsbutton).performClick();
        idle();
        // The terms dialog shows the store's own policy text.
        assertNotNull(find(shownView(store, TermsAndConditionsDialogFragment.class), "Unopened items within 30 days."));
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        // A valid access code alone does not send: without the signature box ticked, the error
        // shows and nothing is posted.
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        idle();
        assertTrue(order.findViewById(R.id.storeorderdialog_esignature_error).isShown());
        assertTrue(server.posted("WSDynamicStore.asmx/SaveStoreOrderMulOptionSet").isEmpty());
        ((CheckBox) order.findViewById(R.id.storeorderdialog_esignature)).setChecked(true);
        sendOrder(order);
        // The 1.44 tax at 8% implies an 18.00 subtotal, and 18.00 + 1.44 = 19.44. So this store
        // adds no gratuity and no fee.
        String sent = server.posted("WSDynamicStore.asmx/SaveStoreOrderMulOptionSet").get(0);
        // the mug's own 8% tax
        assertTrue(sent, sent.contains("<Tax>1.4400</Tax><TotalPrice>19.4400</TotalPrice><MainMenuId>m-shop</MainMenuId>"));
    }

    /** Asks the spa for a massage at the first time the detail offers, for the guest. */
    private static void bookMassage(FragmentActivity store) {
        tap(store, "Massage");
        idle();
        View detail = shownView(store, StoreItemDetailDialogFragment.class);
        assertTrue(idleUntil(detail.findViewById(R.id.storeitemdetaildialog_add)::isEnabled));
        ((TextView) detail.findViewById(R.id.storeitemdetaildialog_reservationname)).setText("Ada Lovelace");
        ((TextView) detail.findViewById(R.id.storeitemdetaildialog_reservationemail)).setText("ada@example.org");
        // The massage is added at whatever time the detail offers; the caller checks the cart
        // count.
        detail.findViewById(R.id.storeitemdetaildialog_add).performClick();
        idle();
    }

    /** Opens the housekeeping store of that name behind the menu's PIN and waits for the item. */
    private FragmentActivity openHousekeepingStore(String name, StoreType type, String item) {
        return openStore(openHousekeeping(name), name, type, item);
    }

    /** Opens the store of that menu and that type and waits for the item. */
    private static FragmentActivity openStore(FragmentActivity main, String menu, StoreType type, String item) {
        tap(main, menu);
        // The tap only records the store's intent. The store activity is built from it, and the
        // storeType extra shows which kind the menu asked for.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type, next.getSerializableExtra("storeType"));
        FragmentActivity store = Robolectric.buildActivity(StoreIceActivity.class, next).setup().get();
        // The store counts as ready once the item's name is listed.
        assertTrue(idleUntil(() -> find(store, item) != null));
        return store;
    }

    /** Opens dining, which also delivers to the pool, adds an item and chooses the pool. */
    private FragmentActivity openPoolsideStore(FragmentActivity main) {
        // The delivery options link must be set before openDining fetches the store, so that the
        // store offers delivery to the pool.
        server.section("ics").getAsJsonObject("WSDiningService.asmx/getDiningStore")
                .addProperty("DeliveryOptionsLink", server.getBaseUrl() + "/feeds/store/remote-pages.json");
        FragmentActivity store = openDining(main);
        addClubSandwich(store);
        // Adding the first item asks where to deliver, and choosing the pool opens the location
        // dialog.
        tap(shownView(store, StoreRemoteDeliveryOptionDialogFragment.class), "To the pool");
        return store;
    }

    /** Opens in-room dining from the main menu and waits for its first menu's items. */
    private static FragmentActivity openDining(FragmentActivity main) {
        tap(main, "Dining");
        // Dining first lists its stores, and the In-Room Dining entry starts the store.
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));
        return openStore(main, "In-Room Dining", StoreType.DINING, "Club sandwich");
    }

    /**
     * Adds the sandwich from the first menu without choosing any options.
     */
    private static void addClubSandwich(FragmentActivity store) {
        addItem(store, "Club sandwich");
    }

    /** Taps the item and adds it as it is, giving its detail dialog. */
    private static View addItem(FragmentActivity store, String name) {
        // Items listed on the store screen itself are found from its decor view.
        return addItem(store, store.getWindow().getDecorView(), name);
    }

    /** Taps the item where it is listed and adds it as it is, giving its detail dialog. */
    private static View addItem(FragmentActivity store, View list, String name) {
        tap(list, name);
        idle();
        View detail = shownView(store, StoreItemDetailDialogFragment.class);
        View add = detail.findViewById(R.id.storeitemdetaildialog_add);
        assertTrue(idleUntil(add::isEnabled));
        add.performClick();
        idle();
        // The dialog is returned even when the item still needs options, as for the shirt.
        return detail;
    }

    /** Takes the time the first item of an order offers. */
    private static void whenever(FragmentActivity store) {
        // Done keeps the time the dialog offers.
        shownView(store, StoreDateTimeDialogFragment.class).findViewById(R.id.storedatetimedialog_done).performClick();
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

    /** Sends the order with the guest's access code and waits for its confirmation. */
    private static void sendOrder(View order) {
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        // The confirmation shows only once the order is taken. Otherwise the wait ends false and
        // the assertion fails.
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_confirmation).isShown()));
    }

    @Test
    public void menuTakesOrdersWithinItsHoursOnly() {
        // The cart manager is built on a bare activity, so the menu-hours rule is checked without
        // any store screen.
        IceStoreCartManager cart = new IceStoreCartManager(Robolectric.buildActivity(FragmentActivity.class).setup().get(), StoreType.DINING);
        // A daily breakfast from 6:00 to 10:30 AM.
        StoreMenuTime breakfast = StoreMenuTime.parseJsonList("[{\"Period\": \"DAILY\", \"StartTime\": \"6:00 AM\", \"EndTime\": \"10:30 AM\"}]").get(0);
        DateTime day = new DateTime(2026, 12, 14, 0, 0);
        // Both ends are inclusive: 6:00 and 10:30 pass, while 5:59 and 10:31, a minute outside
        // either end, fail.
        assertTrue(cart.checkMenuTimeValid(day.withTime(6, 0, 0, 0), breakfast));
        assertTrue(cart.checkMenuTimeValid(day.withTime(10, 30, 0, 0), breakfast));
        assertFalse(cart.checkMenuTimeValid(day.withTime(10, 31, 0, 0), breakfast));
        assertFalse(cart.checkMenuTimeValid(day.withTime(5, 59, 0, 0), breakfast));
    }
}
