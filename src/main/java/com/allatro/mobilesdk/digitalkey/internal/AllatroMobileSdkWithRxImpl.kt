/*
 * Implements the Rx SDK facade, mostly by delegating each call to an injected client, persister or
 * manager after checking a destroyed flag. When the flag is set, that call returns a stream that
 * errors with one shared exception. Digital key Singles are cached per reservation id in a
 * lock-guarded map. Check-in/out and Norrilin matching go through two helper objects built at
 * construction; their public overloads pass Schedulers.io() to overloads that take a scheduler.
 * destroy() sets the flag when subscribed and clears stored reservations, state, keys and the app
 * install, logging and swallowing any errors.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.android.logger.withReservationId
import com.allatro.android.logger.withTag
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioException
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * kcsBaseLastNameMatchClient and keyCreatorFabrics are plain constructor parameters, not
 * properties: they are read only by the property initializers at the bottom, when
 * norrilinVerificationLogic and keyCreators are built.
 */
internal class AllatroMobileSdkWithRxImpl(
    private val context: Context,
    private val kcsBaseClient: KcsBaseClient,
    kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
    val dksClient: DksClient,
    private val kcsTicketClient: KcsTicketClient,
    private val kcsCacaoClient: KcsCacaoClient,
    private val myCheckClient: MyCheckClient,
    private val reservationsManager: ReservationManager,
    val keyManager: KeyManager,
    private val keystore: Keystore,
    val appInstallPersister: AppInstallPersister,
    private val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val norrilinMatchPersister: NorrilinMatchPersister,
    private val folioDownloader: FolioDownloader,
    private val environment: ApiEnvironment,
    keyCreatorFabrics: List<KeyCreatorFactory>,
    val logger: Logger
) : AllatroMobileSdkWithRx {

    override fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx> {
        // The destroyed check runs when this method is called and the stream is built, not when it
        // is subscribed, so a Single obtained before destroy() is still usable afterwards.
        if (isDestroyed) return Single.error(sdkDestroyedException)

        logger.withReservationId(reservationId).info("Start digital key creation")
        // Holding the lock across the check and the put means two threads asking for the same id
        // get the same Single object instead of two separate creation chains.
        synchronized(lock) {
            if (!reservationIdKeySingleMap.containsKey(reservationId)) {
                reservationIdKeySingleMap[reservationId] =
                    createDigitalKeySingle(reservationId)
            }
            // The map entry is never removed here, so every later call for this id returns this
            // same Single for the life of the instance.
            return reservationIdKeySingleMap[reservationId]!!
        }
    }

    /**
     * share() lets subscribers that overlap in time join one upstream run, so the reservation is
     * read and the key created once for all of them. Once that run terminates, the refcount drops
     * to zero and the next subscriber starts a fresh run. singleOrError() turns a run that ends
     * with no item into an error.
     */
    private fun createDigitalKeySingle(reservationId: String) = reservationsManager
        .getReservation(reservationId)
        .flatMap(DigitalKeySingleMapper(this, reservationId))
        // shared so that concurrent subscribers reuse a single key creation
        .toObservable()
        .share()
        .singleOrError()

    override fun removeDigitalKey(reservationId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        return keyManager.removeKey(reservationId)
    }

    override fun hasDigitalKey(reservationId: String): Observable<Boolean> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)
        return keyManager.hasKey(reservationId)
    }

    override fun synchronizeKeyStatus(reservationId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        return keyManager.updateKeyStatus(reservationId)
    }

    override fun getAppInstall(): Single<String> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        // fromCallable delays the persister read until subscription and delivers any exception it
        // throws as onError instead of throwing here.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map(AppInstallMapper)
            .map(AppInstallIdMapper)
    }

    override fun updateFcmToken(fcmToken: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        // The stored install is mapped and sent with the token. The install returned by the server
        // is then logged and persisted, so a failed server call leaves the local record unchanged.
        // ignoreElement() drops the value and keeps only success or error.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map(AppInstallToAllatroMapper)
            .flatMap { appInstall ->
                kcsBaseClient.updateAppInstall(
                    appInstall,
                    fcmToken
                )
            }
            .doOnSuccess { install -> logger.info("AppInstall updated: '$install'") }
            .doOnSuccess(appInstallPersister::setAppInstall)
            .ignoreElement()
    }

    override fun getUserInfo(): Single<AllatroUser> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return kcsBaseClient.getCurrentLoggedInUser()
    }

    override fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return kcsBaseClient.getReservations()
    }

    override fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)
        // flatMapMaybe lets the mapper give zero or one reservation from the full list, so the
        // Maybe completes empty when nothing matches.
        return kcsBaseClient
            .getReservations()
            .flatMapMaybe(MostRecentCheckedInMapper)
    }

    override fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)
        // The whole reservations list is fetched and the mapper picks the entry with this id, so
        // the cost is the same as getActiveReservationsList().
        return kcsBaseClient
            .getReservations()
            .flatMapMaybe(ReservationByIdMapper(reservationId))
    }

    override fun tryToImportReservation(
        confirmationNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.ReservationImportResult> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return kcsBaseClient.importReservation(confirmationNumber, lastName)
    }

    override fun tryToImportReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return kcsBaseClient.importReservationByLoyaltyNumber(loyaltyNumber, lastName)
    }

    override fun getFolio(reservationId: String): Maybe<Folio> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)
        // An empty folio URL Maybe skips the download and completes empty. A URL is passed to the
        // downloader and its single result becomes the Maybe's value.
        return kcsBaseClient
            .getFolioUrl(reservationId)
            .flatMapSingleElement(folioDownloader::downloadFolio)
            .onErrorComplete { throwable ->
                (throwable as? FolioException)?.let {
                    // Only a FolioException is logged and turned into an empty completion; the
                    // predicate returns false for any other error, so those reach the subscriber.
                    // Example: errorCode 404 with message "not found" logs "Error code 404 during
                    // folio request , error: not found". A null or blank message drops the ",
                    // error:" suffix.
                    logger.error(
                        "Error code ${it.errorCode} during folio request " +
                                it.message
                                    ?.takeUnless(String::isBlank)
                                    ?.let { errorMessage -> ", error: $errorMessage" }
                                .orEmpty()
                    )
                }?.let { true } ?: false
            }
    }

    override fun emailFolio(
        reservationId: String,
        email: String
    ): Single<TicketDetailsResponse> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        // The stored install goes through EmailFolioAppInstallMapper before the ticket request, so
        // the request is only sent after the local read and mapping succeed.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map(EmailFolioAppInstallMapper)
            .flatMap { kcsTicketClient.postEmailFolioRequest(it, reservationId, email) }
    }

    override fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return kcsCacaoClient.getMessagesForReservation(reservationId)
    }

    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        return kcsCacaoClient.markMessageRead(reservationId, messageId, isRead)
    }

    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        return kcsCacaoClient.markMessageDismissed(reservationId, messageId, isDismissed)
    }

    /*
    * Local Control
    */
    override fun destroy(): Completable {
        // mergeArrayDelayError subscribes to all six clean-up steps together and waits for every
        // one to finish before reporting an error, so one failing step does not stop the others.
        return Completable.mergeArrayDelayError(
            reservationsManager.removeAllReservations(),
            mobileCheckInCheckOutStatePersister.clear(),
            norrilinMatchPersister.clear(),
            deleteAppInstall(),
            destroyKeyCreators(),
            keyManager.removeAllKeys().onErrorComplete().doOnComplete(keystore::clear)
        ).doOnSubscribe {
            // The flag is set on subscription, not when destroy() is called, so a caller that
            // never subscribes leaves the SDK usable. Once set, nothing in this class clears it.
            isDestroyed = true
        }.doOnError { e ->
            logger.error("Error during SDK destroy", e)
        }.onErrorComplete().doOnComplete {
            logger.info("SDK destroy completed")
        }
    }

    override fun requestExpeditedCheckIn(
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long
    ): Single<TicketDetailsResponse> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map(ExpeditedCheckInAppInstallMapper)
            .flatMap {
                kcsTicketClient.postExpeditedCheckInRequest(
                    it,
                    reservationId,
                    notes,
                    timeOfCheckIn
                )
            }
    }

    /*
    * Norrilin Match Logic
    */
    override fun matchIdLastName(reservationId: String, documentId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        // The local logger shadows the field and carries the reservation id and a tag, so the
        // verification logic logs with that context.
        val logger = logger.withReservationId(reservationId).withTag("NorrilinLastNameVerification")
        return norrilinVerificationLogic.internalMatchLastName(
            reservationId,
            documentId,
            logger,
            Schedulers.io()
        )
    }

    override fun matchIdSelfie(reservationId: String, selfie: File): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        val logger = logger.withReservationId(reservationId).withTag("NorrilinSelfieVerification")
        return norrilinVerificationLogic.internalMatchSelfie(
            reservationId,
            selfie,
            logger,
            Schedulers.io()
        )
    }

    override fun observeMatchIdStatus(
        reservationId: String,
        matchType: MatchType
    ): Observable<TaskState> {
        // No destroyed check here; the private overload does it, and this overload only fixes the
        // scheduler to Schedulers.io().
        return observeMatchIdStatus(reservationId, matchType, Schedulers.io())
    }

    /*
     * CheckIn/CheckOut: Logic
     */
    override fun startMobileCheckIn(reservationId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        val logger = logger.withReservationId(reservationId).withTag("CheckIn")
        return checkInOutLogic.internalStartMobileCheckIn(reservationId, logger, Schedulers.io())
    }

    override fun startMobileCheckInWithCCToken(
        reservationId: String,
        creditCardToken: String,
        creditCardType: String,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int
    ): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        val logger = logger.withReservationId(reservationId).withTag("CheckIn")
        // Same check-in entry point as above, but the card token, type, last four digits and
        // expiry are passed through to the check-in logic as well.
        return checkInOutLogic.internalStartMobileCheckIn(
            reservationId,
            creditCardToken,
            creditCardType,
            lastFourDigits,
            expirationMonth,
            expirationYear,
            logger,
            Schedulers.io()
        )
    }

    override fun getPaymentRefreshToken(): Single<String> {
        if (isDestroyed) return Single.error(sdkDestroyedException)
        return myCheckClient.getRefreshToken()
    }

    override fun observeMobileCheckInState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckInState(reservationId, Schedulers.io())
    }

    override fun startMobileCheckOut(reservationId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)
        val logger: Logger = logger.withReservationId(reservationId).withTag("CheckOut")
        return checkInOutLogic.internalStartMobileCheckOut(reservationId, logger, Schedulers.io())
    }

    override fun observeMobileCheckOutState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckOutState(reservationId, Schedulers.io())
    }

    /*
     * Internal Api
     * */
    internal fun observeMobileCheckInState(
        reservationId: String,
        scheduler: Scheduler
    ): Observable<TaskState> {
        // Check-in and check-out observation share one listener in checkInOutLogic and differ only
        // in the OperationType passed and the log tag.
        if (isDestroyed) return Observable.error(sdkDestroyedException)
        val logger = logger.withReservationId(reservationId).withTag("CheckIn")
        return checkInOutLogic.listenForCheckInCheckOutOperationState(
            reservationId,
            OperationType.CHECK_IN,
            logger,
            scheduler
        )
    }

    internal fun observeMobileCheckOutState(
        reservationId: String,
        scheduler: Scheduler
    ): Observable<TaskState> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)
        val logger: Logger = logger.withReservationId(reservationId).withTag("CheckOut")
        return checkInOutLogic.listenForCheckInCheckOutOperationState(
            reservationId,
            OperationType.CHECK_OUT,
            logger,
            scheduler
        )
    }

    private fun observeMatchIdStatus(
        reservationId: String,
        matchType: MatchType,
        scheduler: Scheduler
    ): Observable<TaskState> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)
        // The match type name is appended to the tag, so lines from last-name and selfie
        // observations can be told apart in the log.
        val logger = logger.withReservationId(reservationId).withTag(
            "ObserveNorrilinTaskVerification: " + matchType.name
        )
        return norrilinVerificationLogic.listenForVerificationState(
            reservationId,
            matchType,
            logger,
            scheduler
        )
    }

    private fun destroyKeyCreators(): Completable =
        Completable.merge(keyCreators.values.map(KeyCreator::destroy))

    private fun deleteAppInstall(): Completable =
        Single.fromCallable {
            // The cast throws if the stored install is not a AllatroAppInstall. In that case the
            // local record is left unchanged and the error is swallowed below. On success, the
            // local record is cleared before the server delete, so it stays cleared even if the
            // server call fails.
            val installId = appInstallPersister.getAppInstall() as AllatroAppInstall
            appInstallPersister.setAppInstall(AbsentAppInstall)
            installId
        }
            .flatMapCompletable(kcsBaseClient::deleteAppInstall)
            .onErrorComplete {
                // Returning true for every error keeps a failed install delete from reaching
                // destroy()'s merge, so the other clean-up steps never see it.
                logger.error("Error during delete appInstall", it)
                true
            }

    // Key -> reservationId
    private val reservationIdKeySingleMap: MutableMap<String, Single<DigitalKeyWithRx>> =
        mutableMapOf()
    /**
     * Read by almost every public method and written only in destroy()'s doOnSubscribe.
     */
    private var isDestroyed = false
    /**
     * Guards only reservationIdKeySingleMap; the other calls in this class do not take it.
     */
    private val lock = Any()
    /**
     * One exception instance is created and reused by every method that rejects calls after
     * destroy.
     */
    private val sdkDestroyedException =
        IllegalStateException("SDK has been destroyed. Please, recreate SDK from scratch.")
    /**
     * One key creator is built per factory when the instance is constructed, keyed by lock type,
     * each with a logger tagged by that lock type. associate keeps the last entry when two
     * factories share a lock type, so only that creator is stored and later destroyed.
     */
    internal val keyCreators =
        keyCreatorFabrics.associate { keyCreatorFactory ->
            keyCreatorFactory.lockType to keyCreatorFactory.buildKeyCreator(
                context,
                keystore,
                logger.withLockType(keyCreatorFactory.lockType),
                environment
            )
        }
    /**
     * The check-in/out helper works on the same state persister that destroy() clears, so clearing
     * it there also resets the state this helper reads.
     */
    private val checkInOutLogic =
        CheckInOutLogic(mobileCheckInCheckOutStatePersister, kcsBaseClient)
    /**
     * The Norrilin helper shares norrilinMatchPersister with destroy(), and it is the only user of
     * the last-name match client.
     */
    private val norrilinVerificationLogic = NorrilinVerificationLogic(
        norrilinMatchPersister,
        kcsBaseClient,
        kcsBaseLastNameMatchClient
    )
}
