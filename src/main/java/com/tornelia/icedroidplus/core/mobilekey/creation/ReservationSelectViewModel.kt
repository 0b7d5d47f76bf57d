/*
 * Backs the reservation-picking screen by turning the locally persisted reservation list, topped
 * up from the remote SDK when needed, into a stream of screen states wrapped in Event and
 * published through reservationSelectState. observeReservationsList is the main pipeline: it may
 * first fetch and persist remote reservations, then watches the persister, enriches each list with
 * key status and emits Loading, ListLoaded or LoadError. loadRemoteReservations is a forced
 * refresh that writes only to the persister and publishes no list itself. The two methods share
 * the persister and the LiveData but hold their subscriptions separately.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.fetchKeyStatusForReservations
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.android.logger.Logger
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

internal class ReservationSelectViewModel(
    application: Application,
    private val persister: MobileKeyFlowStatePersister,
    private val logger: Logger
) : AndroidViewModel(application) {

    /**
     * A screen moves from LoadingReservationList to either ReservationListLoaded or
     * ReservationsLoadError; each state is wrapped in Event before it reaches observers.
     */
    sealed class ReservationSelectScreenState {
        object LoadingReservationList : ReservationSelectScreenState()
        data class ReservationListLoaded(val list: List<Reservation>) : ReservationSelectScreenState()
        data class ReservationsLoadError(val error: Throwable) : ReservationSelectScreenState()
    }

    /**
     * Resolved from the application on every access rather than cached in a field.
     */
    private val iceAllatroGlue: IceAllatroGlue
        get() = IceApp.get(getApplication()).iceAllatroGlue

    private val subscriptions = CompositeDisposable()

    private val mutableReservationSelectState =
        MutableLiveData<Event<ReservationSelectScreenState>>()

    val reservationSelectState: LiveData<Event<ReservationSelectScreenState>>
        get() = mutableReservationSelectState

    /**
     * Kept apart from subscriptions so that a repeated observeReservationsList call can dispose
     * and replace only this stream.
     */
    private var localReservationsSubscription: Disposable? = null

    /**
     * Set back to false only after a remote fetch completes without error. A failed fetch leaves
     * it true, so the next subscription retries the remote fetch.
     */
    private var loadRemoteReservationsOnFirstRun = true

    /**
     * On success it only logs. ReservationListLoaded is emitted only by observeReservationsList,
     * so the refreshed list reaches the screen through that method's observation of the persister.
     */
    fun loadRemoteReservations() {
        iceAllatroGlue.sdk.flatMapCompletable {
            sdk -> sdk.getActiveReservationsList().flatMapCompletable { reservations ->
                persister.persistReservations(reservations)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // postValue is used because this callback runs on whichever thread subscribes, not
                // necessarily the main thread.
                mutableReservationSelectState.postValue(Event(ReservationSelectScreenState.LoadingReservationList))
            }
            .subscribe(
                { logger.debug("Force refresh reservations list") },
                { err ->
                    logger.error("Error during reservation fetch", err)
                    // Assigning value directly is allowed here because observeOn moved the error
                    // callback to the main thread.
                    mutableReservationSelectState.value =
                        Event(ReservationSelectScreenState.ReservationsLoadError(err))
                }
            )
            .addTo(subscriptions)
    }

    /**
     * Disposing first keeps only one live subscription, so calling this twice does not emit every
     * state twice.
     */
    fun observeReservationsList() {
        localReservationsSubscription?.dispose()
        // Example: on the first run with 3 cached reservations, a remote fetch still runs. On
        // later calls with a non-empty cache it is skipped, and on an empty cache the fetch runs
        // again.
        persister.getAllReservations()
            .flatMapMaybe { rList ->
                if (rList.isEmpty() || loadRemoteReservationsOnFirstRun) {
                    // If we have no reservations or this is the first run, let's do a remote fetch

                    iceAllatroGlue.sdk.flatMapMaybe { sdk ->
                        sdk.getActiveReservationsList()
                            .flatMapCompletable { reservations ->
                                persister.persistReservations(reservations)
                            }
                            .toMaybe<List<Reservation>>()
                    }
                        .doOnComplete {
                            loadRemoteReservationsOnFirstRun = false
                        }
                        .doOnError { err ->
                            logger.error("Error during reservation fetch", err)
                        }
                        .onErrorComplete()
                } else {
                    // ignoreElement below drops this list. Only completion matters here, because
                    // it starts the persister observation.
                    Maybe.just(rList) // Fall through to local reservations if we got them
                }
            }
            .ignoreElement()
            .toFlowable<List<Reservation>>()
            .concatWith(persister.observeAllReservations())
            .concatMapSingle { reservations ->
                Single.just(reservations)
                    .compose(fetchKeyStatusForReservations(iceAllatroGlue))
            }
            .map {
                ReservationSelectScreenState.ReservationListLoaded(it)
            }
            .cast(ReservationSelectScreenState::class.java)
            .startWith(ReservationSelectScreenState.LoadingReservationList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mutableReservationSelectState.value = Event(it) },
                {
                    // If the error has a cause, that cause is reported in place of the wrapper
                    // exception.
                    mutableReservationSelectState.value =
                        Event(ReservationSelectScreenState.ReservationsLoadError(it.cause ?: it))
                }
            )
            .also { localReservationsSubscription = it }
    }

    override fun onCleared() {
        localReservationsSubscription?.dispose()
        subscriptions.dispose()
        loadRemoteReservationsOnFirstRun = true
    }
}
