package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreDateTimeDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J31 on a phone, its first steps: in-room dining lists its menu's items; the first item asks for a delivery time, then goes in the cart. */
public class StoreTest extends HotelAppTest {

    @Test
    public void diningItemGoesInTheCartOnceItsDeliveryTimeIsChosen() {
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
    }
}
