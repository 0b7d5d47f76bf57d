/*
 * Downloads key material for a reservation, validates it and stores it in the keystore, and later
 * reads it back, converts it to a vendor key and hands it to the lock opener for scanning.
 * Subclasses supply the validation and the conversion to VendorKey, while saving and the Rx
 * wrappers can be overridden. Entries are found by the keystore id derived from the key or the
 * creation info, so startScanning depends on an earlier successful download for the same key.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.getKeystoreId
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models.NoWalletKeyResponse
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.saltosystems.justinmobile.sdk.exceptions.JustinException
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

internal abstract class NoWalletSdkWrapperImpl<VendorKey>(
    private val lockOpener: NoWalletLockOpener<VendorKey>,
    protected val keystore: Keystore,
    private val keyDownloader: KeyMaterialDownloader,
    val logger: Logger
) : NoWalletSdkWrapper {

    /**
     * Yields true when the keystore holds an entry under the key's keystore id. The lookup runs
     * only when the Single is subscribed.
     */
    override fun isThereKey(allatroKey: AllatroKey): Single<Boolean> = Single.fromCallable { keystore.get(allatroKey.getKeystoreId()) != null }

    override fun tryToDownloadAndSaveKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean> {
        val reservationLogger = LoggerWrapper.withReservationId(logger, keyCreationInfo.reservationId)
        // Emits true once download, validation and save all succeed, false if the downloader's
        // Maybe completes empty, and an error if any step fails.
        return Single
            .fromCallable { keyCreationInfo.keyRetrievalUrl }
            .doOnSubscribe {
                reservationLogger.i("NoWalletSdkWrapperImpl|tryToDownloadAndSaveKey: downloading for reservationId=${keyCreationInfo.reservationId}")
            }
            .doOnError { reservationLogger.e("NoWalletSdkWrapperImpl|tryToDownloadAndSaveKey|ERROR: downloading failed", it) }
            .flatMapMaybe { keyDownloader.downloadKeyMaterial(it, NoWalletKeyResponse::class.java) }
            .concatMap { keyResponse ->
                val allatroKey = keyCreationInfo.toAllatroKey()
                // Validation runs before saving, so material that the subclass rejects by throwing
                // is never written, and the throw becomes an error of the returned Single.
                validateKeyMaterialRx(keyResponse.keyMaterial)
                    .andThen(saveKeyMaterialRx(allatroKey.getKeystoreId(), keyResponse.keyMaterial))
                    .andThen(Maybe.just(true))
            }
            .doOnSuccess { reservationLogger.i("NoWalletSdkWrapperImpl|tryToDownloadAndSaveKey: done") }
            .defaultIfEmpty(false)
            .toSingle()
    }

    /**
     * Implementations signal invalid material by throwing, and validateKeyMaterialRx turns that
     * throw into a Completable error.
     */
    abstract fun validateKeyMaterial(keyMaterial: String)

    open fun validateKeyMaterialRx(keyMaterial: String): Completable =
        Completable.fromAction { validateKeyMaterial(keyMaterial) }

    override fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult> {
        // If no key is stored, the !! makes the Single fail with a NullPointerException. A
        // JustinException thrown while mapping also surfaces as an error rather than escaping the
        // call.
        return Single.fromCallable { mapKeyInfoToVendorKey(keystore.get(allatroKey.getKeystoreId())!!) }
            .flatMapObservable { vendorKey ->
                lockOpener.startScanning(vendorKey, LoggerWrapper.withReservationId(logger, allatroKey.reservationId))
            }
    }

    /**
     * Converts the stored string back into the vendor's key type, and may throw JustinException.
     */
    @Throws(JustinException::class)
    abstract fun mapKeyInfoToVendorKey(keyMaterial: String): VendorKey

    /**
     * By default, stores the material string as downloaded under the given keystore id.
     */
    open fun saveKeyMaterial(keystoreId: String, keyMaterial: String) {
        keystore.put(keystoreId, keyMaterial)
    }

    /**
     * The save runs only when the Completable is subscribed, which in tryToDownloadAndSaveKey
     * happens after validation completes.
     */
    open fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable =
        Completable.fromAction { saveKeyMaterial(keystoreId, keyMaterial) }
}
