/*
 * The start command's host (see README): it starts the stand-in hotel server, opens the app's
 * loader under Robolectric with the server's settings URL as the caller would, runs the main
 * looper until the first screen shows, and writes a PNG of each screen it reaches under
 * target/screens/. -Dstart.inroom=true makes the device an in-room tablet.
 */
package com.tornelia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tornelia.icedroidplus.core.activities.IceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowXml.class, ShadowWebViewPicture.class, ShadowGoogleApiAvailability.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        HotelServer server = new HotelServer();
        if (Boolean.getBoolean("start.inroom")) {
            RuntimeEnvironment.setQualifiers("+sw800dp-w1280dp-h800dp-land");
            server.section("settings").addProperty("venue", "inroom");
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                    .putExtra("propertyRemoteSettings", server.getSettingsUrl());
            Class<? extends Activity> screen = IceApplication.class;
            for (int count = 1; screen != null && count <= 3; count++) {
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                if (activity instanceof IceApplication) {
                    ((IceApplication) activity).onRequestPermissionsResult(IceApplication.ACCESS_FINE_LOCATION_ID,
                            new String[0], new int[0]);
                }
                intent = runUntilNextScreen();
                write(activity, count + "-" + screen.getSimpleName() + ".png");
                screen = intent == null ? null
                        : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        } finally {
            server.stop();
        }
    }

    // Idles the main looper and polls for a started activity up to 100 times, 50 ms apart (about 5
    // s), and gives null if none appears.
    private static Intent runUntilNextScreen() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void write(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + new File(dir, name));
    }
}
