package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * This is a singleton class that can be used to access timeout related methods
 */
public class IceTimeoutManager {

    // Constants
    public static final String TAG = "IceTimeoutManager";
    public static final int FLAG_TIMEOUT = 1;
    public static final int FLAG_COMPLETE_TIMEOUT = 2;
    public static final String CATEGORY_TIMEOUT = "timeout";
    public static final String CATEGORY_COMPLETE_TIMEOUT = "complete_timeout";
    public static final int DIM_LEVEL_OFF = 0;
    public static final int DIM_LEVEL_IDLE = 1;
    public static final int DIM_LEVEL_FULL = 2;

    // Members
    private Timer mDimTimer;
    public int mCurrentDimLevel = DIM_LEVEL_FULL;

    // Timer management methods
    /**
     * Cancels the timeout timer for a certain context
     * @param context
     */
    public void cancelTimer(final Context context) {

        // These flags must match those used in startTimer, because an Intent's flags take part in
        // PendingIntent matching and a mismatch would fail to find the pending alarm.
        cancelTimer(context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    }

    /**
     * Cancels the timeout timer for a certain context with the provided flag(s)
     * @param context
     * @param flags
     */
    private void cancelTimer(final Context context, final int flags) {

        // The intent fired when the timeout elapses
        Intent intent = new Intent(context, DashboardIceActivity.class);
        // The extra, category, flags and request code 1 must match startTimer exactly, or
        // FLAG_NO_CREATE finds nothing to cancel.
        intent.putExtra("timeoutFlag", FLAG_TIMEOUT);
        intent.addCategory(CATEGORY_TIMEOUT);
        intent.addFlags(flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching alarm exists, so nothing is created just to
        // be cancelled.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_NO_CREATE);

        if(pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well lets a later FLAG_NO_CREATE lookup return null.
            pendingIntent.cancel();
        }

        /** Cancel the pending intent for the complete timeout
         */
        cancelCompleteTimeout(context, flags);

    }

    /**
     * Cancels the complete timeout timer for a certain context with the provided flag(s)
     * @param context
     * @param flags
     */
    private void cancelCompleteTimeout(final Context context, final int flags) {

        // The intent fired when the complete timeout elapses
        Intent intent = new Intent(context, DashboardIceActivity.class);
        intent.putExtra("timeoutFlag", FLAG_COMPLETE_TIMEOUT);
        intent.addCategory(CATEGORY_COMPLETE_TIMEOUT);
        intent.addFlags(flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 2 equals FLAG_COMPLETE_TIMEOUT, which startCompleteTimeout uses, so the two
        // intents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_NO_CREATE);

        if(pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

    }

    /**
     * Starts the timeout timer for a certain context
     *
     * @param context
     */
    public void startTimer(final Context context) {

        // Timeout is only used for in-room tablet devices
        if(Utility.isTabletDevice(context) && GlobalSettings.getInstance().isInRoomDevice) {

            // Start the timer
            startTimer(context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        }

    }

    /**
     * Starts the timeout timer for a certain context with the provided flag(s)
     * @param context
     * @param flags
     */
    private void startTimer(final Context context, final int flags) {

        // Timeout is only used for in-room tablet devices
        if(Utility.isTabletDevice(context) && GlobalSettings.getInstance().isInRoomDevice) {

            // The intent fired when the timeout elapses
            Intent intent = new Intent(context, DashboardIceActivity.class);
            intent.putExtra("timeoutFlag", FLAG_TIMEOUT);
            intent.addCategory(CATEGORY_TIMEOUT);
            intent.addFlags(flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code doubles as the timeout flag, which is 1; cancelTimer must use the
            // same value to find this alarm.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, FLAG_TIMEOUT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancel the previous alarm first
            alarmManager.cancel(pendingIntent);

            // Create a DateTime for now and add the hotel timeout
            DateTime now = DateTime.now().plusMillis((int) HotelInformation.getInstance().timeout);
            // Wall-clock time, matching the RTC_WAKEUP alarms below.
            long alarmTime = now.getMillis();

            // Register the intent with the alarm manager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Allowed to fire even while the device is idle
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

            } else {

                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

            }

            // Start the complete timeout now
            startCompleteTimeout(context, flags);

        }

    }

    /**
     * Starts the complete timeout timer for a certain context with the provided flag(s)
     * @param context
     * @param flags
     */
    private void startCompleteTimeout(final Context context, final int flags) {

        // Timeout is only used for in-room tablet devices
        if(Utility.isTabletDevice(context) && GlobalSettings.getInstance().isInRoomDevice) {

            // The intent fired when the complete timeout elapses
            Intent intent = new Intent(context, DashboardIceActivity.class);
            intent.putExtra("timeoutFlag", FLAG_COMPLETE_TIMEOUT);
            intent.addCategory(CATEGORY_COMPLETE_TIMEOUT);
            intent.addFlags(flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent, so calling this again
            // reschedules the alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, FLAG_COMPLETE_TIMEOUT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancel the previous alarm first
            alarmManager.cancel(pendingIntent);

            // Create a DateTime for now plus the hotel timeout plus the complete dim timeout
            DateTime now = DateTime.now().plusMillis((int) HotelInformation.getInstance().timeout).plusMillis((int) GlobalSettings.getInstance().completeDimTimeout);
            long alarmTime = now.getMillis();

            // Register the intent with the alarm manager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Allowed to fire even while the device is idle
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

            } else {

                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

            }

        }

    }

    // Window brightness management methods
    /**
     * Starts the "update window params" timer for a certain activity & its window
     *
     * @param activity
     * @param window
     */
    public void startWindowTimer(final Activity activity, final Window window) {

        // Timeout is only used for in-room tablet devices
        if (Utility.isTabletDevice(activity) && GlobalSettings.getInstance().isInRoomDevice) {

            // A cancelled Timer cannot take new tasks, so a fresh one is always created; each call
            // restarts the idle countdown.
            if (mDimTimer == null) {
                // Set the default timer
                mDimTimer = new Timer();
            } else {
                // Reset the timer
                mDimTimer.cancel();
                mDimTimer = new Timer();
            }

            // When the idle dim level should be applied
            DateTime now = DateTime.now().plusMillis((int) GlobalSettings.getInstance().idleDimTimeout);

            // Schedule the idle dim
            mDimTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Activity finalActivity = activity;
                    // The activity may have finished by the time the timer fires; the window is
                    // only touched on the UI thread while it is still live.
                    if (finalActivity != null && !finalActivity.isFinishing()) {
                        finalActivity.runOnUiThread(() -> {
                            setDimLevel(finalActivity, window, DIM_LEVEL_IDLE);
                        });
                    }
                }
            }, now.toDate());

        }

    }

    /**
     * Sets the dim level of a given activity window based on the provided dim level param
     *
     * @param context
     * @param window
     * @param dimLevel
     */
    public void setDimLevel(final Context context, final Window window, final int dimLevel) {

        // Dimming is only used for in-room tablet devices
        if (Utility.isTabletDevice(context) && GlobalSettings.getInstance().isInRoomDevice) {

            // The brightness we want to apply
            float adjustedBrightness = 1.0f;

            // Any level other than the three constants keeps full brightness at 1.0 but is still
            // stored in mCurrentDimLevel.
            if (dimLevel == DIM_LEVEL_OFF) {
                // Brightness off
                adjustedBrightness = .01f;
            } else if (dimLevel == DIM_LEVEL_IDLE) {
                // Use the stored brightness / 8 (really dark)
                adjustedBrightness = (float) IceCache.get(context, "brightnessLevel", GlobalSettings.getInstance().defaultBrightnessPercentLevel) / 100 / 8.0f;
            } else if (dimLevel == DIM_LEVEL_FULL) {
                // Use the stored brightness
                adjustedBrightness = (float) IceCache.get(context, "brightnessLevel", GlobalSettings.getInstance().defaultBrightnessPercentLevel) / 100;
            }

            mCurrentDimLevel = dimLevel;

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = adjustedBrightness;
            window.setAttributes(lp);

        }

    }

    // Static methods
    public static IceTimeoutManager instance = null;
    public static IceTimeoutManager getInstance() {
        if(instance == null) {
            instance = new IceTimeoutManager();
        }
        return instance;
    }

}
