/*
 * Wraps the two lambdas as the ID SDK's INorrilinPackageCallback and relays either outcome to
 * them, on the UI thread when the context is an Activity.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification

import android.app.Activity
import android.content.Context
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Error

/** The ID SDK's initialization result, handed on on the main thread. */
internal fun norrilinPackageCallback(context: Context, success: () -> Unit, error: (List<Error>) -> Unit): INorrilinPackageCallback =
    object : INorrilinPackageCallback {
        override fun onInitializeSuccess() = onMain { success() }
        override fun onInitializeFailed(error: List<Error>) = onMain { error(error) }

        private fun onMain(block: () -> Unit) {
            // With a context that is not an Activity, the lambda runs directly on whatever thread
            // the SDK called back on.
            if (context is Activity) context.runOnUiThread(block) else block()
        }
    }
