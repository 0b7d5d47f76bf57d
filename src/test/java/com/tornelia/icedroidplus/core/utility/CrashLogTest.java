package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.tornelia.icedroidplus.core.activities.HotelAppTest;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import timber.log.Timber;

/** On a phone, a crash goes to Crashlytics and the crash log, then on; a stalled main thread is logged. */
public class CrashLogTest extends HotelAppTest {

    @Test
    public void crashIsRecordedLoggedAndHandedOn() throws Exception {
        startApp();
        // the host app's Firebase configuration
        FirebaseApp firebase = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef").setProjectId("harbour-hotel")
                .setApiKey("AIzaSyA0123456789abcdefghijklmnopqrstuv").build());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            IllegalStateException crash = new IllegalStateException("menu without a title");
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
            File log = new File(Environment.getExternalStorageDirectory(),
                    RuntimeEnvironment.getApplication().getPackageName().replace(".", "_") + ".log");
            assertTrue(idleUntil(() -> log.exists() && read(log).contains("menu without a title")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            firebase.delete();
        }
    }

    @Test
    public void mainThreadStalledForSecondsIsLoggedWithWhereItStands() throws Exception {
        List<Throwable> logged = new CopyOnWriteArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if ("ANRWatchDog".equals(tag)) {
                    logged.add(t);
                }
            }
        };
        Timber.plant(tree);
        // logging on, as a technician sets it in the hidden settings
        IceCache.put(RuntimeEnvironment.getApplication(), "loggingEnabled", true);
        try {
            startApp();
            // only the stall below: the loader's own waits are not this test's
            logged.clear();
            Thread.sleep(4000);
            // watchdogs left by earlier tests' apps in other sandboxes watch main threads that
            // have ended, whose stacks are empty; every other report shows this one sleeping
            List<StackTraceElement[]> stacks = logged.stream().map(Throwable::getStackTrace)
                    .filter(stack -> stack.length > 0).collect(Collectors.toList());
            assertFalse(stacks.isEmpty());
            assertTrue(stacks.stream().allMatch(stack -> stack[0].getMethodName().startsWith("sleep")));
        } finally {
            IceLogger.isLoggingEnabled = false;
            Timber.uproot(tree);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
