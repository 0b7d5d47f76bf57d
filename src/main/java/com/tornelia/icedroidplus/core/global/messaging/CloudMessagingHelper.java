/*
 * Keeps the device's push token current and tells two back ends about it. initCloudMessaging
 * delivers the cached token at once, then asks Firebase for the current one and passes it on only
 * if it changed. The caller's consumer decides where the token goes, typically registerWithIcs and
 * registerWithKcs, which both skip empty tokens. appContext is shared between the init call and
 * the asynchronous Firebase callback.
 */
package com.tornelia.icedroidplus.core.global.messaging;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.Consumer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import io.reactivex.schedulers.Schedulers;

/**
 * Firebase Cloud Messaging token: fetched from Firebase, kept in IceCache under fcm_token_key, and
 * registered with the hotel server (ICS) and the mobile-key cloud (KCS).
 */
public class CloudMessagingHelper {

    public static final String TAG = "CloudMessagingHelper";

    public static final String FCM_TOKEN_KEY = "fcm_token_key";

    /**
     * Application context only, so no activity is held; set by initCloudMessaging and used later
     * by the Firebase success listener.
     */
    private static Context appContext;

    /**
     * Hands the token to onToken once it is known: the kept one at once, and a new one from Firebase
     * when Firebase is set up in this process.
     */
    public static void initCloudMessaging(Context context, Consumer<String> onToken) {
        appContext = context.getApplicationContext();
        String cached = getCloudMessagingToken(appContext);
        if (!Utility.isStringNullOrEmpty(cached)) {
            onToken.accept(cached);
        }
        // FirebaseMessaging.getInstance() needs an initialised default FirebaseApp and throws
        // without one, so in that case only the cached token is used.
        if (FirebaseApp.getApps(appContext).isEmpty()) {
            return;
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    // Only a changed token is stored and passed on, so onToken never receives the
                    // same token twice from one call; when nothing was cached, any fetched token
                    // counts as new.
                    if (!token.equals(cached)) {
                        IceCache.put(appContext, FCM_TOKEN_KEY, token);
                        onToken.accept(token);
                    }
                })
                .addOnFailureListener(e -> IceLogger.e(TAG, "Token not available", e));
    }

    public static String getCloudMessagingToken(Context context) {
        return IceCache.get(context, FCM_TOKEN_KEY, "");
    }

    /**
     * Registers this device's token with ICS, off the main thread. Nothing is sent before the
     * settings name the ICS address.
     */
    public static void registerWithIcs(String token) {
        // The service path is appended directly to this address, so it is expected to end with a
        // slash.
        final String icsUrl = GlobalSettings.getInstance().icsUrl;
        if (Utility.isStringNullOrEmpty(icsUrl) || Utility.isStringNullOrEmpty(token)) {
            return;
        }
        JSONBuilder builder = new JSONBuilder();
        builder.addField("device", GlobalSettings.getInstance().deviceId);
        builder.addField("token", token);
        builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
        builder.addField("platform", "android");
        // The body is built on the calling thread, so the settings and guest id are captured
        // before the background task runs.
        final String body = builder.toString();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // The post blocks, which is why it runs on the shared pool; a failure is only logged
            // and not retried.
            if (!Utility.post(icsUrl + "IceService.asmx/RegisterICEPushDevice", body).success()) {
                IceLogger.w(TAG, "Push registration with ICS failed");
            }
        });
    }

    /**
     * Hands the token to the mobile-key SDK, when one can be built (a KCS account is set up).
     */
    public static void registerWithKcs(Context context, String token) {
        if (Utility.isStringNullOrEmpty(token)) {
            return;
        }
        // subscribeOn(io) keeps building the SDK and the token update off the caller's thread; the
        // outcome is only logged.
        IceApp.get(context).getIceAllatroGlue().maybeGetSdk()
                .flatMapCompletable(sdk -> sdk.updateFcmToken(token))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> IceLogger.d(TAG, "Push token registered with KCS"),
                        e -> IceLogger.e(TAG, "Push registration with KCS failed", e));
    }
}
