/*
 * Holds one reservation's full details as an immutable value: stay times, allowed check-in/out
 * actions, guest, hotel and verification flags. It also derives from the lock type whether a lock
 * is present.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

data class AllatroReservationWithDetails(
    val id: String,
    val externalId: String?,
    val confirmationNumber: String?,
    val lockType: AllatroReservationKeyType,
    val checkInTime: Instant,
    val checkOutTime: Instant,
    val canCheckIn: Boolean,
    val canCheckOut: Boolean,
    val room: String,
    val roomDescription: String?,
    val state: AllatroReservationState,
    val guest: Guest,
    val hotel: Hotel,
    val creditCardRequirement: AllatroCreditCardRequirement,
    val idVerificationRequired: Boolean,
    val idIsVerified: Boolean,
) {
    /**
     * This is true for every lock type except NONE and UNSUPPORTED. It is computed once at
     * construction and, because it is declared outside the constructor, it takes no part in
     * equals, hashCode, copy or componentN.
     */
    val isLockPresent: Boolean =
        lockType != AllatroReservationKeyType.NONE && lockType != AllatroReservationKeyType.UNSUPPORTED
}
