/*
 * Adapts the device wrapper to the AllatroAccess APK by wrapping helper callables, actions and
 * consumers in RxJava types, so no work runs until the returned Single or Completable is
 * subscribed. Initialization has nothing to do and completes at once.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Links device functionality for the AllatroAccess APK
 */
object AllatroAccessWrapper : DeviceSdkWrapper() {

    private const val TAG = "AllatroAccessWrapper"

    override fun init(context: Context): Completable {

        return Completable.complete()
    }

    override fun isEnabled(context: Context): Single<Boolean> {

        return Single.fromCallable(IsEnabledCallable(context))
            .map(IsEnabledMapper(context))
    }

    override fun setPackagesSuspended(
        context: Context,
        packages: Array<String>,
        suspended: Boolean
    ): Completable {

        // Deferred so that the suspension source is built anew on each subscription, not when this
        // method is called.
        return Completable.defer(
            SetPackagesSuspendedCallable(packages, suspended, context)
        )
    }

    override fun stopAndClearUserData(context: Context, packages: Array<String>): Completable {

        // Errors from either source are held until both have finished. Allatro and Norrafen
        // packages are dropped before each remaining name reaches the consumer.
        return Completable.mergeArrayDelayError(
            Completable.fromAction(StopAndClearUserDataAction(context)),
            Flowable.fromArray(*filterNorrafenPackages(packages))
                .doOnNext(StopAndClearUserDataConsumer(context))
                .ignoreElements()
        )
    }
}
