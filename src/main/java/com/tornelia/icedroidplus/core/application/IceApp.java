/*
 * The application class. On start it sets logging from debuggability or a cached flag, configures
 * the Fetch downloader, initialises the global settings, the descriptions cache, Utility and the
 * analytics singletons, and starts loading the SDK credentials provider through the glue. Activity
 * lifecycle callbacks keep the appAlive and appInForeground flags in GlobalSettings current and
 * refresh the Session whenever an activity starts. An ANR watchdog logs main-thread stalls with
 * the main thread's stack. The glue comes from an overridable factory method, so a subclass can
 * supply its own.
 */
package com.tornelia.icedroidplus.core.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.github.anrwatchdog.ANRWatchDog;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.ActivityAccessAnalytics;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.MobileKeyAnalytics;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.UncaughtExceptionHandler;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class IceApp extends MultiDexApplication {
    /**
     * Runs during construction, before the base context is attached. IceAllatroGlueImpl's
     * constructor only stores this app as its base and uses it later.
     */
    private final IceAllatroGlue iceAllatroGlue = buildIceAllatroGlue();

    public static IceApp get(Context context) {
        // The cast holds only when the application context is this class or a subclass; otherwise
        // it throws ClassCastException.
        return (IceApp) context.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Setting a handler after RxJavaPlugins lockdown throws, so it is skipped then. Otherwise,
        // errors that Rx cannot deliver are logged instead of reaching RxJava's default handling.
        if (!RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(throwable -> {
                IceLogger.e("Core", "Unhandled error in RX sequence", throwable);
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Debuggable builds force logging on and cache the flag; other builds read the cached
        // flag, which defaults to false.
        if (Utility.isDebuggable(this)) {
            StrictMode.enableDefaults();
            WebView.setWebContentsDebuggingEnabled(true);
            IceLogger.isLoggingEnabled = true;
            IceCache.put(this, "loggingEnabled", true);
        } else {
            IceLogger.isLoggingEnabled = IceCache.get(this, "loggingEnabled", false);
        }

        // Allows up to 3 parallel downloads and 3 automatic retries, retries when the network
        // returns, and uses 60 s read and write timeouts and a 10 s connect timeout.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setAutoRetryMaxAttempts(3)
                .enableRetryOnNetworkGain(true)
                .setHttpDownloader(new OkHttpDownloader(
                        new OkHttpClient.Builder()
                                .readTimeout(60000, TimeUnit.MILLISECONDS)
                                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                                .build()))
                .build();
        Fetch.Impl.setDefaultInstanceConfiguration(fetchConfiguration);

        GlobalSettings.getInstance().init(this);

        IceDescriptions.initSharedPrefsCache(this);
        Utility.init(this);
        // Comes after Utility.init so the client exists, and after the logging flag is settled so
        // the client follows it.
        Utility.getIceClient().setLoggingEnabled(IceLogger.isLoggingEnabled);

        configureAnalytics();
        // Loading is asynchronous, so the provider may not be ready when onCreate returns.
        iceAllatroGlue.initCredentialsProvider();

        Language.addOnLanguageChangedListener(() -> {
            //Language preference has changed, meaning the menus are now different
            Session.getInstance().mMenus = null;
            Session.getInstance().update(getApplicationContext(), true, "IceApp");
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts created activities minus destroyed ones; appAlive turns false once the count
            // reaches zero.
            private int aliveActivities = 0;
            private Activity foregroundActivity = null;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ++aliveActivities;
                GlobalSettings.getInstance().appAlive = true;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                foregroundActivity = activity;
                GlobalSettings.getInstance().appInForeground = true;
                // Skipped until the session has been initialised.
                if (Session.getInstance().hasInit()) {
                    Session.getInstance().update(getApplicationContext(), false, activity.getLocalClassName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clears the flag only if the stopped activity is the last one started. When A
                // starts B, B starts before A stops, so the flag stays true across the switch.
                if (foregroundActivity == activity) {
                    foregroundActivity = null;
                    GlobalSettings.getInstance().appInForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                --aliveActivities;
                GlobalSettings.getInstance().appAlive = 0 < aliveActivities;
            }
        });

        // Checks the main thread every 500 ms.
        new ANRWatchDog(500)
                .setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                    private long lastReportTs = 0;

                    @Override
                    public long intercept(long duration) {
                        // Logs once a stall reaches 2500 ms and no earlier report falls within the
                        // last duration milliseconds. The return value postpones the listener: a
                        // stall of 2500 ms returns 500, one of 4800 ms returns 200, and at 5000 ms
                        // or more the value is 0 or below, so the listener reports.
                        if (duration >= 2500 && (System.currentTimeMillis() - lastReportTs) > duration) {
                            IllegalStateException e = new IllegalStateException("ANR");
                            // Carries the main thread's stack, so the log shows where the UI is
                            // blocked.
                            e.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                            IceLogger.e("ANRWatchDog", "ANR is detected", e);
                            lastReportTs = System.currentTimeMillis();
                        }
                        return Math.min(5000 - duration, 500);
                    }
                })
                .setANRListener(error -> {
                    IceLogger.e("ANRWatchDog", "ANR is detected", error);
                })
                .start();

        // Installed on the thread running onCreate, which is the main thread.
        Thread.currentThread().setUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
    }

    protected ActivityAccess buildActivityAccess() {
        // Overridable hook that supplies the ActivityAccess singleton set in configureAnalytics.
        return new ActivityAccessAnalytics(this);
    }

    protected IceAllatroGlue buildIceAllatroGlue() {
        // Overridable hook; it is called from a field initializer, so an override runs before the
        // subclass's own fields are initialised.
        return new IceAllatroGlueImpl(this);
    }

    public IceAllatroGlue getIceAllatroGlue() {
        return iceAllatroGlue;
    }

    private MobileKeyEventHandler buildMobileKeyActivity() {
        // The analytics implementation becomes the MobileKeyEventHandler singleton.
        return new MobileKeyAnalytics(this);
    }

    private void configureAnalytics() {
        ActivityAccess.setInstance(buildActivityAccess());
        MobileKeyEventHandler.setInstance(buildMobileKeyActivity());
    }
}
