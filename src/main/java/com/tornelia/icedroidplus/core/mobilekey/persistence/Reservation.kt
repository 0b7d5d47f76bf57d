/*
 * Gathers one reservation's room, stay times, guest and hotel details, and the check-in, check-out
 * and key flags into one value. Every field is read-only except three flags that default to false
 * and can be changed in place.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime

/**
 * The three var flags are constructor properties, so they count in equals, hashCode and copy, and
 * changing one alters the object's equality.
 */
data class Reservation(
        val id: String,
        val isAssaAbloyLock: Boolean,
        val checkInTime: Instant,
        val canCheckIn: Boolean,
        val checkOutTime: Instant,
        val canCheckOut: Boolean,
        val roomNumber: String,
        val roomDescription: String?,
        val isLockPresent: Boolean,
        val state: AllatroReservationState,
        val guestFirstName: String,
        val guestLastName: String,
        val guestEmail: String?,
        val hotelId: String,
        val hotelName: String,
        val hotelCity: String,
        val hotelTosUrl: String?,
        val hotelPhone: String?,
        val hotelPostalCode: String?,
        val hotelProvince: String?,
        val hotelAddress1: String?,
        val hotelAddress2: String?,
        val hotelCountry: String?,
        val hotelCheckInTime: LocalTime?,
        val hotelExpeditedCheckInAllowed: Boolean,
        val creditCardState: CreditCardState,
        val idVerificationIsNeeded: Boolean,
        val idVerified: Boolean,
        var isKeyCreated: Boolean = false,
        var isCheckInInProgress: Boolean = false,
        var isCheckOutInProgress: Boolean = false
) {
    /**
     * Recomputed on each read by joining first and last name with one space, so "Ana" and "Ruiz"
     * give "Ana Ruiz".
     */
    val fullGuestName: String
        get() = "$guestFirstName $guestLastName"
}
