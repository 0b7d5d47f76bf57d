/*
 * Drives the manual reservation import screen. It prefills the confirmation code and last name,
 * runs the import through the SDK and saves a found reservation through the flow's persister.
 * Every outcome is posted on the main thread, wrapped in an Event around the sealed screen state.
 * All subscriptions go into one CompositeDisposable, which is disposed when the view model is
 * cleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Imports a reservation by its confirmation code and the guest's last name. The fields typed so
 * far are kept in the saved state, so they survive the process.
 */
class ReservationManualImportViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val persister: MobileKeyFlowStatePersister
) : AndroidViewModel(application) {

    /**
     * The screen's outcomes. The two There-is states follow a saved import,
     * UserInfoLoadedForPreFill carries prefill values, and Error carries any failure of the import
     * chain.
     */
    sealed class ReservationImportScreenState {
        object ThereIsUpcomingReservation : ReservationImportScreenState()
        data class ThereIsActiveReservation(val reservationId: String) : ReservationImportScreenState()
        data class UserInfoLoadedForPreFill(val confirmationNumber: String?, val lastName: String) : ReservationImportScreenState()
        object ReservationImportInProgress : ReservationImportScreenState()
        object ReservationImportUnsuccessful : ReservationImportScreenState()
        data class Error(val error: Throwable) : ReservationImportScreenState()
    }

    private val subscriptions = CompositeDisposable()
    private val mutableState = MutableLiveData<Event<ReservationImportScreenState>>()

    val reservationImportState: LiveData<Event<ReservationImportScreenState>>
        get() = mutableState

    private val glue get() = IceApp.get(getApplication()).iceAllatroGlue

    /**
     * Called as the guest types. Writing to the saved-state handle is what lets tryToPreFillFields
     * restore the fields later.
     */
    fun onFieldsUpdated(invoiceId: String, lastName: String) {
        savedStateHandle.set(KEY_CONFIRMATION_NUMBER, invoiceId)
        savedStateHandle.set(KEY_LAST_NAME, lastName)
    }

    /** Fills the fields with what was typed before, else with the signed-in user's last name. */
    fun tryToPreFillFields() {
        val typedLastName = savedStateHandle.get<String>(KEY_LAST_NAME)
        // A typed last name wins. Only when none was typed, or it is empty, does the SDK's user
        // info supply it, and a null last name there becomes an empty string.
        val lastName: Single<String> = if (!typedLastName.isNullOrEmpty()) Single.just(typedLastName)
        else glue.sdk.flatMap { it.getUserInfo() }.map { it.lastName.orEmpty() }
        // A failure to get user info is swallowed. No state is posted, and the fields stay as they
        // are.
        lastName.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mutableState.value = Event(ReservationImportScreenState.UserInfoLoadedForPreFill(
                    savedStateHandle.get<String>(KEY_CONFIRMATION_NUMBER), it))
            }, { /* nothing to fill in */ })
            .addTo(subscriptions)
    }

    fun tryToImportReservation(invoiceId: String, lastName: String) {
        // Set synchronously through value before the chain starts, so this method must be called
        // on the main thread.
        mutableState.value = Event(ReservationImportScreenState.ReservationImportInProgress)
        glue.sdk.flatMap { it.tryToImportReservation(invoiceId, lastName) }
            .flatMap { result ->
                if (result is ReservationImportResult.Success) {
                    val reservation = result.reservationWithDetails
                    // The reservation is saved first. Only when the save completes does the screen
                    // learn the outcome: active if the reservation is CHECKED_IN, upcoming for any
                    // other state.
                    persister.persistReservation(reservation).toSingleDefault(
                        if (reservation.state == AllatroReservationState.CHECKED_IN)
                            ReservationImportScreenState.ThereIsActiveReservation(reservation.id)
                        else ReservationImportScreenState.ThereIsUpcomingReservation)
                } else {
                    // Every result other than Success becomes ReservationImportUnsuccessful. Only
                    // thrown errors reach Error.
                    Single.just(ReservationImportScreenState.ReservationImportUnsuccessful)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mutableState.value = Event(it) }, { mutableState.value = Event(ReservationImportScreenState.Error(it)) })
            .addTo(subscriptions)
    }

    override fun onCleared() {
        subscriptions.dispose()
    }

    private companion object {
        const val KEY_CONFIRMATION_NUMBER = "confirmationNumber"
        const val KEY_LAST_NAME = "lastName"
    }
}
