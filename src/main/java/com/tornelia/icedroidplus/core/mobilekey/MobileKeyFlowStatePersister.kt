/*
 * Declares the storage contract for the mobile-key flow: reservation records built from Allatro
 * SDK types, per-reservation card tokens and expedited check-in attempts, onboarding and
 * breadcrumb flags, and the last reached flow step. Methods that return Rx types do their work
 * asynchronously, while the Boolean properties and their save methods are synchronous.
 */
package com.tornelia.icedroidplus.core.mobilekey

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Persists the state of the mobile key flow and manages reservation state.
 */
interface MobileKeyFlowStatePersister {
    fun persistReservation(allatroReservation: AllatroReservationWithDetails): Completable
    fun persistReservations(allatroReservations: List<AllatroReservationWithDetails>): Completable
    fun updateReservation(reservation: AllatroReservationWithDetails): Completable
    fun updateReservation(reservation: Reservation): Completable
    fun observeAllReservations(): Flowable<List<Reservation>>
    fun getAllReservations(): Single<List<Reservation>>
    /**
     * Completing empty means no reservation has that id, which callers can handle apart from an
     * error.
     */
    fun getReservation(reservationId: String): Maybe<Reservation>

    fun removeReservation(reservationId: String): Completable
    fun wipe(): Completable

    fun saveCreditCardToken(
        reservationId: String,
        cardToken: String,
        cardType: String,
        first6Digits: String,
        last4Digits: String,
        expirationMonth: Int,
        expirationYear: Int
    ): Completable

    fun deleteCreditCardToken(reservationId: String): Completable

    fun getExpeditedCheckInAttempt(reservationId: String): Single<Boolean>
    fun saveExpeditedCheckInAttempt(reservationId: String): Completable

    fun saveOnboardingIsShownForMainScreen(isShown: Boolean)
    val onboardingIsShownForMainScreen: Boolean
    fun saveOnboardingIsShownForOfflineMode(isShown: Boolean)
    val onboardingIsShownForOfflineMode: Boolean

    fun saveShouldHideBreadcrumbs(shouldHideBreadcrumbs: Boolean)
    val shouldHideBreadcrumbs: Boolean

    /**
     * Emits the last saved step once; the ViewModel maps it onto a screen in startFlow.
     */
    val state: Single<MobileKeyFlowState>

    fun saveState(state: MobileKeyFlowState)

    /**
     * Only these four steps can be saved, so a screen outside them resumes at the last saved step
     * on relaunch.
     */
    enum class MobileKeyFlowState {
        LANDING,
        ACCOUNT_CREATION,
        LOGIN,
        RESERVATION_SELECT,
    }
}
