/*
 * Runs the backend checks of an ID verification and reports them to the UI through two LiveData
 * streams. The first is state, which callers set directly with inProgress, success and fail. The
 * second is event, which is filled by the two backend calls. Each call runs on the IO scheduler
 * and switches to the main thread. It then either stores its outcome in result and posts
 * VerificationResult, or posts VerificationError if it fails. Observers should read result only
 * after a VerificationResult event arrives; otherwise it still holds its previous value, which is
 * false at start. All calls share one CompositeDisposable, which is cleared when the ViewModel is
 * cleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import com.allatro.android.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IdVerificationResultViewModel(
    application: Application,
    private val logger: Logger
) : AndroidViewModel(application) {

    /**
     * Holds every backend subscription so onCleared can dispose calls still in flight, after which
     * they post no event.
     */
    private val subscriptions = CompositeDisposable()
    private val idVerificationBackend: IdVerificationBackend =
        IceApp.get(application).iceAllatroGlue.idVerificationBackend

    private val mutableState: MutableLiveData<IdVerificationResultState> =
        MutableLiveData()
    private val mutableEvent: MutableLiveData<Event<IdVerificationBackendResult>> = MutableLiveData()

    val state: LiveData<IdVerificationResultState> get() = mutableState
    val event: LiveData<Event<IdVerificationBackendResult>> get() = mutableEvent

    /**
     * Outcome of the most recent backend call that succeeded; a failed call leaves it unchanged.
     */
    var result: Boolean = false
        private set

    fun inProgress() {
        mutableState.value =
            IdVerificationResultState.RESULT_IN_PROGRESS
    }

    fun success() {
        mutableState.value =
            IdVerificationResultState.RESULT_SUCCESS
    }

    fun fail() {
        mutableState.value =
            IdVerificationResultState.RESULT_FAIL
    }

    override fun onCleared() {
        subscriptions.clear()
    }

    /**
     * Because observeOn comes before doOnError, the error hook runs on the main thread, where
     * LiveData.value may be set. The error consumer then only logs, so a failure produces one
     * VerificationError event and never touches result.
     */
    fun checkLastName(reservationId: String, documentInstanceId: String) {
        subscriptions.add(
            idVerificationBackend.checkLastName(reservationId, documentInstanceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { _ ->
                    mutableEvent.value = Event(IdVerificationBackendResult.VerificationError)
                }
                .subscribe({ result ->
                    logger.info("ID Verification - Backend Validation - $result")
                    // Only EVERYTHING_OK counts as a pass; any other status sets result to false.
                    this@IdVerificationResultViewModel.result =
                        result.result == Status.EVERYTHING_OK
                    mutableEvent.value =
                        Event(IdVerificationBackendResult.VerificationResult)
                }, { e ->
                    logger.error("ID Verification failure", e)
                })
        )
    }

    fun matchSelfieWithDocument(reservationId: String, capturedSelfieImagePath: String) {
        subscriptions.add(
            idVerificationBackend.matchSelfieWithDocument(reservationId, capturedSelfieImagePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { _ ->
                    mutableEvent.value = Event(IdVerificationBackendResult.VerificationError)
                }
                .subscribe({ result ->
                    logger.info("ID Verification - Backend Validation - $result")
                    // Here the backend's own valid flag is copied as it is.
                    this@IdVerificationResultViewModel.result = result.valid
                    mutableEvent.value =
                        Event(IdVerificationBackendResult.VerificationResult)
                }, { e ->
                    logger.error("ID Verification failure", e)
                })
        )
    }

    enum class IdVerificationResultState {
        RESULT_IN_PROGRESS,
        RESULT_SUCCESS,
        RESULT_FAIL
    }

    sealed class IdVerificationBackendResult {

        object VerificationResult : IdVerificationBackendResult()

        object VerificationError : IdVerificationBackendResult()
    }
}
