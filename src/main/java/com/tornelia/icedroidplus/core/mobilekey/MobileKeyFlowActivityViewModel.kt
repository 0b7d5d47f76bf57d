/*
 * Drives the screen sequence of the mobile-key activity through one LiveData of Event-wrapped
 * MobileKeyActivityState values. startFlow reads the last saved MobileKeyFlowState once and maps
 * it onto a screen. The action methods then push the next screen directly, and the steps that
 * should survive a relaunch also save a matching MobileKeyFlowState through the persister.
 * Reservation lookups and SDK teardown run on the io scheduler and deliver their results on the
 * main thread. Rx subscriptions are collected in one CompositeDisposable that is cleared with the
 * ViewModel.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.app.Application
import android.app.NotificationManager
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.util.Event

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * A [ViewModel] intended to be attached onto [MobileKeyFlowActivity] so the latter's state can
 * be restored the next time it is launched (by using [MobileKeyFlowStatePersister]).
 */
class MobileKeyFlowActivityViewModel(
    application: Application,
    private val statePersister: MobileKeyFlowStatePersister
) : AndroidViewModel(application) {

    /**
     * Holds the subscriptions started here so onCleared can dispose them together; the
     * error-swallowing logout subscription is kept outside it.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Backing store for state; only this class writes it, and observers get the read-only LiveData
     * view.
     */
    private val mutableState = MutableLiveData<Event<MobileKeyActivityState>>()

    /**
     * The current state of [MobileKeyFlowActivity].
     */
    val state: LiveData<Event<MobileKeyActivityState>>
        get() = mutableState

    /**
     * Starts (or restarts) the mobile-key flow.
     */
    fun startFlow() {
        // Reads the persisted step once and maps each of the four stored values onto its screen;
        // manual import, details and key scanning are never saved, so a relaunch from them resumes
        // at the last saved step.
        statePersister.state.subscribe {
            when(it) {
                MobileKeyFlowStatePersister.MobileKeyFlowState.LANDING ->
                    mutableState.value = Event(MobileKeyActivityState.LandingScreen)
                MobileKeyFlowStatePersister.MobileKeyFlowState.ACCOUNT_CREATION ->
                    mutableState.value = Event(MobileKeyActivityState.AuthScreen)
                MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN ->
                    mutableState.value = Event(MobileKeyActivityState.LoginScreen)
                MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT ->
                    mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
            }
        }.addTo(subscriptions)
    }

    /**
     * Proceeds onto account creation/sign in.
     */
    fun keyCreationAccepted() {
        // The screen is pushed before saving, and saving ACCOUNT_CREATION makes a later startFlow
        // reopen AuthScreen.
        mutableState.value = Event(MobileKeyActivityState.AuthScreen)
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.ACCOUNT_CREATION)
    }

    fun authCompleted() {
        // Saving RESERVATION_SELECT makes a later startFlow resume at ReservationSelectScreen.
        mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT)
    }

    fun registrationCompleted() {
        // Records LOGIN without emitting a screen, so the current screen stays as it is and only
        // the next startFlow opens LoginScreen.
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN)
    }

    fun reservationManualImportSelected() {
        // Not persisted, so a relaunch falls back to the last saved step.
        mutableState.value = Event(MobileKeyActivityState.ReservationManualImportScreen)
    }

    fun thereIsUpcomingReservation() {
        mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
    }

    fun showReservationSelectionScreen()  {
        // Delegates so both entry points emit the same ReservationSelectScreen.
        thereIsUpcomingReservation()
    }

    fun onReservationSelected(reservationId: String) {
        // The id travels inside the state so the observer knows which reservation to show; this
        // step is not persisted.
        mutableState.value = Event(MobileKeyActivityState.ReservationDetailsScreen(reservationId))
    }

    /**
     * Proceeds to the key-scanning screen so the user can inject the key onto their device.
     */
    fun keyWasCreated(reservationId: String) {
        // getReservation is a Maybe with three outcomes: a found reservation opens
        // KeyScanningScreen with its id, lock flag and room number, while an error or an empty
        // result, meaning no reservation has that id, both send the user back to
        // ReservationSelectScreen.
        statePersister.getReservation(reservationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mutableState.value = Event(
                    MobileKeyActivityState.KeyScanningScreen(
                        it.id,
                        it.isAssaAbloyLock,
                        it.roomNumber
                    )
                )
            }, {
                mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
            }, {
                mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
            }).addTo(subscriptions)
    }

    /**
     * Read from the persister on each call, so it reflects the latest saveShouldHideBreadcrumbs.
     */
    fun shouldHideBreadcrumbs() = statePersister.shouldHideBreadcrumbs

    /**
     * Logs out of the application. If successful, the user will be brought back to the login
     * screen, otherwise they'll be shown an error.
     *
     * [logoutListener] is expected to provide all the UI elements that reflect whether the
     * logout was successful or not.
     */
    fun logout(logoutListener: AuthenticatedUserActivity.LogoutListener) {
        val app = IceApp.get(getApplication())
        // cache() makes the teardown run once and replays its outcome to both subscribers below.
        val disposable = app.iceAllatroGlue.destroySdk()
            .subscribeOn(Schedulers.io())
            .cache()
        // This first subscription starts the teardown and swallows its errors; it is not added to
        // subscriptions, so clearing the ViewModel does not stop the teardown.
        disposable.onErrorComplete().subscribe()
        // On success, notifications are cancelled, LoginScreen is shown, LOGIN is saved so a
        // relaunch starts there, and the listener is told last; on failure nothing is saved, and
        // the error is logged and passed to the listener.
        disposable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                (getApplication<Application>().getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager
                        ).cancelAll()
                mutableState.value = Event(MobileKeyActivityState.LoginScreen)
                statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN)
                logoutListener.onSuccess()
            }, {
                IceLogger.e(
                    TAG,
                    "Error during logout",
                    it
                )
                logoutListener.onFailure(it)
            }).addTo(subscriptions)
    }

    override fun onCleared() {
        // Disposes every tracked subscription so no callback writes into mutableState after the
        // ViewModel is gone; the container stays reusable.
        subscriptions.clear()
    }

    /**
     * Screens the activity can show; the object cases carry no data, while the data classes carry
     * the reservation details their screen needs and compare by value.
     */
    sealed class MobileKeyActivityState {
        object LandingScreen : MobileKeyActivityState()
        object AuthScreen : MobileKeyActivityState()
        object LoginScreen : MobileKeyActivityState()
        object ReservationSelectScreen : MobileKeyActivityState()
        object ReservationManualImportScreen : MobileKeyActivityState()
        data class ReservationDetailsScreen(val reservationId: String) : MobileKeyActivityState()
        data class KeyScanningScreen(
            val reservationId: String,
            val isAssaAbloy: Boolean,
            val roomNumber: String
        ) : MobileKeyActivityState()
    }

    private companion object {
        const val TAG = "MobileKeyFlowActivityViewModel"
    }
}
