/*
 * Adds the lock type to a Logger's context: withLockType passes a readable name under the
 * "lock_type" key to extendContext.
 */
package com.allatro.logging.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

internal fun Logger.withLockType(lockType: AllatroLockType): Logger = extendContext(
    mapOf(
        "lock_type" to when (lockType) {
            // The listed types get fixed names, and any other value falls back to its toString.
            AllatroLockType.ASSA_ABLOY -> "AssaAbloy"
            AllatroLockType.DORMAKABA -> "Dormakaba"
            AllatroLockType.SALTO -> "Salto"
            AllatroLockType.HAFELE -> "Hafele"
            AllatroLockType.KILT -> "KILT"
            AllatroLockType.MIWA -> "MIWA"
            AllatroLockType.ONITY -> "Onity"
            else -> lockType.toString()
        }
    )
)
