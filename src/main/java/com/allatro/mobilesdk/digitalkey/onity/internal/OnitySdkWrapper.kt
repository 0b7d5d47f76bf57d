/*
 * Turns downloaded key material into an OnityKey, checks its auth code, and hands that code to the
 * lock framework. The material is parsed either as a JSON object or as a bare auth code. Saving
 * happens only once the returned Completable is subscribed: the framework is reset, then
 * authorized with the key's auth code. The subscribe body never signals the emitter itself; it
 * passes the emitter and the key to AuthorizeErrorDelegate.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Cares about distribution of the key material to the Onity SDK.
 */
internal class OnitySdkWrapper(
    internal val authCodeCache: OnityAuthCodeCache,
    internal val dkFramework: DKFramework,
    private val gson: Gson,
    lockOpener: OnityLockOpener,
    keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger
) : NoWalletSdkWrapperImpl<OnityKey>(lockOpener, keystore, keyDownloader, logger) {

    override fun validateKeyMaterial(keyMaterial: String) {
        val onityKey = mapKeyInfoToVendorKey(keyMaterial)
        require(DKValidation.isValidAuthCodeFormat(onityKey.authCode)) { "Invalid auth code" }
    }

    override fun mapKeyInfoToVendorKey(keyMaterial: String): OnityKey {
        // Input whose trimmed text starts with '{' is parsed as JSON. Any other input, such as
        // "ABC123", is wrapped untrimmed as OnityKey("ABC123", null).
        val onityKey =
            if (keyMaterial.trim().startsWith('{'))
                gson.fromJson(keyMaterial, OnityKey::class.java)
            else OnityKey(keyMaterial, null)
        return onityKey
    }

    override fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable =
        Completable.create(object : CompletableOnSubscribe {
            override fun subscribe(emitter: CompletableEmitter) {
                val vendorKey = mapKeyInfoToVendorKey(keyMaterial)
                val authCode = vendorKey.authCode
                val locations = vendorKey.locations
                logger.debug("Auth start / locations=[$locations]")

                dkFramework.resetFramework()
                dkFramework.authorize(authCode, AuthorizeErrorDelegate(emitter, vendorKey))
            }
        })
}
