/*
 * Declares the device-admin operations that each SDK wrapper must supply and builds a shared wipe
 * on top of them. clearUserData collects installed launchable packages through
 * packagesWithUserData. That list leaves out this app, a fixed list of system, store and
 * accessibility packages, some vendor prefixes, device and profile owners, and the configured VoIP
 * quick-access package. Every collected package goes to the subclass's stopAndClearUserData. A
 * filtered subset then goes to setPackagesSuspended, and only after the first step completes.
 * filterNorrafenPackages is a prefix filter that subclasses can use.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceLogger

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Wraps differences in the various device APIs to provide unified device admin functionality
 */
abstract class DeviceSdkWrapper {

    /**
     * Performs device-specific initialization, if any
     */
    abstract fun init(context: Context): Completable

    /**
     * Detects whether device management through this SDK is enabled
     */
    abstract fun isEnabled(context: Context): Single<Boolean>

    /**
     * Stops and clears user data for the specified packages
     */
    abstract fun stopAndClearUserData(context: Context, packages: Array<String>): Completable

    /**
     * Suspends or unsuspends packages
     */
    abstract fun setPackagesSuspended(
        context: Context,
        packages: Array<String>,
        suspended: Boolean
    ): Completable

    /**
     * Wipe all user data
     */
    fun clearUserData(context: Context, suspendPackages: Boolean): Completable {

        // Clear user data for packages with user data
        return Single.fromCallable { packagesWithUserData(context) }
            .flatMapCompletable { packagesWithUserData ->
                val userDataPackages = packagesWithUserData.map {
                    // All collected packages are stopped and cleared, system ones included. Only
                    // the suspension list below is narrowed.
                    val pkgName = it.applicationInfo.packageName
                    IceLogger.d(TAG, "stop=$pkgName")
                    pkgName
                }.toTypedArray()
                val suspendablePackages = packagesWithUserData
                    // Filter out ineligible packages
                    .filterNot { packageInfo ->
                        // System and persistent packages are left alone, except that a
                        // currently suspended one is still unsuspended when suspension is lifted
                        val isCurrentlySuspended =
                            packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SUSPENDED != 0
                        // Before Android N this is always false, so system and persistent packages
                        // are then always skipped.
                        val isUnsuspendingSuspendedPackage =
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                                    !suspendPackages && isCurrentlySuspended)

                        val isSystemPackage =
                            packageInfo.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_PERSISTENT) != 0

                        // filterNot removes the package when this is true. With suspendPackages
                        // false on API 24 or later, a suspended system app is kept so it can be
                        // unsuspended. With suspendPackages true, the same app is removed. A
                        // non-system, non-persistent app is always kept.
                        !isUnsuspendingSuspendedPackage && isSystemPackage
                    }
                    .map {
                        val pkgName = it.applicationInfo.packageName
                        IceLogger.d(TAG, "suspend=$pkgName")
                        pkgName
                    }
                    .toTypedArray()

                // concatArray subscribes to suspension only after clearing completes. An error
                // while clearing skips suspension and is passed to the caller.
                Completable.concatArray(
                    stopAndClearUserData(context, userDataPackages),
                    setPackagesSuspended(context, suspendablePackages, suspendPackages)
                )
            }
    }

    /**
     * Filters out Allatro and Norrafen packages
     */
    protected fun filterNorrafenPackages(packages: Array<String>): Array<String> {

        // This is a plain prefix match, so "com.allatro.access" is removed and so is
        // "com.norrafenx.app".
        return packages.filterNot {
            it.startsWith("com.allatro") || it.startsWith("com.norrafen")
        }.toTypedArray()
    }

    /**
     * Returns [PackageInfo] for all packages with user data
     */
    protected fun packagesWithUserData(context: Context): Collection<PackageInfo> {
        val devicePolicyManager =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val packageManager = context.packageManager
        // Matches activities for a bare ACTION_MAIN intent. From N on, disabled and
        // disabled-until-used components also count, so apps in those states are still found.
        val allPackages = packageManager
            .queryIntentActivities(
                Intent(Intent.ACTION_MAIN),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
                } else {
                    0
                }
            )

        // With no activities at all, the downloads provider below is not added either.
        if (allPackages.isEmpty()) {
            return emptyList()
        }

        // Uses the application's package name and falls back to the activity's own package name
        // when that is null.
        val rawPackagesWithUserData = allPackages
            .mapNotNull { it.activityInfo.applicationInfo?.packageName ?: it.activityInfo.packageName }

        val cachePackage = "com.android.providers.downloads"
        // The hash set removes a package that appears once per main activity and adds the
        // downloads provider whether or not the query found it. The result follows the set's
        // iteration order.
        return (rawPackagesWithUserData.toHashSet().apply { add(cachePackage) })
            .mapNotNull { pkgName ->

                var packageInfo: PackageInfo? = null
                // Any name that matches an exclusion leaves packageInfo null, so mapNotNull drops
                // it. The owner checks query the device policy service once for each candidate.
                if (context.packageName != pkgName
                    && pkgName != "com.allatro.access"
                    && pkgName != "com.google.android.gms"
                    && pkgName != "com.google.android.marvin.talkback"
                    && pkgName != "com.google.android.inputmethod.latin"
                    && pkgName != "android"
                    && pkgName != "com.android.provision"
                    && pkgName != "com.android.managedprovisioning"
                    && pkgName != "com.android.systemui"
                    && pkgName != "com.android.documentsui"
                    && pkgName != "com.android.settings"
                    && pkgName != "com.android.server.telecom"
                    && pkgName != "com.android.vpndialogs"
                    && pkgName != "com.android.vending"
                    && pkgName != "com.android.chrome"
                    && pkgName != "com.adups.fota"
                    && !pkgName.startsWith("com.mediatek")
                    && !pkgName.startsWith("com.lenovo")
                    && !pkgName.startsWith("com.tblenovo")
                    && !devicePolicyManager.isDeviceOwnerApp(pkgName)
                    && !devicePolicyManager.isProfileOwnerApp(pkgName)
                    && pkgName != GlobalSettings.getInstance().voipQuickAccessPackage
                ) {
                    try {
                        // If the package has been removed since the query, this throws
                        // NameNotFoundException and the package is dropped as null.
                        packageInfo = packageManager.getPackageInfo(pkgName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Package probably uninstalled
                    }
                }

                packageInfo
            }
            .toList()
    }

    companion object {
        /**
         * Tag passed to IceLogger for the per-package stop and suspend entries.
         */
        private const val TAG = "DeviceSdkWrapper"
    }
}
