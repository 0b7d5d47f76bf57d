/*
 * Base for the app's Robolectric tests. Each test gets a new hotel server, starts the app through
 * its loader activity with that server's settings address, and then works the screens as a guest
 * would, by the text they show. Before each test, static singletons and an SDK flag are reset by
 * reflection; after it, the session's static listener lists are emptied and the server is stopped.
 * Background work is waited out by idleUntil, which runs the main looper and sleeps in turns until
 * a condition holds. Most helpers search the view tree depth-first for a shown text.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.PinDialogFragment;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.utility.BatteryStatusMonitor;
import com.norrilin.acuantcommon.initializer.NorrilinInitializer;
import com.tornelia.icedroidplus.core.utility.edison.RoomControlsGateway;
import com.tornelia.icedroidplus.core.utility.LocalUserMessagesHelper;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.standin.HotelServer;
import com.tornelia.standin.ShadowGoogleApiAvailability;
import com.tornelia.standin.ShadowWebViewPicture;
import com.tornelia.standin.ShadowXml;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * Runs the app as the start does: the loader against the stand-in hotel server, then the screens
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, ShadowWebViewPicture.class, ShadowGoogleApiAvailability.class})
public abstract class HotelAppTest {
    // A new one per test, built in startServer and stopped in stopServer; tests add to its
    // settings sections before starting the app.
    protected HotelServer server;

    @Before
    public void startServer() throws Exception {
        // process-wide singletons, but each test runs in a new application with new screens
        for (Class<?> singleton : new Class<?>[] {BatteryStatusMonitor.class, LocalUserMessagesHelper.class,
                IceLocationManager.class, RoomControlsGateway.class}) {
            // Each of these classes keeps itself in a static field named instance; nulling it
            // leaves none built for a previous test's application.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the ID SDK starts its licence check once a process
        java.lang.reflect.Field initializing = NorrilinInitializer.class.getDeclaredField("isInitializing");
        initializing.setAccessible(true);
        // Cleared so the check starts again in this test instead of being taken as already
        // running.
        initializing.set(null, false);
        server = new HotelServer();
    }

    @After
    public void stopServer() throws Exception {
        // the session's listener lists are static: screens of this test would hear the next test's session
        for (String listeners : new String[] {"mOnSessionCreatedListeners", "mOnSessionUpdatedListeners"}) {
            java.lang.reflect.Field list = Session.class.getDeclaredField(listeners);
            list.setAccessible(true);
            ((java.util.List<?>) list.get(null)).clear();
        }
        server.stop();
    }

    /** Makes this device an in-room tablet: a tablet screen, and the in-room venue in the settings. */
    protected void asInRoomTablet() {
        // The leading + adds these qualifiers to the current configuration: smallest width 800dp,
        // and landscape.
        RuntimeEnvironment.setQualifiers("+sw800dp-land");
        server.section("settings").addProperty("venue", "inroom");
    }

    /** Opens the loader on the server's settings and returns the screen it opens next. */
    protected Activity startApp() {
        // The extra carries the server's settings address, so the loader reads its settings from
        // this test's server.
        IceApplication loader = Robolectric.buildActivity(IceApplication.class,
                new Intent(RuntimeEnvironment.getApplication(), IceApplication.class)
                        .putExtra("propertyRemoteSettings", server.getSettingsUrl())).setup().get();
        // Answers the loader's location permission request with empty arrays; this is the call
        // that moves the loader on to its next screen.
        loader.onRequestPermissionsResult(IceApplication.ACCESS_FINE_LOCATION_ID, new String[0], new int[0]);
        return openNext();
    }

    /** Starts the app on a device that opens the main menu, and waits for the hotel's menus. */
    protected FragmentActivity openMainMenu() {
        FragmentActivity main = (FragmentActivity) startApp();
        assertTrue(idleUntil(() -> find(main, "Dining") != null));
        return main;
    }

    /** Opens the housekeeping menu of the main menu, behind its PIN, and waits for that item of it. */
    protected FragmentActivity openHousekeeping(String item) {
        FragmentActivity main = openMainMenu();
        tap(main, "Housekeeping");
        View pin = shownView(main, PinDialogFragment.class);
        ((TextView) pin.findViewById(R.id.pindialog_pin)).setText("2468");
        pin.findViewById(R.id.pindialog_submit).performClick();
        assertTrue(idleUntil(() -> find(main, item) != null));
        return main;
    }

    /** The view of the screen's fragment of that type (a dialog, say), or null. */
    protected static View shownView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(shown)) {
                return shown.requireView();
            }
        }
        return null;
    }

    /** Builds the activity the app started last, after running the main looper until it does. */
    protected static Activity openNext() {
        // A one-element array because the lambda can't assign a local; it holds the intent last
        // taken from the queue.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so started intents with no
        // component, such as implicit ones, are dropped here; only an explicit one ends the wait.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertNotNull("no screen was started", next[0]);
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The one body the app has sent to that service, once it has sent it. */
    protected String sentOnce(String service) {
        // Waits for exactly one body: if a second arrives first, the size never comes back to 1
        // and the assertion fails.
        assertTrue(idleUntil(() -> server.posted(service).size() == 1));
        return server.posted(service).get(0);
    }

    /** Runs the main looper, letting the app's background calls finish, until the condition holds. */
    protected static boolean idleUntil(BooleanSupplier condition) {
        // 200 rounds of at least 50 ms sleep each: about ten seconds of real time at most before
        // it gives up with false.
        return idleUntil(condition, 200);
    }

    protected static boolean idleUntil(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Runs only what is due on the main looper now; the sleep then gives the app's worker
            // threads real time to post their results back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Lets the app's background calls of the moment finish. */
    protected static void idle() {
        // The condition never holds, so this always runs all 10 rounds, about half a second, and
        // returns false, which callers ignore.
        idleUntil(() -> false, 10);
    }

    /** The shown text view with that text under the root, or null. */
    protected static TextView find(View root, String text) {
        // contentEquals compares the characters, so a styled or spanned text still matches;
        // isShown also needs every ancestor visible, so text in hidden parts is skipped.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment with that tag, on the screen or inside one of its fragments, or null. */
    protected static Fragment fragment(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        // Searches this manager first, then each fragment's child managers depth-first, stopping
        // once found.
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = fragment(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    /** The shown view of that id, if it shows that text. */
    protected static TextView find(Activity activity, String text, int id) {
        View view = activity.findViewById(id);
        // A missing id gives null rather than an exception, and the search covers only that view's
        // subtree.
        return view == null ? null : find(view, text);
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as a guest would: on the nearest view that takes the tap. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        // Only when the text isn't on screen at all does it look in recycler views whose rows need
        // scrolling into view; if that fails too, the assertion below reports the text.
        if (view == null && tapItem(root, text)) {
            return;
        }
        assertNotNull("not shown: " + text, view);
        // a guest's taps are seconds apart; the menus refuse a double tap
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Climbs from the text to the nearest view with a click listener, stopping at the top
        // view; if none has one, that top view gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            // A list row has no listener of its own, so the list gets an item click at the row's
            // position, as a finger on the row would give.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the item with that text in a recycler view that the flat test layouts leave too small
     * to show it, scrolling the list to it.
     */
    private static boolean tapItem(View root, String text) {
        // Scrolls one position at a time and gives the looper 50 ms so the row is laid out, then
        // taps as soon as the text is shown; the nested tap on the list then finds it directly.
        if (root instanceof RecyclerView && root.isShown() && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (find(list, text) != null) {
                    tap(list, text);
                    return true;
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapItem(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    // Debug listing of the tree, one line per view, indented two spaces per level: class name,
    // entry name, text in quotes, and marks for hidden and clickable views.
    protected static String dump(View view, String indent) {
        // Only ids in the app's package space, top byte 0x7f, are looked up by name; a view with
        // no id (-1, top byte 0xff) or a generated one would make getResourceEntryName throw.
        StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName()
                + (view.getId() >>> 24 == 0x7f ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "")
                + (view.isShown() ? "" : " (hidden)") + (view.hasOnClickListeners() ? " [click]" : "") + "\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(dump(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
