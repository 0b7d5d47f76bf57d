// Stand-in for the Onity lock vendor's key creator (the vendor SDK is a device library no
// registry serves): the auth code of a key is authorized with the Onity framework stand-in.
package com.allatro.mobilesdk.digitalkey.onity

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityKeyCreator

class OnityKeyCreatorFactory : KeyCreatorFactory {
    override val lockType = AllatroLockType.ONITY

    override fun buildKeyCreator(context: Context, keystore: Keystore, logger: Logger, environment: ApiEnvironment): KeyCreator =
        OnityKeyCreator(keystore, KeyMaterialDownloader(logger), logger)
}
