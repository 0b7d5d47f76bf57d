/*
 * Records an uncaught exception to Crashlytics and the app's crash log. On in-room devices that
 * are not debuggable it relaunches the app as a fresh task and ends the process; otherwise it
 * hands the exception to the thread default handler when one is set.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornelia.icedroidplus.core.activities.IceApplication;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * This class is an Uncaught Exception Handler that logs the crash using Crashlytics
 * and then, on non-debuggable in-room devices, restarts the app's launch activity,
 * otherwise passes the exception to the default UncaughtExceptionHandler, if one exists.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Holds the application context, not the one passed in, so the handler does not keep an
     * activity alive.
     */
    private final Context context;

    public UncaughtExceptionHandler(Context ctx) {
        context = ctx.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Both logging calls run before any branch, so the crash is recorded on every path.
        FirebaseCrashlytics.getInstance().recordException(exception);
        IceLogger.logCrash(context, exception);
        if (!Utility.isDebuggable(context) && GlobalSettings.getInstance().isInRoomDevice) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(context.getPackageName());
            // Falls back to an explicit intent for IceApplication when the package declares no
            // launch activity.
            if (intent == null)
                intent = new Intent(context, IceApplication.class);
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK drops the crashed task's back stack.
            intent = intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            context.startActivity(intent);
            // The process ends on this path, so the default handler is never reached.
            System.exit(0);
        } else if (Thread.getDefaultUncaughtExceptionHandler() != null) {
            // Reached for debuggable builds or devices not flagged as in-room; with no default
            // handler set, nothing more happens after logging.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, exception);
        }
    }
}
