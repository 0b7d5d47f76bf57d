// Stand-in of the ID SDK's helpers (the SDK is not served by any registry).
package com.norrilin.acuantcommon.helper

import android.util.Base64
import com.norrilin.acuantcommon.model.Credential

object CredentialHelper {
    /** Basic authentication with the subscription, user and password, or the bearer token. */
    @JvmStatic
    fun getNorrilinAuthHeader(credential: Credential, includeSubscription: Boolean): String {
        credential.token?.let { return "Bearer $it" }
        val user = if (includeSubscription) "${credential.subscription};${credential.username}" else credential.username
        return "Basic " + Base64.encodeToString("$user:${credential.password}".toByteArray(), Base64.NO_WRAP)
    }
}

object CardDetectorHelper {
    /** Long side over short side. */
    @JvmStatic
    fun caculateAspectRatio(width: Int, height: Int): Float =
        if (width == 0 || height == 0) 0f else maxOf(width, height).toFloat() / minOf(width, height)
}
