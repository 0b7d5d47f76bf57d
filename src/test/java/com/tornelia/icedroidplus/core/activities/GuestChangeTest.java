/*
 * Makes the app an in-room tablet, gives it a device service and one launchable game, then changes
 * the guest the server reports and pushes a session update. The test passes once the device has
 * been asked to clear the game's data and the cached settings are back to their defaults: 24-hour
 * time off, and the language set to the default guid.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.shoonyaos.sdk.EsperDeviceStandIn;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** A new guest in the room resets the tablet's settings and has the device clear the last guest's apps. */
public class GuestChangeTest extends HotelAppTest {

    @Test
    public void newGuestResetsTheSettingsAndClearsTheLastGuestsApps() {
        asInRoomTablet();
        server.section("settings").addProperty("esper_sdk_token", "esper-token");
        EsperDeviceStandIn device = new EsperDeviceStandIn();
        // Binding to this component now connects to the device object, whose cleared list is what
        // the test reads at the end.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("io.shoonya.shoonyadpc", "com.shoonyaos.shoonyadpc.services.EsperSDKService"), device);
        // a game the last guest played
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        packages.installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        // A launcher entry for ACTION_MAIN makes the game show up as an app with a main activity,
        // so the reset has a package to clear.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), launcher);

        Activity dashboard = startApp();
        IceCache.put(dashboard, "time24Hour", true);
        // A different guest id in the getUser reply is what makes the next session update count as
        // a new guest; the 24-hour flag set just before shows whether the settings were reset.
        server.section("ics").getAsJsonObject("WSGuestUser.asmx/getUser").addProperty("GuestUserId", "guest-2");
        Session.getInstance().update(dashboard, true, "test");

        assertTrue(idleUntil(() -> device.cleared.contains("com.example.game")));
        assertFalse(IceCache.get(dashboard, "time24Hour", false));
        assertEquals(dashboard.getString(com.tornelia.icedroidplus.core.R.string.language_default_guid),
                IceCache.get(dashboard, "language", ""));
    }
}
