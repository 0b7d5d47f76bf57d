/*
 * Small RxJava building blocks that drive the Access app. Two check whether it is installed and
 * enabled, and three ask it, by broadcasts limited to its package, to suspend apps, stop guest
 * apps or clear one app's data.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable

/*
 * Requests to the Allatro Access app, the device owner of Allatro-managed tablets, which does
 * the device work when asked by broadcast.
 */
private const val ACCESS_PACKAGE = "com.allatro.access"
private const val TAG = "AllatroAccessWrapper"

/**
 * The action name is the package plus ".action." plus the given name, for example
 * "com.allatro.access.action.STOP_GUEST_APPS"; setPackage delivers the broadcast only to that app.
 */
private fun Context.sendToAccessApp(action: String, configure: Intent.() -> Unit = {}) =
    sendBroadcast(Intent("$ACCESS_PACKAGE.action.$action").setPackage(ACCESS_PACKAGE).apply(configure))

/** Whether the Access app is installed. */
internal class IsEnabledCallable(private val context: Context) : Callable<Boolean> {
    // getApplicationInfo throws NameNotFoundException when the package is absent, which maps to
    // false.
    override fun call(): Boolean = try {
        context.packageManager.getApplicationInfo(ACCESS_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** Installed and not disabled. */
internal class IsEnabledMapper(private val context: Context) : Function<Boolean, Boolean> {
    /**
     * Meant to be mapped over IsEnabledCallable's result; the && short-circuits, so the package
     * manager is not asked again when the app is not installed.
     */
    override fun apply(installed: Boolean): Boolean =
        installed && context.packageManager.getApplicationInfo(ACCESS_PACKAGE, 0).enabled
}

internal class SetPackagesSuspendedCallable(
    private val packages: Array<String>,
    private val suspended: Boolean,
    private val context: Context
) : Callable<CompletableSource> {
    /**
     * fromAction sends nothing until subscribed; sendBroadcast only queues the intent, so
     * completion does not mean the app has acted.
     */
    override fun call(): CompletableSource = Completable.fromAction {
        context.sendToAccessApp("SET_PACKAGES_SUSPENDED") {
            putExtra("packages", packages)
            putExtra("suspended", suspended)
        }
    }
}

/** Stops the apps the Access app runs for the guest before their data goes. */
internal class StopAndClearUserDataAction(private val context: Context) : Action {
    override fun run() {
        IceLogger.d(TAG, "Stopping guest apps")
        context.sendToAccessApp("STOP_GUEST_APPS")
    }
}

internal class StopAndClearUserDataConsumer(private val context: Context) : Consumer<String> {
    override fun accept(packageName: String) {
        // One broadcast per package name received.
        context.sendToAccessApp("CLEAR_APP_DATA") { putExtra("package", packageName) }
    }
}
