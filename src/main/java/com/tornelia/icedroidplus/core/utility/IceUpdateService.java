/*
 * Runs as a started service that, on a repeating timer, refreshes the Session and reloads
 * IceDescriptions while the app is at the dashboard or not in the foreground. On Android O and
 * later, onCreate first creates a low-importance notification channel and promotes the service to
 * the foreground. Each onStartCommand cancels and replaces the shared Timer, and onDestroy cancels
 * it for good.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that periodically polls for updates in the background
 */
public class IceUpdateService extends Service {

    public static final String TAG = "IceUpdateService";

    private Timer mUpdateTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before startForeground uses its id, which is the class simple
            // name on both calls.
            createNotificationChannel(IceUpdateService.class.getSimpleName());
            startForeground(R.id.notification_update_service, new NotificationCompat.Builder(this, IceUpdateService.class.getSimpleName())
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentTitle(getText(R.string.app_name))
                    .build());
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        beginPolling();
        // START_STICKY asks the system to recreate the service after it is killed, which again
        // calls onStartCommand and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    private void beginPolling() {
        IceLogger.d(TAG, "beginPolling(), interval: " + GlobalSettings.getInstance().updateInterval);

        // Without this cancel, repeated start commands would leave several timers polling at the
        // same time.
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }

        mUpdateTimer = new Timer();
        // The first run comes one interval after scheduling and each later run one interval after
        // the previous run. The interval is read only here, so a changed updateInterval applies at
        // the next start command.
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                IceLogger.d(TAG, "In timer run");
                IceLogger.d(TAG, "isAlive: " + GlobalSettings.getInstance().appAlive);
                IceLogger.d(TAG, "isInRoomDevice: " + GlobalSettings.getInstance().isInRoomDevice);
                // Stopping leads to onDestroy, which cancels the timer, but the current run still
                // goes on to the update check below.
                if (!GlobalSettings.getInstance().isInRoomDevice) {
                    IceLogger.d(TAG, "Cancel self");
                    stopForeground(true);
                    stopSelf();
                }
                // Runnable::run as the executor keeps the update on this timer thread, so runs
                // never overlap.
                if (GlobalSettings.getInstance().appAtDashboard || !GlobalSettings.getInstance().appInForeground) {
                    // Run the update directly on this timer thread
                    Session.getInstance().update(getApplicationContext(), true, TAG, Runnable::run);

                    IceDescriptions.loadICEDescriptions(getApplicationContext(), PropertyLanguage.getInstance().getLanguageId(getApplicationContext()));
                }
            }
        }, GlobalSettings.getInstance().updateInterval, GlobalSettings.getInstance().updateInterval);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(@NonNull String serviceName) {
        final NotificationChannel notificationChannel = new NotificationChannel(serviceName, "foreground-service", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("Foreground service channel");
        NotificationManagerCompat.from(this).createNotificationChannel(notificationChannel);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start commands.
        return null;
    }

}
