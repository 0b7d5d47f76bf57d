package com.tornelia.icedroidplus.core.utility.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.tornelia.icedroidplus.core.activities.HotelAppTest;
import com.tornelia.icedroidplus.core.activities.IceApplication;
import com.tornelia.icedroidplus.core.activities.LoaderTest;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.google.android.gms.location.GeofencingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** After a reboot an in-room tablet opens the app again; a guest's own phone does not, and fences the hotel again. */
public class BootCompleteReceiverTest extends HotelAppTest {

    private Intent startedAfterBoot() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the app opened before the reboot
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void inRoomTabletStartsTheAppAfterABoot() {
        asInRoomTablet();
        startApp();
        Intent launch = startedAfterBoot();
        assertEquals(IceApplication.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.getFlags());
    }

    /** A guest's phone fences the hotel again for the host app. */
    @Test
    public void guestPhoneStaysClosedAfterABootAndFencesTheHotelAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        // the receiver of the hotel fence that the host app named when it launched the app
        IceCache.put(RuntimeEnvironment.getApplication(), "geofenceServiceName", LoaderTest.HostGeofenceReceiver.class.getName());
        GeofencingClient.FENCES.clear();
        assertNull(startedAfterBoot());
        assertEquals("Harbour Hotel", GeofencingClient.FENCES.values().iterator().next().get(0).getRequestId());
    }
}
