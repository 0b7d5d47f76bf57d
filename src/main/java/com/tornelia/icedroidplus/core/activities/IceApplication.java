/*
 * Start-up activity that brings the app to a usable state and then hands over to the main or
 * dashboard screen. Answering the permission request starts a connectivity check on the handler;
 * once connected, a single background thread loads the remote property settings. That thread
 * checks the settings and mobile key parameters, asks ICS whether this device and version are
 * accepted, and initialises the session. The session-created listener leads to postDataLoaded,
 * which picks the next activity and finishes this one. Failures end in a modal dialog or the
 * offline view, both of which can restart the connectivity check.
 */
package com.tornelia.icedroidplus.core.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.fragments.IceModalDialog;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.HiddenSettingsUtils;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceClient;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.IceTimeoutManager;
import com.tornelia.icedroidplus.core.utility.IceUpdateService;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionCreatedListener;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CacheControl;

import org.json.JSONObject;

import timber.log.Timber;

public class IceApplication extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "IceApplication";
    public static final int ACCESS_FINE_LOCATION_ID = 123;
    private static final int CONNECTION_RETRY_MAX = 10;
    private static final int CONNECTION_RETRY_DELAY = 500;

    /**
     * Single thread, so repeated calls to loadApplicationNecessities run one after another instead
     * of overlapping; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Context mContext = this;
    private ProgressBar mProgress;
    /**
     * Created with the activity, so it serves the thread the activity was constructed on, and UI
     * work posted to it runs there.
     */
    private final Handler mHandler = new ApplicationHandler(this);
    private View mAppIsOfflineView;
    private HiddenSettingsUtils mHiddenSettingsUtils;
    /**
     * Number of delayed re-checks made so far in the current connection attempt; reset on success
     * or when the limit is reached.
     */
    private int mConnectionRetryCount;
    /**
     * Stays null when the launching intent sets noMobileKeyButton, so every use is null-checked.
     */
    private MobileKeyButtonHelper mkbHelper;

    /**
     * Holds the activity only weakly so queued messages do not keep a destroyed activity alive.
     */
    private static class ApplicationHandler extends Handler {

        private final WeakReference<IceApplication> mActivity;

        public ApplicationHandler(IceApplication activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IceApplication activity = mActivity.get();
            // Messages that arrive after the activity has been collected are dropped without
            // default handling.
            if (activity == null) return;
            super.handleMessage(msg);
        }
    }

    /**
     * Base for runnables that must not keep the activity alive; run() calls execute only while the
     * activity is still reachable.
     */
    private abstract static class ApplicationRunnable implements Runnable {

        private final WeakReference<IceApplication> mActivity;

        public abstract void execute(IceApplication activity);

        public ApplicationRunnable(IceApplication activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            IceApplication activity = mActivity.get();
            if (activity != null) {
                execute(activity);
            }
        }
    }

    /**
     * Polls connectivity on the handler. With a network present but not yet connected it re-posts
     * itself every 500 ms. Trace: the count goes 0, 1, … 10 over ten re-posts, and the eleventh
     * check, at count 10, resets the count and shows the offline screen, about five seconds after
     * the first check.
     */
    private final Runnable mConnectionRunnable = new ApplicationRunnable(this) {
        @Override
        public void execute(IceApplication activity) {
            // Drops any other pending copy so at most one check is queued at a time.
            IceApplication.this.mHandler.removeCallbacks(IceApplication.this.mConnectionRunnable);
            IceApplication.this.mProgress.setVisibility(View.VISIBLE);
            // No usable network at all skips the retries and goes straight to the offline screen.
            if (!isNetworkAvailable()) {
                IceApplication.this.showAppIsOfflineScreen();
            } else {
                if (isNetworkConnected()) {
                    IceLogger.d(IceApplication.TAG, "Established a network connection after " + IceApplication.this.mConnectionRetryCount + " retries.");
                    IceApplication.this.loadApplicationNecessities();
                    IceApplication.this.mConnectionRetryCount = 0;
                } else if (IceApplication.this.mConnectionRetryCount >= 10) {
                    IceApplication.this.mConnectionRetryCount = 0;
                    IceApplication.this.showAppIsOfflineScreen();
                } else {
                    IceApplication.this.mConnectionRetryCount = IceApplication.this.mConnectionRetryCount + 1;
                    IceApplication.this.mHandler.postDelayed(IceApplication.this.mConnectionRunnable, 500);
                }
            }
        }
    };

    /**
     * Called once a session has been created; registers the device for cloud messaging and passes
     * the outcome on to postDataLoaded, which is how the success path of
     * loadApplicationNecessities reaches navigation.
     */
    private final OnSessionCreatedListener mOnSessionCreatedListener = created -> {
        // Initialize cloud messaging and register device with ICS
        CloudMessagingHelper.initCloudMessaging(getApplicationContext(), CloudMessagingHelper::registerWithIcs);
        // Continue loading application
        IceApplication.this.postDataLoaded(created);
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Read before anything else so the client and the later steps log according to the cached
        // setting, which defaults to off.
        IceLogger.isLoggingEnabled = IceCache.get(mContext, "loggingEnabled", false);
        Utility.getIceClient().setLoggingEnabled(IceLogger.isLoggingEnabled);

        // Fetch and set the property specific configuration data passed in the intent
        setPropertyData();

        if (GlobalSettings.getInstance().init(this).isInRoomDevice) {
            // Window flags set before super.onCreate let an in-room device wake its screen and
            // appear over the lock screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        super.onCreate(savedInstanceState);
        // Must come after super.onCreate but before setContentView, as the framework rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Utility.isTabletDevice(this)) {
            if (GlobalSettings.getInstance().init(mContext).isInRoomDevice) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // Phones are locked to portrait; tablets keep rotation and only in-room tablets go
            // fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.ice_application_layout);

        mProgress = findViewById(R.id.loadingprogress);
        mAppIsOfflineView = findViewById(R.id.offline_mode_layout);

        View retryButton = findViewById(R.id.retry_button);
        // Retry from the offline view hides it and restarts the connection check, which keeps the
        // existing retry count.
        retryButton.setOnClickListener(v -> {
            IceApplication.this.hideAppIsOfflineScreen();
            IceApplication.this.checkCommunicationRequirements();
        });

        Bundle bundle = this.getIntent().getExtras();
        // A missing extras bundle counts as wanting the mobile key button.
        if (bundle == null || !bundle.getBoolean("noMobileKeyButton", false)) {
            mkbHelper = new MobileKeyButtonHelper();
            mkbHelper.create(IceApplication.this, true,
                    (RapidFloatingActionLayout) findViewById(R.id.offline_mode_layout));
        }
        // Alarm times in the past are cleared together with their status flag. A missing time
        // reads as 0, which is always in the past, so absent alarms are rewritten as cleared too.
        if (IceCache.get(mContext, "AlarmMSTime1", 0L) < System.currentTimeMillis()) {
            IceLogger.d(IceApplication.TAG, "Need to clear alarm 1");
            IceCache.put(mContext, "AlarmMSTime1", 0L);
            IceCache.put(mContext, "AlarmStatus1", false);
        }

        if (IceCache.get(mContext, "AlarmMSTime2", 0L) < System.currentTimeMillis()) {
            IceLogger.d(IceApplication.TAG, "Need to clear alarm 2");
            IceCache.put(mContext, "AlarmMSTime2", 0L);
            IceCache.put(mContext, "AlarmStatus2", false);
        }

        // Registered before any session can be created by the background thread; removed again in
        // onDestroy.
        Session.addOnSessionCreatedListener(mOnSessionCreatedListener);

        // The whole loading flow starts from the answer to this request, not from onCreate itself.
        ActivityCompat.requestPermissions(IceApplication.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the later getIntent calls in loadApplicationNecessities
        // and postDataLoaded read the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs from the session-created listener, so cloud messaging is initialised on every
        // start as well as after each new session.
        CloudMessagingHelper.initCloudMessaging(getApplicationContext(), CloudMessagingHelper::registerWithIcs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mkbHelper != null) {
            // Collapses the mobile key menu so it is not left open when the screen returns.
            mkbHelper.collapseWithoutAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not inspected: a granted or a denied request both start the
        // connection check, and only this request code does.
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_ID:
                checkCommunicationRequirements();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the mobile key helper first. When the helper is absent, the default
        // back handling runs.
        if (mkbHelper == null || !mkbHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void checkCommunicationRequirements() {
        // Removing before posting keeps a single pending check even when retry is tapped
        // repeatedly.
        mHandler.removeCallbacks(mConnectionRunnable);
        mHandler.post(mConnectionRunnable);
    }

    /**
     * Loads the remote settings, validates the configured URLs and mobile key parameters,
     * checks the device version with ICS and then starts the session.
     */
    private void loadApplicationNecessities() {
        // Network calls and blockingGet run here so the UI thread is never blocked; every UI
        // change goes back through showError or postDataLoaded.
        executor.execute(() -> {
            try {
            /*
             * Update GLOBAL settings first !
             */
                GlobalSettings.getInstance().init(mContext);

                // Cancel any currently running timers
                IceTimeoutManager.getInstance().cancelTimer(mContext);

                // Remote settings URL priority: intent extra, then the cached remoteSettingsURL,
                // then the URL in resources.
                String remoteUrl = getIntent().getStringExtra("propertyRemoteSettings");

                if (TextUtils.isEmpty(remoteUrl)) {
                    remoteUrl = IceCache.get(mContext, "remoteSettingsURL", getString(R.string.remote_settings_url));
                }

                // Only https URLs are accepted; an empty or non-https value ends loading with an
                // error dialog that closes the activity.
                if (Utility.isStringNullOrEmpty(remoteUrl) || !remoteUrl.startsWith("https://")) {
                    showError(getString(R.string.remote_settings_url_must_start_with_https));
                    return;
                }

                // Fetch remote settings, forcing a network request
                ServiceResponse result = Utility.getIceClient().get(remoteUrl, IceClient.JSON, false, CacheControl.FORCE_NETWORK);

                if (!result.success()) {
                    // Retry with the default request
                    result = Utility.get(remoteUrl);
                }

                // A failure of both requests routes to the loading error dialog, which offers
                // retry, instead of the closing error dialog.
                if (!result.success()) {
                    IceApplication.this.postDataLoaded(false);
                    return;
                }

                // Parsing fills the global settings, including icsUrl and the device id used
                // below, so the https check on icsUrl has to follow it.
                GlobalSettings.getInstance().parsePropertyJson(result.mResponse);

                if (!GlobalSettings.getInstance().icsUrl.startsWith("https://")) {
                    showError(getString(R.string.ics_url_must_start_with_https));
                    return;
                }

                try {
                    // Blocks this background thread until the mobile key parameters are available.
                    AllatroSdkParams params = GlobalSettings.getInstance().getAllatroSdkParams().blockingGet();

                    // Without parameters the mobile key setup is skipped and loading continues;
                    // with them, every URL has to be https and client id and secret non-empty
                    // before the credentials provider is set up.
                    if (params.isNotEmpty()) {
                        // OAuth Redirect URL
                        if (!params.getOAuthRedirectUrl().startsWith("https://")) {
                            showError(getString(R.string.oauth_redirect_url_must_start_with_https));
                            return;
                        }
                        // KCS Base URL
                        if (!params.getKcsBaseUrl().startsWith("https://")) {
                            showError(getString(R.string.kcs_base_url_must_start_with_https));
                            return;
                        }
                        // KCS Account Base URL
                        if (!params.getKcsAccountBaseUrl().startsWith("https://")) {
                            showError(getString(R.string.kcs_account_base_url_must_start_with_https));
                            return;
                        }
                        // OAuth Client ID
                        if (Utility.isStringNullOrEmpty(params.getOAuthClientId())) {
                            showError(getString(R.string.oauth_client_id_missing));
                            return;
                        }
                        // OAuth Client secret
                        if (Utility.isStringNullOrEmpty(params.getOAuthClientSecret())) {
                            showError(getString(R.string.oauth_client_secret_missing));
                            return;
                        }

                        IceApp.get(mContext).getIceAllatroGlue().initCredentialsProvider();
                    } else {
                        Timber.w("No mobile key SDK params found.");
                    }
                } catch (Exception e) {
                    // The error dialog is shown and the version check below still runs.
                    showError(getString(R.string.init_credentials_provider_failed, e.toString()));
                }

                /*
                 * Check that this app version is accepted by ICS
                 */
                JSONBuilder builder = new JSONBuilder();
                builder.addField("device", GlobalSettings.getInstance().deviceId);
                builder.addField("version", "4.32.0");
                // The service path is appended directly, so icsUrl has to end with a separator for
                // the path to resolve.
                String url = GlobalSettings.getInstance().icsUrl + "IceService.asmx/CheckDeviceVersion";
                result = Utility.post(url, builder.toString());

                if (!result.success()) {
                    IceApplication.this.postDataLoaded(false);
                    return;
                }

                // A response without a boolean "valid" field throws, and the outer catch turns
                // that into the loading error with retry.
                JSONObject obj = new JSONObject(result.mResponse);
                if (!obj.getBoolean("valid")) {
                    showError(obj.getString("message"));
                    return;
                }

                // Reservation passed in by the launching intent
                GuestReservation bookedReservation = getIntent().getParcelableExtra("guestReservation");

                // A reservation passed by the launcher switches off access code, name and global
                // user authentication before the session is initialised with it.
                if (bookedReservation != null) {
                    GlobalSettings.getInstance().useAccessCodeAuthentication = false;
                    GlobalSettings.getInstance().useNameAuthentication = false;
                    GlobalSettings.getInstance().isGlobalUser = false;
                }

                // This method does not call postDataLoaded on success; the session-created
                // listener does.
                Session.init(getApplicationContext(), true, AsyncTask.THREAD_POOL_EXECUTOR, bookedReservation);
            } catch (Exception e) {
                // Any exception, including JSON parsing errors, ends in the retryable loading
                // error.
                IceLogger.e("App", "Failure", e);
                IceApplication.this.postDataLoaded(false);
            }
        });
    }

    private void postDataLoaded(final boolean loaded) {
        safeRunOnUiThread(() -> {
            // Recorded for both outcomes so the rest of the app can see whether loading succeeded.
            GlobalSettings.getInstance().appLoaded = loaded;

            if (loaded) {
                // In-room devices start the update service
                if (GlobalSettings.getInstance().isInRoomDevice) {
                    ContextCompat.startForegroundService(this, new Intent(this, IceUpdateService.class));
                } else {
                    // Otherwise start geofencing for the hotel
                    new GeofenceManager().createGeofence(IceApplication.this.mContext.getApplicationContext(),
                            HotelInformation.getInstance().getLocation(),
                            HotelInformation.getInstance().name);
                }

                // Only devices that are not in-room pick a weather unit. A locale country found in
                // the fahrenheitCountries array stores false and "F"; any other country, an empty
                // one included, stores true and "C".
                if (!GlobalSettings.getInstance().isInRoomDevice) {
                    // Use Fahrenheit for the countries listed in fahrenheitCountries, Celsius otherwise
                    String currentCountry = IceApplication.this.mContext.getResources().getConfiguration().locale.getCountry();
                    List<String> fahrenheitCountries = Arrays.asList(getResources().getStringArray(R.array.fahrenheitCountries));

                    if (fahrenheitCountries.contains(currentCountry.toUpperCase())) {
                        IceCache.put(mContext, "weatherUnit", false);
                        IceCache.put(mContext, "users_preferred_weather_unit", "F");
                    } else {
                        IceCache.put(mContext, "weatherUnit", true);
                        IceCache.put(mContext, "users_preferred_weather_unit", "C");
                    }
                }

                Intent intent;

                // Tablets go to the dashboard when in-room and to the main screen otherwise;
                // phones always go to the main screen with checkRoomControls set.
                if (Utility.isTabletDevice(this)) {
                    if (GlobalSettings.getInstance().isInRoomDevice) {
                        intent = new Intent(IceApplication.this, DashboardIceActivity.class);
                    } else {
                        intent = new Intent(IceApplication.this, MainIceActivity.class);
                    }
                } else {
                    intent = new Intent(IceApplication.this, MainIceActivity.class);
                    intent.putExtra("checkRoomControls", true);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Copies every extra of the launching intent, such as the reservation and theme,
                // on to the next screen.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
                // Called right after startActivity and finish so the switch fades instead of using
                // the default animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                showLoadingError(getString(R.string.no_internet_error_message_text));
            }
        });
    }

    /**
     * Error dialog with only an OK button, which also finishes the activity, so these errors end
     * start-up; the hidden settings entry stays reachable.
     */
    private void showError(final String errorMessage) {
        safeRunOnUiThread(() -> {
            mProgress.setVisibility(View.GONE);

            final IceModalDialog dialog = new IceModalDialog();
            dialog.setMessage(errorMessage);
            dialog.setGrayButton(IceApplication.this.getString(R.string.ok));
            dialog.setGrayButtonClickListener(v -> {
                dialog.dismissAllowingStateLoss();
                finish();
            });
            dialog.setOnHiddenSettingsClickListener(IceApplication.this::onHiddenSettingsClick);

            FragmentTransaction transaction = IceApplication.this.getSupportFragmentManager().beginTransaction();
            // Uses the same tag as showLoadingError so that method can find and dismiss this
            // dialog.
            transaction.add(dialog, "IceModalDialog");
            // Allows the commit even after state has been saved, since these calls may arrive from
            // the background thread at any time.
            transaction.commitAllowingStateLoss();
        });
    }

    /**
     * Called from the connection runnable; reservations for the mobile key menu are refreshed even
     * when offline.
     */
    private void showAppIsOfflineScreen() {
        if (mkbHelper != null) {
            mkbHelper.refreshReservations();
        }

        // Visibility changes go through the handler so they run on its thread whichever thread
        // calls this.
        mHandler.post(() -> {
            mProgress.setVisibility(View.GONE);
            mAppIsOfflineView.setVisibility(View.VISIBLE);
        });
    }

    private void hideAppIsOfflineScreen() {
        mAppIsOfflineView.setVisibility(View.GONE);
    }

    /**
     * Unlike showError, this dialog offers retry, which restarts the connection check, alongside
     * close, which finishes the activity.
     */
    private void showLoadingError(String errorMessage) {
        safeRunOnUiThread(() -> {

            // Dismisses a dialog already shown under the shared tag so two modal dialogs never
            // stack.
            IceModalDialog existingDialog = (IceModalDialog) getSupportFragmentManager().findFragmentByTag("IceModalDialog");
            if (existingDialog != null) {
                // Dismiss any modal dialog that is already showing before the loading error appears
                existingDialog.dismissAllowingStateLoss();
            }

            mProgress.setVisibility(View.GONE);

            final IceModalDialog dialog = new IceModalDialog();
            dialog.setMessage(errorMessage);
            dialog.setGrayButton(IceApplication.this.getString(R.string.close));
            dialog.setGrayButtonClickListener(v -> {
                dialog.dismissAllowingStateLoss();
                finish();
            });
            dialog.setRedButton(IceApplication.this.getString(R.string.retry));
            dialog.setRedButtonClickListener(v -> {
                dialog.dismissAllowingStateLoss();
                IceApplication.this.checkCommunicationRequirements();
            });
            dialog.setOnHiddenSettingsClickListener(IceApplication.this::onHiddenSettingsClick);

            FragmentTransaction transaction = IceApplication.this.getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "IceModalDialog");
            transaction.commitAllowingStateLoss();
        });
    }

    private void safeRunOnUiThread(Runnable runnable) {
        // Checked when the call is made: work arriving after finish or destroy is dropped instead
        // of touching dead views.
        final boolean shouldFinish = (isFinishing() || isDestroyed());

        if (!shouldFinish) {
            runOnUiThread(runnable);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Available but not yet connected is the case the connection runnable retries; no active
        // network at all means offline at once.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setPropertyData() {
        Intent intent = getIntent();

        // Theme priority: intent extra, then the cached value, then the current static value; the
        // result is written back so later launches without the extra keep it.
        IceThemeUtils.propertyTheme = intent.getIntExtra("propertyTheme",
                IceCache.get(mContext, "propertyTheme", IceThemeUtils.propertyTheme));

        IceCache.put(mContext, "propertyTheme", IceThemeUtils.propertyTheme);

        // Only a non-empty service name is stored, so an earlier cached name survives launches
        // that omit it.
        if(!Utility.isStringNullOrEmpty(intent.getStringExtra("geofenceServiceName"))) {
            IceCache.put(mContext, "geofenceServiceName", intent.getStringExtra("geofenceServiceName"));
        }
    }

    public void onHiddenSettingsClick(View view) {
        // Created once and reused so the helper keeps its state between clicks.
        if (mHiddenSettingsUtils == null) {
            mHiddenSettingsUtils = new HiddenSettingsUtils(this, GlobalSettingsIceActivity.class);
        }
        mHiddenSettingsUtils.handleHiddenSettingsClick(getString(R.string.passcode_hash));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupts any loading still running on the background thread.
        executor.shutdownNow();
        // Drops a pending connection check so it cannot run after destruction.
        mHandler.removeCallbacks(mConnectionRunnable);
        // Without this, a session created later would call back into this finished activity.
        Session.removeOnSessionCreatedListener(mOnSessionCreatedListener);
        GuestUserInfo.getInstance().clearCachedData();
        subscriptions.dispose();
    }

}
