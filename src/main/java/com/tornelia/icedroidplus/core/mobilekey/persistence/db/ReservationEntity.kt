package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.threeten.bp.Instant

/**
 * Stored reservation details for the mobile key feature.
 */
data class ReservationEntity(
    val id: String,

    val isAssaAbloyLock: Boolean,

    // ── Reservation ───────────────────────────────────────────────────────────
    val checkInTime: Instant,
    val canCheckIn: Boolean,
    val checkOutTime: Instant,
    val canCheckOut: Boolean,
    val roomNumber: String,
    val roomDescription: String?,
    val isLockPresent: Boolean,
    val state: AllatroReservationState,

    // ── Guest ─────────────────────────────────────────────────────────────────
    val guestFirstName: String,
    val guestLastName: String,
    val guestEmail: String?,

    // ── Hotel ─────────────────────────────────────────────────────────────────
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
    val hotelCheckInTime: String?,
    val hotelExpeditedCheckInAllowed: Boolean,
    val creditCardRequirement: AllatroCreditCardRequirement,
    val idVerificationIsNeeded: Boolean,
    val idVerified: Boolean,
)
