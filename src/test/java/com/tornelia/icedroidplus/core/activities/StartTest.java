/*
 * Checks that the manifest's application is IceApp, and that the IceApplication activity, once set
 * up, inflates its loading progress, offline-mode layout and retry button.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does not extend HotelAppTest, so it runs on a bare Robolectric application with no hotel server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void manifestStartsIceAppThenTheLoaderScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IceApp);
        IceApplication loader = Robolectric.buildActivity(IceApplication.class).setup().get();
        assertNotNull(loader.findViewById(R.id.loadingprogress));
        assertNotNull(loader.findViewById(R.id.offline_mode_layout));
        assertNotNull(loader.findViewById(R.id.retry_button));
    }
}
