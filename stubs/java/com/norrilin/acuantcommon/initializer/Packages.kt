// Stand-in of the ID SDK's initialization plumbing (the SDK is not served by any registry): once
// the account is authorized, each package is handed the authorizations.
package com.norrilin.acuantcommon.initializer

import android.content.Context
import com.norrilin.acuantcommon.model.Error

interface AcasListener {
    fun networkRequestCompleted(secureAuthorizations: SecureAuthorizations, responseCode: Int)
}

interface INorrilinPackage {
    /** The error that keeps the package from working, or null. */
    fun initialize(context: Context, secureAuthorizations: SecureAuthorizations): Error?
}

interface INorrilinPackageCallback {
    fun onInitializeSuccess()
    fun onInitializeFailed(error: List<Error>)
}

class WsTask(
    private val callback: INorrilinPackageCallback?,
    private val packages: List<INorrilinPackage>?,
    private val context: Context
) : AcasListener {
    override fun networkRequestCompleted(secureAuthorizations: SecureAuthorizations, responseCode: Int) {
        if (!secureAuthorizations.basicAuth) {
            callback?.onInitializeFailed(listOf(Error(responseCode, "Authorization failed")))
            return
        }
        val errors = packages.orEmpty().mapNotNull { it.initialize(context, secureAuthorizations) }
        if (errors.isEmpty()) callback?.onInitializeSuccess() else callback?.onInitializeFailed(errors)
    }
}
