/*
 * Reads a stored reservation together with the saved expedited check-in attempt and returns a copy
 * whose hotelExpeditedCheckInAllowed stays true only when the hotel allows it, no attempt has been
 * saved, and the state is RESERVED or PENDING. ReservationDetailsViewModel applies it to the SDK
 * Single, and it ignores the SDK value it receives.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

internal class ReservationLookupWithSdk(
    private val viewModel: ReservationDetailsViewModel,
    private val reservationId: String
) : Function<AllatroMobileSdkWithRx, SingleSource<Reservation>> {

    /**
     * An empty store makes the zip empty, and flatMapSingle then signals NoSuchElementException.
     * Example: an allowed, unattempted, PENDING reservation keeps true, while one that was
     * attempted or is CHECKED_IN becomes false.
     */
    override fun apply(sdk: AllatroMobileSdkWithRx): SingleSource<Reservation> = Maybe.zip(
        viewModel.persister.getExpeditedCheckInAttempt(reservationId).toMaybe(),
        viewModel.persister.getReservation(reservationId),
        BiFunction { isExpeditedCheckInAttempted: Boolean, reservation: Reservation ->
            reservation.copy(
                hotelExpeditedCheckInAllowed = reservation.hotelExpeditedCheckInAllowed
                        && !isExpeditedCheckInAttempted
                        && (reservation.state == AllatroReservationState.RESERVED
                        || reservation.state == AllatroReservationState.PENDING)
            )
        }
    ).flatMapSingle { reservation: Reservation -> Single.just(reservation) }
}
