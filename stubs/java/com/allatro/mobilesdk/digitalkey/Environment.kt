// Stand-in for the public types of the mobile-key SDK (not served by any registry): where its
// servers are, its credentials, and the key-creator plug-in points.
package com.allatro.mobilesdk.digitalkey

import android.content.Context
import android.net.Uri
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import io.reactivex.Completable
import io.reactivex.Single

/** The mobile-key cloud: its API base (kcs_base_url) and its account (sign-in) base. */
abstract class ApiEnvironment(val baseApi: String, val accountBaseApi: String) {
    val baseApiUri: Uri get() = Uri.parse(baseApi)

    fun hostMatches(other: ApiEnvironment): Boolean = baseApiUri.host == other.baseApiUri.host
}

class CustomEnvironment(kcsBaseUrl: String, kcsAccountBaseUrl: String) : ApiEnvironment(kcsBaseUrl, kcsAccountBaseUrl)

/** The production cloud. Its address is not part of this build, so no configured host matches it. */
object ProdEnvironment : ApiEnvironment("https://api.allatro.invalid", "https://account.allatro.invalid")

/** Bearer tokens for the mobile-key cloud. */
interface AllatroSdkCredentialsProvider {
    /** The current access token, or "" when signed out. */
    fun getApiToken(): String

    /** The access token, refreshed first when it has expired. */
    fun getAuthTokenAsync(logger: Logger): Single<String>

    /** A new access token from the refresh token; signs out when that is refused. */
    fun refreshAuthToken(logger: Logger): Single<String>
}

/** Makes the KeyCreator of one lock vendor. */
interface KeyCreatorFactory {
    val lockType: AllatroLockType
    fun buildKeyCreator(context: Context, keystore: Keystore, logger: Logger, environment: ApiEnvironment): KeyCreator
}

/** Turns a key issued by the cloud into a key that opens the vendor's lock. */
interface KeyCreator {
    /** Downloads and stores the key material of a new key; false when the vendor has none. */
    fun installKey(keyCreationInfo: com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo): Single<Boolean>

    /** The key for a key whose material is stored. */
    fun createDigitalKey(key: com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey): com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

    fun destroy(): Completable
}

enum class UnlockResult {
    UNLOCK_SUCCESS,
    UNLOCK_FAIL,
    UNLOCK_FAIL_KEY_REVOKED
}
