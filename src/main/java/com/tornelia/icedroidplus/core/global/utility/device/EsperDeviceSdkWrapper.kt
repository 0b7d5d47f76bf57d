/*
 * Device-management back ends behind DeviceSdkWrapper. The Esper object turns each callback-based
 * SDK call into a Completable or Single that runs when subscribed. ClearAppDataCallback turns the
 * clear-data result into success or failure. The no-op object answers every request at once and
 * reports management as off.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import io.esper.devicesdk.EsperDeviceSDK
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import java.util.ArrayList

/**
 * Device management through the Esper device-owner app: activated with the property's
 * esper_sdk_token, it clears the guest's app data and hides apps.
 */
object EsperDeviceSdkWrapper : DeviceSdkWrapper() {

    /**
     * Activation runs again on each subscription. tryOnError avoids an undeliverable error once
     * the subscriber is gone, and .let { } discards its Boolean so the callback returns Unit.
     */
    override fun init(context: Context): Completable = Completable.create { emitter ->
        EsperDeviceSDK.getInstance(context).activateSDK(GlobalSettings.getInstance().esperSdkToken, object : EsperDeviceSDK.Callback<Void> {
            override fun onResponse(data: Void?) = emitter.onComplete()
            override fun onFailure(throwable: Throwable) = emitter.tryOnError(throwable).let { }
        })
    }

    override fun isEnabled(context: Context): Single<Boolean> = Single.create { emitter ->
        EsperDeviceSDK.getInstance(context).isActivated(object : EsperDeviceSDK.Callback<Boolean> {
            // A null answer counts as not activated.
            override fun onResponse(data: Boolean?) = emitter.onSuccess(data == true)
            override fun onFailure(throwable: Throwable) = emitter.tryOnError(throwable).let { }
        })
    }

    override fun stopAndClearUserData(context: Context, packages: Array<String>): Completable =
        Completable.create(EsperStopAndClearUserData(context, packages))

    /**
     * One changeAppState call per package from filterNorrafenPackages, merged so they run
     * together; the first failure fails the whole Completable, and an empty result completes at
     * once. For example, suspended true sends the HIDE state.
     */
    override fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean): Completable =
        Completable.merge(filterNorrafenPackages(packages).map { packageName ->
            Completable.create { emitter ->
                EsperDeviceSDK.getInstance(context).changeAppState(packageName,
                    if (suspended) "{\"state\":\"HIDE\"}" else "{\"state\":\"SHOW\"}",
                    object : EsperDeviceSDK.Callback<Boolean> {
                        override fun onResponse(data: Boolean?) = emitter.onComplete()
                        override fun onFailure(throwable: Throwable) = emitter.tryOnError(throwable).let { }
                    })
            }
        })
}

/** Completes when Esper has cleared every package, fails with the packages it could not clear. */
class ClearAppDataCallback(private val emitter: CompletableEmitter) : EsperDeviceSDK.Callback<ArrayList<String>> {
    /**
     * The list names the packages Esper could not clear; a one-item list fails with a message that
     * names that package.
     */
    override fun onResponse(failures: ArrayList<String>?) {
        if (failures.isNullOrEmpty()) emitter.onComplete()
        else emitter.tryOnError(IllegalStateException("Data not cleared for $failures"))
    }

    override fun onFailure(throwable: Throwable) {
        emitter.tryOnError(throwable)
    }
}

/** Used when no device management is set up: guest data is left to the device. */
object NoOpDeviceSdkWrapper : DeviceSdkWrapper() {
    /**
     * Every call succeeds immediately, and isEnabled reports false.
     */
    override fun init(context: Context): Completable = Completable.complete()

    override fun isEnabled(context: Context): Single<Boolean> = Single.just(false)

    override fun stopAndClearUserData(context: Context, packages: Array<String>): Completable = Completable.complete()

    override fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean): Completable =
        Completable.complete()
}
