/*
 * Drives a reservation details screen: it loads the reservation from the persister and the
 * network, creates a digital key, and starts mobile check-in, check-out and expedited check-in
 * through the SDK from iceAllatroGlue, reporting every step as an Event-wrapped screen state.
 * One-shot requests subscribe on the io scheduler, deliver on the main thread and are held in
 * subscriptions. The key, check-in, check-out and allowed expedited requests clear that container
 * first, which also cancels any reservation load still running. Task progress comes from two
 * long-lived observers kept outside subscriptions, and the ended flags stop a late start
 * acknowledgement from hiding a result they have already shown. reservationStorage mirrors the
 * last loaded reservation for reservationState and the expedited check-in checks.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationDetailsViewModel.ReservationDetailsScreenState.*
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * persister and logger are internal so that ReservationLookupWithSdk can read the persister
 * through this view model.
 */
class ReservationDetailsViewModel(
    application: Application,
    internal val persister: MobileKeyFlowStatePersister,
    internal val logger: Logger
) : AndroidViewModel(application) {

    /**
     * Holds only one-shot requests; clear() cancels them but leaves the container usable, while
     * onCleared disposes it for good.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Every result goes through this one stream; main-thread callbacks use value, and callbacks
     * that may run off the main thread use postValue.
     */
    private val mutableScreenState = MutableLiveData<Event<ReservationDetailsScreenState>>()

    /**
     * A null or disposed value means no observer is live, and the request methods and
     * updateReservation then start a new one.
     */
    private var mobileCheckInSubscription: Disposable? = null
    private var mobileCheckOutSubscription: Disposable? = null

    /** Whether the check-in or check-out observer has told its task's end, which may come before the start's answer. */
    private var mobileCheckInEnded = false
    private var mobileCheckOutEnded = false

    /**
     * True from the moment an expedited request is subscribed; it falls back to false on success,
     * on error, or when the request is disposed by a clear.
     */
    internal val expeditedCheckInIsInProgress = MutableLiveData<Boolean>()

    /**
     * Sticky across loads: once a load asks for progress it stays true until a network load
     * succeeds. Example: a load with showProgress=true fails, so a later call with
     * showProgress=false still posts ActionIsInProgress.
     */
    private var showReservationLoadProgress = false

    /**
     * Remembers the last loaded reservation. It reads each Event with getIfNotHandled, which leaves
     * it unhandled for the UI, so an event that UI code has already handled never updates this.
     */
    private val reservationStorage = MediatorLiveData<Reservation>().apply {
        addSource(mutableScreenState) { state ->
            when (state) {
                is Event -> {
                    state.getIfNotHandled()?.let {
                        when (it) {
                            is ReservationDetailsScreenState.ReservationLoaded -> value = it.reservation
                            else -> {
                            }
                        }
                    }
                }
                null -> {
                }
            }
        }

        // Keeps the mediator active even when nothing else observes it
        observeForever { }
    }

    var expeditedCheckInWindow: DateTime = IceCalendarManager.getInstance()

    /**
     * Every SDK chain in this class starts from this glue's sdk Single.
     */
    val iceAllatroGlue: IceAllatroGlue = getApplication<Application>().let { context ->
        IceApp.get(context).iceAllatroGlue
    }

    var startTime: DateTime? = null

    /**
     * The SDK value only delays the lookup until the SDK is available; ReservationLookupWithSdk
     * itself reads only the persister, and it adjusts hotelExpeditedCheckInAllowed.
     */
    private val reservation: (String) -> Single<Reservation> = { reservationId ->
        iceAllatroGlue.sdk.flatMap(ReservationLookupWithSdk(this, reservationId))
    }

    /**
     * CHECKED_IN maps to CheckedInReservationLoaded and CHECKED_OUT to
     * CheckedOutReservationLoaded; every other state, such as RESERVED or PENDING, maps to
     * ReservedReservationLoaded. An empty Maybe stays empty.
     */
    private val mapReservationOnScreenState =
        MaybeTransformer<Reservation, ReservationDetailsScreenState.ReservationLoaded> { reservation ->
            reservation.map { loaded ->
                when (loaded.state) {
                    AllatroReservationState.CHECKED_IN -> CheckedInReservationLoaded(loaded)
                    AllatroReservationState.CHECKED_OUT -> CheckedOutReservationLoaded(loaded)
                    else -> ReservedReservationLoaded(loaded)
                }
            }
        }

    val screenState: LiveData<Event<ReservationDetailsScreenState>>
        get() = mutableScreenState

    val reservationState: LiveData<Reservation>
        get() = reservationStorage

    /**
     * Takes the calendar date of checkInTime in the JVM default zone and adds the hotel's check-in
     * time of day, or midnight when none is set, in IceCalendarManager's zone. Example: a check-in
     * on some date with hotel time 15:00 gives that date at 15:00. It returns null when no
     * reservation has been loaded yet.
     */
    fun getHotelCheckInDateTime(): DateTime? =
        reservationState.value?.let { reservation ->
            LocalDate.fromDateFields(Date(reservation.checkInTime.toEpochMilli())).toDateTime(
                reservation.hotelCheckInTime?.let { LocalTime.fromMillisOfDay(TimeUnit.NANOSECONDS.toMillis(it.toNanoOfDay())) }
                    ?: LocalTime.MIDNIGHT,
                IceCalendarManager.getDateTimeZone()
            )
        }

    /**
     * True only when the loaded reservation allows expedited check-in, and now falls on the same
     * date as the hotel check-in time and strictly after it. Example: with check-in at 15:00
     * today, 16:00 today passes, while 14:00 today and any time tomorrow fail.
     */
    fun isExpeditedCheckInAllowedNow(): Boolean =
        reservationState.value?.takeIf { it.hotelExpeditedCheckInAllowed }?.let {
            getHotelCheckInDateTime()?.takeIf { checkInDateTime ->
                val nowDateTime = IceCalendarManager.getTrimmedInstance()
                checkInDateTime.toLocalDate().isEqual(nowDateTime.toLocalDate())
                        && nowDateTime.isAfter(checkInDateTime)
            }
        } != null

    private fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx> =
        iceAllatroGlue.sdk.flatMap { it.getDigitalKey(reservationId) }

    /**
     * Both observers are stopped because a key result replaces any task view. The key is fetched
     * for the stored reservation. Any failure, including an empty store, falls back to a network
     * refresh: a reservation that comes back CHECKED_OUT gives KeyCreationErrorCheckedOut, and any
     * other state gives KeyCreationError. An empty refresh fails toSingle and lands in the error
     * callback, which also gives KeyCreationError.
     */
    fun createKey(reservationId: String) {
        mobileCheckInSubscription?.dispose()
        mobileCheckOutSubscription?.dispose()

        subscriptions.clear()

        persister.getReservation(reservationId)
            .flatMapSingle { reservation ->
                getDigitalKey(reservation.id)
                    .map { digitalKey ->
                        Event<ReservationDetailsScreenState>(
                            KeyWasCreated(reservation.id, digitalKey.isAssaAbloy, reservation.roomNumber)
                        )
                    }
            }
            .onErrorResumeNext { _: Throwable ->
                updateAndPersistReservationFromNetwork(reservationId)
                    .map { reservation ->
                        Event<ReservationDetailsScreenState>(
                            if (reservation.state == AllatroReservationState.CHECKED_OUT) KeyCreationErrorCheckedOut
                            else KeyCreationError
                        )
                    }
                    .toSingle()
            }
            .doOnSubscribe {
                // This runs on the io thread, because subscribeOn comes after it in the chain, so
                // the state has to be posted rather than set.
                persister.saveShouldHideBreadcrumbs(true)
                mutableScreenState.postValue(Event(ActionIsInProgress))
            }
            .doOnError { logger.error("Error during key activation", it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                { event -> mutableScreenState.value = event },
                { mutableScreenState.value = Event(KeyCreationError) }
            )
            .addTo(subscriptions)
    }

    /**
     * The check-out observer is left running. A reservation missing from the store makes
     * flatMapSingle fail, and that shows MobileCheckInError.
     */
    fun requestMobileCheckIn(reservationId: String) {
        subscriptions.clear()
        mobileCheckInEnded = false

        // A live observer is kept, so its distinct() history and current stream are not restarted.
        if (mobileCheckInSubscription == null || mobileCheckInSubscription?.isDisposed == true) {
            observeMobileCheckInState(reservationId)
        }

        iceAllatroGlue.sdk
            .doOnSubscribe {
                persister.saveShouldHideBreadcrumbs(true)
                mutableScreenState.postValue(Event(ActionIsInProgress))
            }
            .flatMap { sdk ->
                persister.getReservation(reservationId)
                    .flatMapSingle { reservation ->
                        when (reservation.creditCardState) {
                            // No card is needed, so the check-in starts directly.
                            CreditCardState.NotRequired -> {
                                logger.debug("Starting mobile check in")
                                sdk.startMobileCheckIn(reservation.id)
                                    .andThen(Single.just(CheckinStartResult.CheckinStarted))
                            }
                            // A card is needed but none is on file, so nothing is started and the
                            // UI is asked for one; whether manual entry is allowed makes no
                            // difference here.
                            CreditCardState.CcIsNotOnFileAndManualEntryAllowed,
                            CreditCardState.CcIsNotOnFileAndManualEntryDenied -> {
                                logger.debug("Credit card is needed for check-in but it is not set")
                                Single.just(CheckinStartResult.CreditCardTokenIsNeeded)
                            }
                            // The card is already on file with the hotel, so this is the same
                            // plain start as NotRequired.
                            CreditCardState.CcIsOnFileAndManualEntryAllowed,
                            CreditCardState.CcIsOnFileAndManualEntryDenied -> {
                                logger.debug("Starting mobile check in with credit card (credit card is in PMS)")
                                sdk.startMobileCheckIn(reservation.id)
                                    .andThen(Single.just(CheckinStartResult.CheckinStarted))
                            }
                            is CreditCardState.ManualCcEntryIsSet -> {
                                logger.debug("Starting mobile check in with credit card token")
                                // A manually entered card is sent along with the start as its
                                // token, type, last four digits and expiry.
                                sdk.startMobileCheckInWithCCToken(
                                    reservation.id,
                                    (reservation.creditCardState as CreditCardState.ManualCcEntryIsSet).cardToken,
                                    (reservation.creditCardState as CreditCardState.ManualCcEntryIsSet).cardType,
                                    (reservation.creditCardState as CreditCardState.ManualCcEntryIsSet).last4Digits,
                                    (reservation.creditCardState as CreditCardState.ManualCcEntryIsSet).expirationMonth,
                                    (reservation.creditCardState as CreditCardState.ManualCcEntryIsSet).expirationYear
                                )
                                    .andThen(Single.just(CheckinStartResult.CheckinStarted))
                            }
                        }
                    }
            }
            .doOnError { logger.error("Error during mobile check-in", it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result == CheckinStartResult.CheckinStarted) {
                        // Only means the request was accepted; the result arrives through the
                        // check-in observer, and a result it has told already stays on the screen.
                        if (!mobileCheckInEnded) mutableScreenState.value = Event(MobileCheckInIsInitiated)
                    } else if (result == CheckinStartResult.CreditCardTokenIsNeeded) {
                        // Nothing was started, so the check-in observer will report nothing for
                        // this request.
                        mutableScreenState.value = Event(MobileCheckInCreditCardIsNeeded)
                    }
                },
                { mutableScreenState.value = Event(MobileCheckInError) }
            )
            .addTo(subscriptions)
    }

    /**
     * The guard runs before the clear, so a refused request leaves any running one-shot work
     * untouched. checkInWindow.time is sent as epoch milliseconds.
     */
    fun requestExpeditedCheckIn(reservationId: String, checkInWindow: Date, notes: String) {
        if (!isExpeditedCheckInAllowedNow()) {
            logger.error("Expedited check-in is not allowed now")
            mutableScreenState.value = Event(ExpeditedCheckInError)

            return
        }

        subscriptions.clear()

        // On success the attempt is saved, and ReservationLookupWithSdk then turns off
        // hotelExpeditedCheckInAllowed on every later load of this reservation.
        iceAllatroGlue.sdk
            .flatMap { sdk -> sdk.requestExpeditedCheckIn(reservationId, notes, checkInWindow.time) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSubscribe {
                // postValue works from whichever thread runs the subscription.
                expeditedCheckInIsInProgress.postValue(true)
                persister.saveShouldHideBreadcrumbs(true)
                mutableScreenState.postValue(Event(ActionIsInProgress))
            }
            .doOnDispose { expeditedCheckInIsInProgress.postValue(false) }
            .flatMapCompletable { persister.saveExpeditedCheckInAttempt(reservationId) }
            .onTerminateDetach()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // doOnDispose only covers cancellation, so the terminal paths reset the flag
                    // themselves.
                    expeditedCheckInIsInProgress.value = false
                    mutableScreenState.value = Event(ExpeditedCheckInSuccess)
                },
                { error ->
                    expeditedCheckInIsInProgress.value = false
                    logger.error("Error during expedited check-in", error)
                    mutableScreenState.value = Event(ExpeditedCheckInError)
                }
            )
            .addTo(subscriptions)
    }

    /**
     * The check-in observer is stopped and only check-out progress is followed. The flag is reset
     * so that this request's acknowledgement can show again.
     */
    fun requestMobileCheckOut(reservationId: String) {
        mobileCheckInSubscription?.dispose()

        subscriptions.clear()
        mobileCheckOutEnded = false

        if (mobileCheckOutSubscription == null || mobileCheckOutSubscription?.isDisposed == true) {
            observeMobileCheckOutState(reservationId)
        }

        iceAllatroGlue.sdk
            .doOnSubscribe {
                persister.saveShouldHideBreadcrumbs(true)
                mutableScreenState.postValue(Event(ActionIsInProgress))
            }
            .flatMap { sdk ->
                sdk.startMobileCheckOut(reservationId)
                    .andThen(Single.just(MobileCheckOutIsInitiated))
            }
            .doOnError { logger.error("Error during mobile check-out", it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                // a result the check-out observer has told already stays on the screen
                { state -> if (!mobileCheckOutEnded) mutableScreenState.value = Event(state) },
                { mutableScreenState.value = Event(MobileCheckOutError) }
            )
            .addTo(subscriptions)
    }

    /**
     * Any previous observer is replaced. Only a stored reservation that is CHECKED_IN gets
     * observed; otherwise the stream completes without emitting anything.
     */
    private fun observeMobileCheckOutState(reservationId: String) {
        mobileCheckOutSubscription?.dispose()

        mobileCheckOutSubscription = iceAllatroGlue.sdk
            .flatMapObservable { sdk ->
                persister.getReservation(reservationId)
                    .filter { it.state == AllatroReservationState.CHECKED_IN }
                    .flatMapObservable { reservation ->
                        logger.debug("Observing mobile check-out state")
                        // distinct() drops any state already seen in this stream, not just repeats
                        // in a row. Example: IN_PROGRESS, ERROR, IN_PROGRESS forwards only the
                        // first two.
                        sdk.observeMobileCheckOutState(reservation.id)
                            .distinct()
                            .map { checkOutState ->
                                logger.info("Got new check-out state $checkOutState")
                                when (checkOutState) {
                                    TaskState.NOT_STARTED -> MobileCheckOutNotStarted
                                    // Both in-progress states mark the reservation object read
                                    // from the store, mutating it in place, and show it as still
                                    // checked in.
                                    TaskState.IN_PROGRESS, TaskState.IN_PROGRESS_FOR_LONG_TIME -> CheckedInReservationLoaded(
                                        reservation.apply { isCheckOutInProgress = true }
                                    )
                                    TaskState.SUCCESS -> MobileCheckOutSuccess
                                    TaskState.ERROR -> MobileCheckOutError
                                }
                            }
                            .flatMap { state ->
                                if (state == MobileCheckOutSuccess) {
                                    // The stored reservation is switched to CHECKED_OUT with the
                                    // in-progress flag cleared before success is forwarded, so
                                    // later loads from the store see it checked out.
                                    persister.updateReservation(
                                        reservation.copy(
                                            isCheckOutInProgress = false,
                                            state = AllatroReservationState.CHECKED_OUT
                                        )
                                    ).toSingleDefault(state).toObservable()
                                } else Observable.just(state)
                            }
                    }
            }
            .doOnError { logger.error("Error during mobile check-out", it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                { state ->
                    mobileCheckOutEnded = state == MobileCheckOutSuccess || state == MobileCheckOutError
                    // The flag is set before posting, so an acknowledgement from
                    // requestMobileCheckOut that arrives later does not cover a success or error.
                    mutableScreenState.value = Event(state)
                },
                { mobileCheckOutEnded = true; mutableScreenState.value = Event(MobileCheckOutError) }
            )
    }

    /**
     * Mirrors observeMobileCheckOutState for check-in. Only a RESERVED or PENDING stored
     * reservation is observed, and on success the store is switched to CHECKED_IN with
     * isCheckInInProgress cleared.
     */
    private fun observeMobileCheckInState(reservationId: String) {
        mobileCheckInSubscription?.dispose()

        mobileCheckInSubscription = iceAllatroGlue.sdk
            .flatMapObservable { sdk ->
                persister.getReservation(reservationId)
                    .filter {
                        it.state == AllatroReservationState.RESERVED || it.state == AllatroReservationState.PENDING
                    }
                    .flatMapObservable { reservation ->
                        logger.debug("Observing mobile check-in state")
                        sdk.observeMobileCheckInState(reservation.id)
                            .distinct()
                            .map { checkInState ->
                                logger.info("Got new check-in state $checkInState")
                                when (checkInState) {
                                    TaskState.NOT_STARTED -> MobileCheckInNotStarted
                                    TaskState.IN_PROGRESS, TaskState.IN_PROGRESS_FOR_LONG_TIME -> ReservedReservationLoaded(
                                        reservation.apply { isCheckInInProgress = true }
                                    )
                                    TaskState.SUCCESS -> MobileCheckInSuccess
                                    TaskState.ERROR -> MobileCheckInError
                                }
                            }
                            .flatMap { state ->
                                if (state == MobileCheckInSuccess) {
                                    persister.updateReservation(
                                        reservation.copy(
                                            isCheckInInProgress = false,
                                            state = AllatroReservationState.CHECKED_IN
                                        )
                                    ).toSingleDefault(state).toObservable()
                                } else Observable.just(state)
                            }
                    }
            }
            .doOnError { logger.error("Error during mobile check-in", it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                { state ->
                    mobileCheckInEnded = state == MobileCheckInSuccess || state == MobileCheckInError
                    // A stream error also counts as ended and shows MobileCheckInError.
                    mutableScreenState.value = Event(state)
                },
                { mobileCheckInEnded = true; mutableScreenState.value = Event(MobileCheckInError) }
            )
    }

    /**
     * Starts whichever observer is not live, then refreshes with progress. Because the two filters
     * need different states, at most one observer passes its filter for a given stored
     * reservation.
     */
    fun updateReservation(reservationId: String) {
        if (mobileCheckInSubscription == null || mobileCheckInSubscription?.isDisposed == true) {
            observeMobileCheckInState(reservationId)
        }

        if (mobileCheckOutSubscription == null || mobileCheckOutSubscription?.isDisposed == true) {
            observeMobileCheckOutState(reservationId)
        }

        getReservationFromNetwork(reservationId)
    }

    /**
     * This does not clear subscriptions, so several loads can overlap. An error in either part
     * replaces the remaining output with the cached reservation, so after a cache emission a
     * failed network step sends the cached state a second time.
     */
    fun getReservationFromNetwork(
        reservationId: String,
        startWithCache: Boolean = false,
        showProgress: Boolean = true
    ) {
        // concat keeps the order: the cached state, when asked for, always comes before the
        // network state. An empty network result simply ends the stream.
        Maybe.concat(
            if (startWithCache) reservation(reservationId)
                .toMaybe()
                .compose(mapReservationOnScreenState)
            else Maybe.empty(),
            updateAndPersistReservationFromNetwork(reservationId)
                .compose(mapReservationOnScreenState)
                .doOnSubscribe {
                    // Progress is posted when this call asks for it or when an earlier load asked
                    // and no network load has succeeded since.
                    showReservationLoadProgress =
                        showReservationLoadProgress || showProgress
                    if (showReservationLoadProgress)
                        mutableScreenState.postValue(Event(ActionIsInProgress))
                }
                .doOnSuccess { showReservationLoadProgress = false }
        )
            .doOnError { logger.error("Error during reservation forced update", it) }
            .onErrorResumeNext(getCachedReservationAndMapToScreenState(reservationId).toFlowable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                // Posted like the progress above, so a progress posted first never lands after the result.
                { reservation -> mutableScreenState.postValue(Event(reservation)) },
                { error -> logger.error("Error during reservation forced update", error) }
            )
            .addTo(subscriptions)
    }

    /**
     * Uses value because getCachedReservationAndMapToScreenState already delivers on the main
     * thread. A missing reservation only gets logged.
     */
    fun getReservationFromCache(reservationId: String) {
        getCachedReservationAndMapToScreenState(reservationId)
            .subscribe(
                { reservation -> mutableScreenState.value = Event(reservation) },
                { error -> logger.error("Error during reservation fetch", error) }
            )
            .addTo(subscriptions)
    }

    /**
     * An empty store makes toSingle fail with NoSuchElementException.
     */
    private fun getCachedReservationAndMapToScreenState(
        reservationId: String
    ): Single<ReservationDetailsScreenState.ReservationLoaded> = reservation(reservationId)
        .toMaybe()
        .compose(mapReservationOnScreenState)
        .toSingle()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onTerminateDetach()

    /**
     * The fetched reservation is persisted and then read back through the lookup, so the result
     * carries the local expedited-attempt adjustment rather than raw network data. The result is
     * empty when the SDK finds no reservation.
     */
    private fun updateAndPersistReservationFromNetwork(reservationId: String): Maybe<Reservation> = iceAllatroGlue.sdk
        .flatMapMaybe { it.getReservationById(reservationId) }
        .flatMap {
            persister.updateReservation(it)
                .andThen(reservation(reservationId).toMaybe())
        }

    /**
     * Only the two observers are stopped; one-shot work and the last screen state stay as they
     * are, and the next request or updateReservation starts fresh observers.
     */
    fun resetScreenState() {
        mobileCheckInSubscription?.dispose()
        mobileCheckOutSubscription?.dispose()
    }

    /**
     * The observers sit outside subscriptions, so they have to be disposed here separately.
     */
    override fun onCleared() {
        subscriptions.dispose()
        mobileCheckInSubscription?.dispose()
        mobileCheckOutSubscription?.dispose()
    }

    /**
     * The internal outcome of choosing a check-in start, before it is turned into a screen state.
     */
    private sealed class CheckinStartResult {
        object CheckinStarted : CheckinStartResult()
        object CreditCardTokenIsNeeded : CheckinStartResult()
    }

    sealed class ReservationDetailsScreenState {
        /**
         * These classes are kept abstract so that reservationStorage and
         * mapReservationOnScreenState can handle all three loaded variants as one type.
         */
        abstract class ReservationLoaded(val reservation: Reservation) : ReservationDetailsScreenState() {
            override fun toString(): String = reservation.toString()
        }

        class ReservedReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)
        class CheckedOutReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)
        class CheckedInReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)

        object ActionIsInProgress : ReservationDetailsScreenState()
        object MobileCheckInNotStarted : ReservationDetailsScreenState()
        object MobileCheckInIsInitiated : ReservationDetailsScreenState()
        object MobileCheckInCreditCardIsNeeded : ReservationDetailsScreenState()
        object MobileCheckInError : ReservationDetailsScreenState()
        object ExpeditedCheckInError : ReservationDetailsScreenState()
        object MobileCheckInSuccess : ReservationDetailsScreenState()
        object ExpeditedCheckInSuccess : ReservationDetailsScreenState()
        object MobileCheckOutNotStarted : ReservationDetailsScreenState()
        object MobileCheckOutIsInitiated : ReservationDetailsScreenState()
        object MobileCheckOutError : ReservationDetailsScreenState()
        object MobileCheckOutSuccess : ReservationDetailsScreenState()
        /**
         * Carries what the UI needs after a key is created; the digitalKey flag is copied straight
         * from the key.
         */
        data class KeyWasCreated(val reservationId: String, val isAssaAbloy: Boolean, val roomNumber: String) :
            ReservationDetailsScreenState()

        object KeyCreationError : ReservationDetailsScreenState()
        /**
         * Chosen by createKey when the refreshed reservation is already CHECKED_OUT.
         */
        object KeyCreationErrorCheckedOut : ReservationDetailsScreenState()
    }
}
