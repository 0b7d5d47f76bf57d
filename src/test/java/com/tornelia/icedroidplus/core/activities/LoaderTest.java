package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.standin.HotelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private HotelServer server;

    @Before
    public void startServer() throws Exception {
        server = new HotelServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the loader with the given settings URL, answers its permission request and runs the
     * main looper until it starts the next screen or the time is up.
     */
    static Intent load(String settingsUrl) throws InterruptedException {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                .putExtra("propertyRemoteSettings", settingsUrl);
        ActivityController<IceApplication> controller = Robolectric.buildActivity(IceApplication.class, launch).setup();
        IceApplication loader = controller.get();
        loader.onRequestPermissionsResult(IceApplication.ACCESS_FINE_LOCATION_ID, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void settingsAndSessionFromTheServerOpenTheMainScreen() throws Exception {
        Intent next = load(server.getSettingsUrl());
        assertNotNull(next);
        assertEquals(MainIceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest-1", GuestUserInfo.getInstance().guestUserId);
        assertEquals("Harbour Hotel", HotelInformation.getInstance().name);
        assertTrue(server.posted("IceService.asmx/CheckDeviceVersion").get(0).contains("4.32.0"));

        MainIceActivity main = Robolectric.buildActivity(MainIceActivity.class, next).setup().get();
        for (int i = 0; i < 100 && server.posted("WSSystemFunction.asmx/getUserMainMenus").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(com.tornelia.icedroidplus.core.R.id.MainLayout_Content));
        assertEquals("Dining", Session.getInstance().mMenus.get(0).title);
    }
}
