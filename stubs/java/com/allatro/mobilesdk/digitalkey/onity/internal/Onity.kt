// Stand-in for the Onity lock SDK (a device library no registry serves): its framework
// authorizes auth codes, and its lock opener opens a lock for an authorized code.
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.getKeystoreId
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletLockOpener
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.google.gson.Gson
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

data class OnityKey(val authCode: String, val locations: List<String>?)

/** The auth code the framework last authorized. */
class OnityAuthCodeCache {
    @Volatile
    var lastAuthorized: String? = null
}

object DKValidation {
    private val AUTH_CODE = Regex("[0-9A-Fa-f]{16,64}")

    @JvmStatic
    fun isValidAuthCodeFormat(authCode: String?): Boolean = authCode != null && AUTH_CODE.matches(authCode)
}

class DKFramework(private val authCodeCache: OnityAuthCodeCache) {
    interface Delegate {
        fun onAuthorized()
        fun onError(code: Int)
    }

    fun resetFramework() = synchronized(authorized) { authCodeCache.lastAuthorized = null }

    fun authorize(authCode: String, delegate: Delegate) {
        if (!DKValidation.isValidAuthCodeFormat(authCode)) {
            delegate.onError(ERROR_INVALID_AUTH_CODE)
            return
        }
        synchronized(authorized) {
            authorized.add(authCode)
            authCodeCache.lastAuthorized = authCode
        }
        delegate.onAuthorized()
    }

    fun isAuthorized(authCode: String) = synchronized(authorized) { authCode in authorized }

    companion object {
        const val ERROR_INVALID_AUTH_CODE = 1

        /** Authorizations last as long as the process, as the device framework's do. */
        private val authorized = HashSet<String>()
    }
}

class AuthorizeErrorDelegate(private val emitter: CompletableEmitter, private val key: OnityKey) : DKFramework.Delegate {
    override fun onAuthorized() = emitter.onComplete()

    override fun onError(code: Int) {
        emitter.tryOnError(IllegalStateException("Onity authorization of ${key.locations ?: "key"} failed: $code"))
    }
}

/** Device stand-in of the Onity lock: it opens for a key whose auth code is authorized. */
class OnityLockOpener(private val dkFramework: DKFramework) : NoWalletLockOpener<OnityKey> {
    override fun startScanning(vendorKey: OnityKey, logger: LoggerWrapper): Observable<UnlockResult> =
        Observable.timer(500, TimeUnit.MILLISECONDS).map {
            logger.i("Onity scan found ${vendorKey.locations ?: "lock"}")
            if (dkFramework.isAuthorized(vendorKey.authCode)) UnlockResult.UNLOCK_SUCCESS else UnlockResult.UNLOCK_FAIL_KEY_REVOKED
        }
}

/** Once the framework has authorized a new key, its auth code is kept like other key material. */
internal class OnityKeyCreator(
    private val keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger,
    private val authCodeCache: OnityAuthCodeCache = OnityAuthCodeCache(),
    private val dkFramework: DKFramework = DKFramework(authCodeCache)
) : NoWalletKeyCreator(OnitySdkWrapper(authCodeCache, dkFramework, Gson(), OnityLockOpener(dkFramework), keystore, keyDownloader, logger)) {
    override fun installKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean> =
        super.installKey(keyCreationInfo).doOnSuccess { installed ->
            val authCode = authCodeCache.lastAuthorized
            if (installed && authCode != null) keystore.put(keyCreationInfo.toAllatroKey().getKeystoreId(), authCode)
        }
}
