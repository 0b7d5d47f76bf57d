package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreDateTimeDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import org.joda.time.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J31 on a phone: in-room dining lists its menu's items; the first item asks for a delivery time and goes in the cart; the order is sent once the guest proves the room. */
public class StoreTest extends HotelAppTest {

    @Test
    public void diningOrderIsSentOnceTheGuestProvesTheRoom() {
        FragmentActivity main = openMainMenu();
        tap(main, "Dining");
        assertTrue(idleUntil(() -> find(main, "In-Room Dining") != null));
        tap(main, "In-Room Dining");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreType.DINING, next.getSerializableExtra("storeType"));
        FragmentActivity store = Robolectric.buildActivity(StoreIceActivity.class, next).setup().get();
        assertTrue(idleUntil(() -> find(store, "Club sandwich") != null));
        tap(store, "Club sandwich");
        idle();
        View add = shownView(store, StoreItemDetailDialogFragment.class).findViewById(R.id.storeitemdetaildialog_add);
        assertTrue(idleUntil(add::isEnabled));
        add.performClick();
        idle();
        // the first item of a dining order asks when to deliver it, within the menu's hours
        shownView(store, StoreDateTimeDialogFragment.class).findViewById(R.id.storedatetimedialog_done).performClick();
        idle();
        assertEquals(1, StoreIceActivity.CART.getItemCount());
        assertTrue(StoreIceActivity.CART.orderDateTime.isAfterNow());
        assertTrue(server.posted("WSDiningService.asmx/getItemsByMenu").get(0).contains("d-sandwiches"));

        // the order: for one person, by a guest of the public phone who proves the room with its access code
        store.findViewById(R.id.storeactivity_order).performClick();
        idle();
        View order = shownView(store, StoreOrderDialogFragment.class);
        order.findViewById(R.id.storeorderdialog_plusquantity).performClick();
        ((TextView) order.findViewById(R.id.storeorderdialog_name)).setText("Lovelace");
        ((TextView) order.findViewById(R.id.storeorderdialog_room)).setText("1204");
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("0000");
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_accesscodeerror).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").isEmpty());
        ((TextView) order.findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        order.findViewById(R.id.storeorderdialog_submit).performClick();
        assertTrue(idleUntil(() -> order.findViewById(R.id.storeorderdialog_confirmation).isShown()));
        assertTrue(server.posted("WSDiningService.asmx/SaveDiningOrder").get(0).contains("Club sandwich"));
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
