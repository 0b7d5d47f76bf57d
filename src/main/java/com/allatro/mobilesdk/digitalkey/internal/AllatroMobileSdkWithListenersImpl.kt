/*
 * Turns an Rx-based SDK into a callback API. Each method calls the matching method on the wrapped
 * rxSdk and starts that work on ioScheduler. It then moves results to the Android main thread and
 * hands them to the caller's Runnable or Consumer. The two constructor values are the only shared
 * state. Every method returns Unit, so results arrive only through the callbacks. Most methods
 * pass errors through unchanged, but a few recast them to the interface's error types or absorb
 * them. destroy skips both scheduler hops.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.listeners.Consumer
import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import com.allatro.mobilesdk.digitalkey.listeners.AllatroMobileSdkWithListeners
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Delegates all work to rxSdk and keeps no per-call state. ioScheduler defaults to Schedulers.io()
 * and is the scheduler that every method except destroy subscribes on. The main-thread scheduler
 * is fixed and cannot be passed in, so callbacks always land on the Android main thread.
 */
class AllatroMobileSdkWithListenersImpl constructor(
        private val rxSdk: AllatroMobileSdkWithRx,
        private val ioScheduler: Scheduler = Schedulers.io()
) : AllatroMobileSdkWithListeners {

    /**
     * Delivers the key to onSuccess on the main thread. The error handler casts to
     * KeyCreationError, so it relies on rxSdk.getDigitalKey failing only with that type. Any other
     * Throwable would make the cast throw inside the error handler instead of reaching onError.
     */
    override fun getDigitalKey(
            reservationId: String,
            onSuccess: Consumer<DigitalKeyWithListeners>,
            onError: Consumer<AllatroMobileSdkWithListeners.KeyCreationError>
    ) {
        // subscribeOn chooses where the upstream work begins, and observeOn chooses where the
        // lambdas below run. Without observeOn the callbacks would run on an io thread, and
        // callers that touch views inside them depend on being on the main thread.
        rxSdk.getDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { digitalKey -> onSuccess.accept(digitalKey) },
                        { error -> onError.accept(error as AllatroMobileSdkWithListeners.KeyCreationError) }
                )
    }

    /**
     * onKeyRemoved takes no argument and runs only after rxSdk reports completion, on the main
     * thread.
     */
    override fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable) {
        // An error from removeDigitalKey is consumed here: it is not delivered to the caller and
        // onKeyRemoved is not run.
        rxSdk.removeDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onKeyRemoved.run() },
                        { }
                )
    }

    /**
     * Because errors are mapped to false, the callback alone cannot tell a missing key from a
     * failed check.
     */
    override fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>) {
        // An error is reported to onHasDigitalKeyResult as a false result.
        rxSdk.hasDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { hasKey -> onHasDigitalKeyResult.accept(hasKey) },
                        { onHasDigitalKeyResult.accept(false) }
                )
    }

    /**
     * Follows the same pattern as getDigitalKey, with the error cast to KeyStatusUpdateError.
     * rxSdk.synchronizeKeyStatus is therefore expected to fail only with that type, and onSuccess
     * receives no value.
     */
    override fun synchronizeKeyStatus(
            reservationId: String,
            onSuccess: Runnable,
            onError: Consumer<AllatroMobileSdkWithListeners.KeyStatusUpdateError>
    ) {
        rxSdk.synchronizeKeyStatus(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess.run() },
                        { error -> onError.accept(error as AllatroMobileSdkWithListeners.KeyStatusUpdateError) }
                )
    }

    /**
     * The String from rxSdk reaches onSuccess unchanged, and any Throwable reaches onError as is.
     */
    override fun getAppInstall(
            onSuccess: Consumer<String>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getAppInstall()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { appInstall -> onSuccess.accept(appInstall) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * The token is forwarded exactly as given, with no check for empty text at this layer.
     * onSuccess runs once rxSdk completes.
     */
    override fun updateFcmToken(
            fcmToken: String,
            onSuccess: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.updateFcmToken(fcmToken)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess.run() },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * The user object and any error are passed through without mapping.
     */
    override fun getUserInfo(onSuccess: Consumer<AllatroUser>, onError: Consumer<Throwable>) {
        rxSdk.getUserInfo()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { user -> onSuccess.accept(user) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Whatever list rxSdk emits, including an empty one, goes to onSuccess rather than onError.
     */
    override fun getActiveReservationsList(
            onSuccess: Consumer<List<AllatroReservationWithDetails>>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getActiveReservationsList()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { reservations -> onSuccess.accept(reservations) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * There are three outcomes: a value goes to onSuccess, an error goes to onError, and an empty
     * completion goes to onSuccess with null. Callers of onSuccess must therefore handle null.
     */
    override fun getMostRecentCheckedInReservation(
            onSuccess: Consumer<AllatroReservationWithDetails>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getMostRecentCheckedInReservation()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { reservation -> onSuccess.accept(reservation) },
                        { error -> onError.accept(error) },
                        // Completing without a value is reported as a null result
                        { onSuccess.accept(null) }
                )
    }

    /**
     * Uses the same three-way split as getMostRecentCheckedInReservation. An empty result becomes
     * onSuccess(null), so this layer does not report a missing reservation through onError.
     */
    override fun getReservationById(
            reservationId: String,
            onSuccess: Consumer<AllatroReservationWithDetails>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getReservationById(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { reservation -> onSuccess.accept(reservation) },
                        { error -> onError.accept(error) },
                        // Completing without a value is reported as a null result
                        { onSuccess.accept(null) }
                )
    }

    /**
     * confirmationNumber and lastName are passed in that order. The ReservationImportResult from
     * the Rx interface reaches the caller unchanged, so any outcome rxSdk encodes in that result,
     * rather than as an error, arrives through onSuccess.
     */
    override fun tryToImportReservation(
            confirmationNumber: String,
            lastName: String,
            onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.tryToImportReservation(confirmationNumber, lastName)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result -> onSuccess.accept(result) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Same as tryToImportReservation, but loyaltyNumber takes the place of the confirmation
     * number.
     */
    override fun tryToImportReservationByLoyaltyNumber(
            loyaltyNumber: String,
            lastName: String,
            onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.tryToImportReservationByLoyaltyNumber(loyaltyNumber, lastName)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result -> onSuccess.accept(result) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * An empty result is reported as onSuccess(null), so callers must check for null before
     * reading the folio.
     */
    override fun getFolio(
            reservationId: String,
            onSuccess: Consumer<Folio>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getFolio(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { folio -> onSuccess.accept(folio) },
                        { error -> onError.accept(error) },
                        // Completing without a value is reported as a null result
                        { onSuccess.accept(null) }
                )
    }

    /**
     * The email is forwarded without validation here. onSuccess receives the TicketDetailsResponse
     * that rxSdk emits.
     */
    override fun emailFolio(
            reservationId: String,
            email: String,
            onSuccess: Consumer<TicketDetailsResponse>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.emailFolio(reservationId, email)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { ticket -> onSuccess.accept(ticket) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * timeOfCheckIn is passed through as the same Long. This layer applies no unit conversion or
     * range check.
     */
    override fun requestExpeditedCheckIn(
            reservationId: String,
            notes: String,
            timeOfCheckIn: Long,
            onSuccess: Consumer<TicketDetailsResponse>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.requestExpeditedCheckIn(reservationId, notes, timeOfCheckIn)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { ticket -> onSuccess.accept(ticket) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * onCheckInStarted runs when rxSdk.startMobileCheckIn completes. This method does not
     * subscribe to state updates, so a caller who wants them must call observeMobileCheckInState
     * separately.
     */
    override fun startMobileCheckIn(
            reservationId: String,
            onCheckInStarted: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.startMobileCheckIn(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onCheckInStarted.run() },
                        { error -> onError.accept(error) }
                )

    }

    /**
     * All six values go to rxSdk in the same order. expirationMonth and expirationYear are not
     * range-checked here, so a month of 13 would reach rxSdk as is.
     */
    override fun startMobileCheckInWithCCToken(
            reservationId: String,
            creditCardToken: String,
            creditCardType: String,
            lastFourDigits: String,
            expirationMonth: Int,
            expirationYear: Int,
            onCheckInStarted: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.startMobileCheckInWithCCToken(
                reservationId, creditCardToken, creditCardType, lastFourDigits, expirationMonth, expirationYear)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onCheckInStarted.run() },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * The token String and any error are forwarded without mapping.
     */
    override fun getPaymentRefreshToken(
            onSuccess: Consumer<String>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getPaymentRefreshToken()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { token -> onSuccess.accept(token) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * onStateUpdate may run once for each TaskState emitted. Only two handlers are supplied, so
     * completion of the stream produces no callback, and after an error no further updates arrive.
     */
    override fun observeMobileCheckInState(
            reservationId: String,
            onStateUpdate: Consumer<TaskState>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.observeMobileCheckInState(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { state -> onStateUpdate.accept(state) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * The Runnable is named onCheckInStarted, but here it runs when rxSdk.startMobileCheckOut
     * completes.
     */
    override fun startMobileCheckOut(
            reservationId: String,
            onCheckInStarted: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.startMobileCheckOut(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onCheckInStarted.run() },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Same delivery rules as observeMobileCheckInState: one callback per emitted state, nothing on
     * completion, and no updates after an error.
     */
    override fun observeMobileCheckOutState(
            reservationId: String,
            onStateUpdate: Consumer<TaskState>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.observeMobileCheckOutState(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { state -> onStateUpdate.accept(state) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * The grouped message list is passed through as emitted, including when it is empty.
     */
    override fun getMessagesForReservation(
            reservationId: String,
            onSuccess: Consumer<List<UserMessagesGroup>>,
            onError: Consumer<Throwable>
    ) {
        rxSdk.getMessagesForReservation(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { messages -> onSuccess.accept(messages) },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Both true and false for isDismissed are forwarded, and onSuccess receives no value.
     */
    override fun markMessageDismissed(
            reservationId: String,
            messageId: String,
            isDismissed: Boolean,
            onSuccess: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.markMessageDismissed(reservationId, messageId, isDismissed)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess.run() },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Both true and false for isRead are forwarded, and onSuccess receives no value.
     */
    override fun markMessageRead(
            reservationId: String,
            messageId: String,
            isRead: Boolean,
            onSuccess: Runnable,
            onError: Consumer<Throwable>
    ) {
        rxSdk.markMessageRead(reservationId, messageId, isRead)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess.run() },
                        { error -> onError.accept(error) }
                )
    }

    /**
     * Unlike every other method, this one has no subscribeOn or observeOn. Work starts on the
     * calling thread unless rxSdk switches threads itself. onSuccess and onError run on whichever
     * thread rxSdk.destroy finishes on, which is not necessarily the main thread.
     */
    override fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.destroy().subscribe(
                { onSuccess.run() },
                { error -> onError.accept(error) }
        )
    }
}
