// Stand-in for the mobile-key SDK's "no wallet" key plumbing (not served by any registry): keys
// whose material the app downloads and keeps, and the lock openers of the vendors. The vendors'
// lock SDKs talk to locks over Bluetooth; here the opener is a plain stand-in that answers a scan
// for the lock its key names.
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

interface NoWalletSdkWrapper {
    fun isThereKey(allatroKey: AllatroKey): Single<Boolean>
    fun tryToDownloadAndSaveKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean>
    fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult>
}

interface NoWalletLockOpener<VendorKey> {
    fun startScanning(vendorKey: VendorKey, logger: LoggerWrapper): Observable<UnlockResult>
}

/** Device stand-in of a vendor's lock SDK: the scan finds the lock the key names, and opens it. */
internal class VendorLockOpener(private val lockType: AllatroLockType) : NoWalletLockOpener<String> {
    override fun startScanning(vendorKey: String, logger: LoggerWrapper): Observable<UnlockResult> =
        Observable.timer(SCAN_MILLIS, TimeUnit.MILLISECONDS).map {
            logger.i("$lockType scan found lock '$vendorKey'")
            if (vendorKey.isNotBlank()) UnlockResult.UNLOCK_SUCCESS else UnlockResult.UNLOCK_FAIL
        }

    companion object {
        const val SCAN_MILLIS = 500L
    }
}

/** The key material of these vendors is the name of the lock the key opens. */
internal class VendorSdkWrapper(lockType: AllatroLockType, keystore: Keystore, keyDownloader: KeyMaterialDownloader, logger: Logger) :
    NoWalletSdkWrapperImpl<String>(VendorLockOpener(lockType), keystore, keyDownloader, logger) {
    override fun validateKeyMaterial(keyMaterial: String) = require(keyMaterial.isNotBlank()) { "Empty key material" }

    override fun mapKeyInfoToVendorKey(keyMaterial: String): String = keyMaterial
}

/** A KeyCreator over a no-wallet wrapper. */
internal open class NoWalletKeyCreator(private val wrapper: NoWalletSdkWrapper, private val assaAbloy: Boolean = false) : KeyCreator {
    override fun installKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean> = wrapper.tryToDownloadAndSaveKey(keyCreationInfo)

    override fun createDigitalKey(key: AllatroKey): DigitalKeyWithRx = object : DigitalKeyWithRx {
        override val keyId: String = key.keyId
        override fun startScanning(): Observable<UnlockResult> = wrapper.startScanning(key)
        override val isAssaAbloy: Boolean = assaAbloy
    }

    override fun destroy(): Completable = Completable.complete()
}

/** Key creators of the vendors whose keys open through VendorLockOpener. */
abstract class VendorKeyCreatorFactory(final override val lockType: AllatroLockType) : KeyCreatorFactory {
    override fun buildKeyCreator(context: Context, keystore: Keystore, logger: Logger, environment: ApiEnvironment): KeyCreator =
        NoWalletKeyCreator(VendorSdkWrapper(lockType, keystore, KeyMaterialDownloader(logger), logger),
            lockType == AllatroLockType.ASSA_ABLOY)
}
