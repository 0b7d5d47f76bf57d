// Stand-in (mobile-key SDK internals): what the SDK keeps of the cloud's app installs, keys and
// reservations.
package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

/** The app install of this device, or none yet. */
sealed class AppInstallState

data class AllatroAppInstall(val userId: String, val appInstallId: String, val messagePlatformId: String?) : AppInstallState()

object AbsentAppInstall : AppInstallState()

/** A key the cloud has issued for a reservation, and where its material is downloaded from. */
data class AllatroKeyCreationInfo(
    val reservationId: String,
    val keyId: String,
    val keyRetrievalUrl: String?
)

data class AllatroKey(val reservationId: String, val keyId: String)

data class AllatroReservation(val id: String, val externalId: String, val locationId: String, val lockType: AllatroLockType)

fun AllatroKey.getKeystoreId(): String = "$reservationId:$keyId"

fun AllatroKeyCreationInfo.toAllatroKey(): AllatroKey = AllatroKey(reservationId, keyId)
