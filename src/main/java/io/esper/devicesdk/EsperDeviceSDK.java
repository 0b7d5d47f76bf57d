/*
 * Wraps a bound Android service behind an asynchronous, callback-based API that is used as a
 * process-wide singleton. Each public operation goes through executeAfterServiceConnected: the
 * task handed to ThreadUtils.execute first runs synchronizedSdkSetup, which rebinds and waits on
 * LOCK if the binder is gone. It then checks activation and makes the remote call, reporting
 * through Callback. The static ServiceConnection fills esperSdkService and rawBinder and wakes any
 * thread waiting on LOCK. getAPILevel reads metadata of the service's host package to decide which
 * remote methods may be called. Some results are posted to the main thread through handler, and
 * others are delivered on the thread that ran the task.
 */
package io.esper.devicesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.shoonyaos.sdk.SDKService;

import io.esper.devicesdk.exceptions.ActivationFailedException;
import io.esper.devicesdk.exceptions.EsperSDKNotFoundException;
import io.esper.devicesdk.exceptions.FeatureNotSupportedException;
import io.esper.devicesdk.exceptions.InactiveSDKException;
import io.esper.devicesdk.models.EsperDeviceInfo;
import io.esper.devicesdk.utils.EsperSDKVersions;
import io.esper.devicesdk.utils.ThreadUtils;
import io.esper.devicesdk.utils.Utils;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use as a singleton with getInstance(Context) method
 */
@ParametersAreNonnullByDefault
public class EsperDeviceSDK {

    private static final String TAG = "EsperDeviceSDK";
    private static final String ESPER_SDK_SERVICE = "com.shoonyaos.shoonyadpc.services.EsperSDKService";
    private static final String DPC_PARENT_PACKAGE = "io.shoonya.shoonyadpc";
    private static final String ESPER_DEVICE_SDK_TEST = "io.esper.devicesdk.test";
    /**
     * Lazily created by getInstance and never reset, so dispose does not clear it.
     */
    private static EsperDeviceSDK esperDeviceSDKInstance;
    /**
     * Static and shared by every caller. It is set in onServiceConnected and nulled in
     * onServiceDisconnected, and it is the field synchronizedSdkSetup judges success by.
     */
    private static SDKService esperSdkService;
    /**
     * Kept only for the liveness checks in isBindingUnavailable. It is not cleared on disconnect,
     * so a dead binder is caught by isBinderAlive or pingBinder instead.
     */
    private static IBinder rawBinder;
    /**
     * The same connection object is passed to bindService and to unbindService in dispose, so both
     * calls refer to one binding.
     */
    private static ServiceConnection sdkSC = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected: connected to SDK service");

            esperSdkService = SDKService.Stub.asInterface(service);
            rawBinder = service;
            // notifyAll must be called while holding LOCK. It releases a thread parked in
            // LOCK.wait inside synchronizedSdkSetup before its timeout.
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(TAG, "onServiceDisconnected: disconnected from SDK service");
            esperSdkService = null;
        }
    };
    private static final Object LOCK = new Object();
    /**
     * Milliseconds, so a rebind waits at most 10 seconds.
     */
    private static final int SERVICE_BIND_TIMEOUT = 10000;

    private final Context context;
    private final Handler handler;

    /**
     * Holds the result of the latest bindService call. When false, synchronizedSdkSetup stops
     * trying to rebind and every request fails with EsperSDKNotFoundException.
     */
    private boolean esperSdkPresent;

    /**
     * Only setTestMode changes these, and only for the test package. While testMode is true,
     * requiresActivation ignores the service.
     */
    private boolean testMode = false;
    private boolean testActive = false;

    private EsperDeviceSDK(Context context) {
        // Keeping the application context avoids holding on to an Activity for the life of the
        // singleton.
        this.context = context.getApplicationContext();
        // Main-looper handler used to post some callbacks onto the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        // Binding starts at construction, but the connection arrives later through sdkSC, so early
        // calls may wait in synchronizedSdkSetup.
        bindSDKService();
    }

    private void bindSDKService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DPC_PARENT_PACKAGE, ESPER_SDK_SERVICE));
        // bindService reports only whether the bind could be started, not whether a connection
        // exists yet.
        esperSdkPresent = context.getApplicationContext().bindService(intent, sdkSC, Context.BIND_AUTO_CREATE);
        Log.v(TAG, "SDK service present: " + esperSdkPresent);
    }

    private void executeAfterServiceConnected(EsperSdkServiceConnectionSuccessCallback successCallback, Callback callback) {
        executeAfterServiceConnected(successCallback, callback, true);
    }

    /**
     * A RemoteException from the activation check or the call is reported on the worker thread. A
     * failed connection is instead posted to the main thread as EsperSDKNotFoundException.
     */
    private void executeAfterServiceConnected(EsperSdkServiceConnectionSuccessCallback successCallback, Callback callback, boolean checkSdkActive) {
        executeAfterServiceConnected(() -> {
                    try {
                        if (checkSdkActive && requiresActivation()) {
                            callback.onFailure(new InactiveSDKException());
                        } else {
                            successCallback.onConnected();
                        }
                    } catch (RemoteException e) {
                        callback.onFailure(e);
                        e.printStackTrace();
                    }
                },
                () -> handler.post(() -> callback.onFailure(new EsperSDKNotFoundException()))
        );
    }

    /**
     * The whole sequence, including the possible wait of up to SERVICE_BIND_TIMEOUT, runs inside
     * the task given to ThreadUtils.execute.
     */
    private void executeAfterServiceConnected(Runnable onConnectedTask, Runnable onBackgroundThread) {
        ThreadUtils.execute(() -> {
            if (synchronizedSdkSetup()) {
                onConnectedTask.run();
            } else {
                onBackgroundThread.run();
            }
        });
    }

    /**
     * At API levels below 4 activation is never required. For example, level 3 returns false
     * without a remote call, while level 4 asks the service.
     */
    private boolean requiresActivation() throws RemoteException {
        if (testMode) {
            return !testActive;
        } else {
            return getAPILevel() >= 4 && !esperSdkService.isActivated();
        }
    }

    /**
     * The flags change only when the app's package name equals the test package; otherwise the
     * request is logged and ignored.
     */
    public void setTestMode(boolean sdkActive) {
        String packageName = context.getApplicationContext().getPackageName();
        Log.d(TAG, "Trying to set test mode with SDK Activation " + sdkActive + " for package: " + packageName);
        if (packageName.equals(ESPER_DEVICE_SDK_TEST)) {
            Log.d(TAG, "Test mode set with SDK Activation " + sdkActive);
            testMode = true;
            testActive = sdkActive;
        } else {
            Log.e(TAG, "Test mode denied, invalid package");
        }
    }

    public void isActivated(Callback<Boolean> callback) {
        // checkSdkActive is false, because asking for the activation state must work while
        // inactive. Below level 4 the answer is always true.
        executeAfterServiceConnected(
                () -> {
                    if (getAPILevel() >= 4) {
                        boolean response = esperSdkService.isActivated();
                        handler.post(() -> callback.onResponse(response));
                    } else {
                        handler.post(() -> callback.onResponse(true));
                    }
                }, callback, false
        );
    }

    public void activateSDK(String activationKey, Callback<Void> callback) {
        // Skips the activation check for the same reason. Below level 4 it reports success without
        // calling the service.
        executeAfterServiceConnected(() -> {
                    if (getAPILevel() >= 4) {
                        boolean isActivated = esperSdkService.activate(activationKey);
                        if (isActivated) {
                            handler.post(() -> callback.onResponse(null));
                        } else {
                            handler.post(() -> callback.onFailure(new ActivationFailedException()));
                        }
                    } else {
                        handler.post(() -> callback.onResponse(null));
                    }
                }, callback, false
        );
    }

    public void getEsperDeviceInfo(Callback<EsperDeviceInfo> callback) {
        executeAfterServiceConnected(() -> {
                    String esperDeviceId = esperSdkService.getEsperDeviceId();

                    String serialNumber = null;
                    String imei1 = null;
                    String imei2 = null;
                    // Serial number and IMEIs exist only from level 3 onward. On older levels they
                    // stay null in the EsperDeviceInfo.
                    if (getAPILevel() >= 3) {
                        serialNumber = esperSdkService.getSerialNo();
                        imei1 = esperSdkService.getImei1();
                        imei2 = esperSdkService.getImei2();
                    }

                    EsperDeviceInfo esperDeviceInfo = new EsperDeviceInfo(esperDeviceId, serialNumber, imei1, imei2);
                    handler.post(() -> callback.onResponse(esperDeviceInfo));
                }, callback
        );
    }

    public void startDock(Callback<Void> callback) {
        executeAfterServiceConnected(() -> {
                    esperSdkService.startDockService();
                    // Unlike the device-info and activation results, this callback is not posted
                    // through handler and runs on the worker thread.
                    callback.onResponse(null);
                }, callback
        );
    }

    public void showDock(Callback<Void> callback) {
        executeAfterServiceConnected(() -> {
                    esperSdkService.showDock();
                    callback.onResponse(null);
                }, callback
        );
    }

    public void stopDock(Callback<Void> callback) {
        executeAfterServiceConnected(() -> {
                    esperSdkService.stopDockService();
                    callback.onResponse(null);
                }, callback
        );
    }

    public void clearAppData(ArrayList<String> packagesToClear, Callback<ArrayList<String>> callback) {
        executeAfterServiceConnected(() -> {
            ArrayList<String> clearFailures = new ArrayList<>();
            // The service fills clearFailures. A null response means every package was cleared,
            // and a non-empty list names the packages that failed.
            esperSdkService.clearAppData(packagesToClear, clearFailures);
            if (clearFailures.size() > 0) {
                callback.onResponse(clearFailures);
            } else {
                callback.onResponse(null);
            }
        }, callback);
    }

    public void setAppOpMode(int op_throttle, boolean mode, Callback<Void> callback) {
        executeAfterServiceConnected(() -> {
            // The feature metadata must equal 1, or the call fails before any level check. Below
            // level 7 a single synchronous remote call is made. From level 7 onward the service
            // returns a request id whose status is then polled.
            if (!isSDKFeatureSupported("sdk_appOp_management", 1)) {
                callback.onFailure(new FeatureNotSupportedException());
            } else if (getAPILevel() < 7) {
                esperSdkService.setAppOpMode(context.getPackageName(), op_throttle, mode);
                callback.onResponse(null);
            } else {
                try {
                    String requestId = esperSdkService.setAppOpMode2(
                            context.getPackageName(), op_throttle, mode
                    );

                    // Polling runs on its own thread, so the worker task returns while the status
                    // is still pending.
                    new Thread(() -> {
                        try {
                            String state;
                            // Polls once per second while the status is APP_OP_MODE_IN_PROGRESS.
                            // Interrupts are swallowed, so the loop keeps running until the state
                            // changes.
                            while ("APP_OP_MODE_IN_PROGRESS".equals(state = esperSdkService.getSetAppOpModeStatus(requestId))) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ignored) {
                                }
                            }

                            if ("APP_OP_MODE_SUCCESS".equals(state)) {
                                callback.onResponse(null);
                            } else if ("APP_OP_MODE_FAILED_OR_NOT_REQUESTED".equals(state)) {
                                callback.onFailure(new Exception("Internal error"));
                            } else {
                                // Any other status string becomes the exception message unchanged.
                                callback.onFailure(new Exception(state));
                            }
                        } catch (Throwable t) {
                            // Also catches a RemoteException thrown by the status poll.
                            callback.onFailure(t);
                        }
                    }).start();
                } catch (RemoteException re) {
                    callback.onFailure(re);
                }
            }

        }, callback);
    }

    public void enableWifiTethering(String ssid, String password, boolean enable, Callback<String> callback) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.enableWifiTethering(ssid, password, enable)), callback);
    }

    public void getDeviceSettings(Callback<JSONObject> callback) {
        Log.d(TAG, "getDeviceSettings: called");
        executeAfterServiceConnected(() -> {
            try {
                // Both a RemoteException and an unparseable settings string are reported through
                // onFailure with the same log line.
                callback.onResponse(new JSONObject(esperSdkService.getDeviceSettings()));
            } catch (JSONException | RemoteException e) {
                Log.e(TAG, "getDeviceSettings: Unable to convert Device Settings to JSON", e);
                callback.onFailure(e);
            }
        }, callback);
    }

    public void enableMobileData(boolean enable, Callback<Boolean> callback) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.enableMobileData(enable)), callback);
    }

    public void reboot(Callback<Boolean> callback) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.reboot()), callback);
    }

    public void unlockDevice(Callback<Void> callback) {
        executeAfterServiceConnected(() -> {
            esperSdkService.unlockDevice();
            callback.onResponse(null);
        }, callback);
    }

    public void addNewApnConfig(Callback<Integer> callback, String jsonConfig) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.addNewApnConfig(jsonConfig)), callback);
    }

    public void updateUpdateApnConfig(Callback<Integer> callback, String apnId, String jsonConfig) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.updateUpdateApnConfig(apnId, jsonConfig)), callback);
    }

    public void removeApnConfig(Callback<Integer> callback, String apnId) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.removeApnConfig(apnId)), callback);
    }

    public void setDefaultApn(Callback<Integer> callback, String apnId) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.setDefaultApn(apnId)), callback);
    }

    public void allowPowerOff(boolean allowPowerOff, Callback<Boolean> callback) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.allowPowerOff(allowPowerOff)), callback);
    }

    public void changeAppState(String packageName, String jsonConfig, Callback<Boolean> callback) {
        executeAfterServiceConnected(() -> callback.onResponse(esperSdkService.changeAppState(packageName, jsonConfig)), callback);
    }

    public int getAPILevel() {
        // Integer.MIN_VALUE + 1 is the default passed in, so getting it back maps to level 0.
        // Integer.MIN_VALUE maps to 2 if the appOp feature flag is 1, else 1. Any other value, for
        // example 5, is returned as is.
        int apiLevel = Utils.getMetaDataValue(context, DPC_PARENT_PACKAGE, "device-sdk-api-level", Integer.MIN_VALUE + 1);
        if (apiLevel == Integer.MIN_VALUE + 1) {
            return 0;
        } else if (apiLevel == Integer.MIN_VALUE) {
            return isSDKFeatureSupported("sdk_appOp_management", 1) ? 2 : 1;
        } else {
            return apiLevel;
        }
    }

    public String getAPIReleaseName() {
        // Each call to getAPILevel rereads the metadata, and level 0 gives a null name.
        if (getAPILevel() == 0)
            return null;
        else
            return EsperSDKVersions.getSDKReleaseName(getAPILevel());
    }

    /**
     * Utility method to check for version specific feature availability
     */
    private boolean isSDKFeatureSupported(String featureName, int targetValue) {
        int featureValue = Utils.getMetaDataValue(context, DPC_PARENT_PACKAGE, featureName);
        // Integer.MIN_VALUE is treated as an absent value. Otherwise the result is true only on an
        // exact match, so a flag of 2 with target 1 gives false.
        return (featureValue != Integer.MIN_VALUE && featureValue == targetValue);
    }

    /**
     * Only the application context of the first Context is kept. Contexts passed on later calls are ignored.
     */
    public static EsperDeviceSDK getInstance(Context context) {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // racing threads from each building an instance.
        if (esperDeviceSDKInstance == null) {
            synchronized (EsperDeviceSDK.class) {
                if (esperDeviceSDKInstance == null) {
                    esperDeviceSDKInstance = new EsperDeviceSDK(context);
                }
            }
        }
        return esperDeviceSDKInstance;
    }

    private boolean synchronizedSdkSetup() {
        // Sync on LOCK. This will ensure only one thread will run the setup and other threads will wait
        // instead of running this section again. This ensures no unwanted re-binding of service
        synchronized (LOCK) {
            // A live binder returns true at once without touching the binding.
            if (isBindingUnavailable()) {
                if (esperSdkPresent) {
                    // try rebinding
                    bindSDKService();

                    // LOCK.wait releases LOCK, so onServiceConnected can take it and call
                    // notifyAll.
                    try {
                        // Wait for the service connection, up to the timeout
                        LOCK.wait(SERVICE_BIND_TIMEOUT);
                        // The wait can end by notify, timeout or spurious wakeup, so success is
                        // judged by whether esperSdkService is now set, not by how the wait ended.
                        return esperSdkService != null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return esperSdkService != null;
                    }
                }
                // Reached when the last bind could not be started. No rebind is attempted, and the
                // caller reports EsperSDKNotFoundException.
                return false;
            }
            return true;
        }
    }

    private boolean isBindingUnavailable() {
        // Each condition is cheap to check except pingBinder, which makes a round trip to the
        // remote process to confirm that it still answers.
        return esperSdkService == null
                || rawBinder == null
                || !rawBinder.isBinderAlive()
                || !rawBinder.pingBinder();
    }

    public void dispose() {
        try {
            // An IllegalArgumentException, raised when nothing is bound, is swallowed. The
            // singleton stays cached afterwards.
            context.unbindService(sdkSC);
        } catch (IllegalArgumentException e) {
            // Service not previously bound
        }
    }

    /**
     * Depending on the operation, methods are invoked either on the main thread or on a worker
     * thread.
     */
    public interface Callback<T> {
        void onResponse(T data);

        void onFailure(Throwable throwable);
    }

    /**
     * Lets the task lambdas throw RemoteException, which the wrapper in
     * executeAfterServiceConnected catches and passes to onFailure.
     */
    private interface EsperSdkServiceConnectionSuccessCallback {
        void onConnected() throws RemoteException;
    }
}
