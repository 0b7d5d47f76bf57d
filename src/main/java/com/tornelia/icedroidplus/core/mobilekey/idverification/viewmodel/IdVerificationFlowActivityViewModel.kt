/*
 * Decides which screen the ID-verification activity shows and records progress through the flow.
 * The first time state gains an active observer while it still has no value, the persisted flow
 * state is read, delivered on the main thread and mapped to one of four screens. After that, the
 * accepted, configured and steps-finished calls set the screen directly, and only acceptance also
 * saves a new flow state. The read's subscription lives in a CompositeDisposable that is cleared
 * before each read and disposed when the ViewModel is cleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister.IdVerificationFlowState
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class IdVerificationFlowActivityViewModel(
    application: Application,
    private val statePersister: IdVerificationFlowStatePersister
) : AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()

    // Starts the flow on first observation if no state has been set yet
    private val mutableState =
        object : MutableLiveData<Event<IdVerificationActivityState>>() {
            // onActive runs each time the observer count goes from zero to one, for example after
            // a configuration change. The null check stops a re-read once any screen has been set,
            // including by the public setters.
            override fun onActive() {
                super.onActive()
                if (value == null) {
                    startFlow()
                }
            }
        }

    val state: LiveData<Event<IdVerificationActivityState>>
        get() = mutableState

    private fun startFlow() {
        // Dropping any earlier persister subscription first keeps two reads from both writing
        // mutableState.
        subscriptions.clear()

        // observeOn is required because mutableState.value may only be assigned on the main
        // thread.
        statePersister.getState().observeOn(AndroidSchedulers.mainThread())
            .subscribe { idVerificationFlowState ->
                mutableState.value = when (idVerificationFlowState) {
                    IdVerificationFlowState.TEMP -> {
                        Event(IdVerificationActivityState.TempScreen)
                    }
                    IdVerificationFlowState.STEPS -> {
                        Event(IdVerificationActivityState.StepsScreen)
                    }
                    IdVerificationFlowState.SCANNING_IN_PROGRESS,
                    IdVerificationFlowState.RESULT_SUCCESS,IdVerificationFlowState.RESULT_FAIL -> {
                        Event(IdVerificationActivityState.ProgressOrResultScreen)
                    }
                    else -> Event(IdVerificationActivityState.LandingScreen)
                }
            }
            .addTo(subscriptions)
    }

    /**
     * Shows the steps screen and saves STEPS, so a later startFlow restores the steps screen.
     */
    fun idVerificationAccepted() {
        mutableState.value =
            Event(IdVerificationActivityState.StepsScreen)
        statePersister.saveState(IdVerificationFlowState.STEPS)
    }

    /**
     * Unlike idVerificationAccepted, this moves to the steps screen without saving any flow state.
     */
    fun configured() {
        mutableState.value =
            Event(IdVerificationActivityState.StepsScreen)
    }

    /**
     * Not saved here either; a later startFlow shows ProgressOrResultScreen only if the persister
     * reports scanning or a result state.
     */
    fun idVerificationStepsFinish() {
        mutableState.value =
            Event(IdVerificationActivityState.ProgressOrResultScreen)
    }

    override fun onCleared() {
        // Dispose rather than clear, since a cleared ViewModel never starts another read.
        subscriptions.dispose()
    }

    sealed class IdVerificationActivityState {
        object TempScreen : IdVerificationActivityState()
        object LandingScreen : IdVerificationActivityState()
        object StepsScreen : IdVerificationActivityState()
        object ProgressOrResultScreen : IdVerificationActivityState()
    }
}
