package com.allatro.mobilesdk.digitalkey.rx

import android.content.Context

import com.allatro.android.logger.Logger
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.di.DaggerAllatroSdkBuilderComponent
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.io.File

import kotlin.jvm.JvmStatic

/**
 * Allatro SDK with Rx support
 * Get your instance with [AllatroMobileSdkWithRx.Companion.build]
 */
interface AllatroMobileSdkWithRx {

    /** Import reservation result **/
    sealed class ReservationImportResult {
        /** @property[reservationWithDetails] contains status of import **/
        data class Success(val reservationWithDetails: AllatroReservationWithDetails) : ReservationImportResult()
        /**
         * No reservation was found for the given confirmation number. This case carries no data,
         * so callers match it by identity.
         */
        object NotFound : ReservationImportResult()
        /**
         * A reservation was found but the last name does not match it. This is a separate case
         * from NotFound, so callers can tell the two failures apart.
         */
        object LastNameNotMatch : ReservationImportResult()
    }

    /** Import reservation by loyalty number result **/
    sealed class LoyaltyReservationImportResult {
        /** @property[reservationsWithDetails] contains status of import **/
        data class Success(val reservationsWithDetails : List<AllatroReservationWithDetails>) : LoyaltyReservationImportResult()
        /**
         * No reservation was found for the given loyalty number and last name.
         */
        object NotFound : LoyaltyReservationImportResult()
        /**
         * The loyalty import rejected its input. This case is only part of the loyalty result
         * type; the confirmation-number import has no matching case.
         */
        object IllegalArguments : LoyaltyReservationImportResult()
    }

    /**
     * Get a list of current/future reservations
     * @see AllatroMobileSdk.getActiveReservationsList
     */
    fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>>

    /**
     * Returns most recent checked-in reservation
     * @see AllatroMobileSdk.getMostRecentCheckedInReservation
     */
    fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails>

    /**
     * Get reservation by id
     * @param reservationId to identify reservation
     * @see AllatroMobileSdk.getReservationById
     */
    fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails>

    /**
     * @see AllatroMobileSdk.markMessageRead
     */
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable

    /**
     * @see AllatroMobileSdk.markMessageDismissed
     */
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable

    /**
     * @see AllatroMobileSdk.getMessagesForReservation
     */
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>

    /**
     * Start cancellable mobile check-in process
     * @param reservationId to identify reservation
     * @see AllatroMobileSdk.startMobileCheckIn
     */
    fun startMobileCheckIn(reservationId: String): Completable

    /**
     * Start cancellable mobile check-out process
     * @param reservationId to identify reservation
     * @see AllatroMobileSdk.startMobileCheckOut
     */
    fun startMobileCheckOut(reservationId: String): Completable

    /**
     * Start cancellable mobile check-in process BUT only to be used for non-standard credit card processing.
     * In other situations, call [startMobileCheckIn]
     * @param reservationId to identify reservation
     * @see AllatroMobileSdk.startMobileCheckInWithCCToken
     */
    fun startMobileCheckInWithCCToken(
        reservationId: String, creditCardToken: String, creditCardType: String, lastFourDigits: String, expirationMonth: Int, expirationYear: Int
    ): Completable

    /**
     * Requests expedited checkin
     * @param reservationId to identify reservation
     * @param notes is additional comments
     * @param timeOfCheckIn of check in
     * @see requestExpeditedCheckIn
     */
    fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long): Single<TicketDetailsResponse>

    /**
     * Import/associate a Digital Key with a reservation (with statement)
     * @param confirmationNumber to verify reservation in AllaTro back end
     * @param lastName to verify reservation in AllaTro back end
     * @see AllatroMobileSdk.tryToImportReservation
     */
    fun tryToImportReservation(confirmationNumber: String,
                               lastName: String): Single<ReservationImportResult>

    /**
     * Import/associate a Digital Key with a reservation (with loyalty number)
     * @param loyaltyNumber to verify reservation in AllaTro back end
     * @param lastName to verify reservation in AllaTro back end
     * @see AllatroMobileSdk.tryToImportReservationByLoyaltyNumber
     */
    fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String,
                                              lastName: String): Single<LoyaltyReservationImportResult>

    /**
     * Returns a [DigitalKeyWithRx] for the specified reservation ID
     * @param reservationId id to get digitalKey
     * @see AllatroMobileSdk.getDigitalKey
     */
    fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx>

    /**
     * Determines whether the reservation's digital key has been downloaded onto this device
     * @param reservationId to lookup digitalKey
     * @see AllatroMobileSdk.hasDigitalKey
     */
    fun hasDigitalKey(reservationId: String): Observable<Boolean>

    /**
     * Cleans up all digital key related data from this device install
     * @param reservationId to identify digitalKey
     * @see AllatroMobileSdk.removeDigitalKey
     */
    fun removeDigitalKey(reservationId: String): Completable

    /**
     * Get user info
     * @see AllatroMobileSdk.getUserInfo
     */
    fun getUserInfo(): Single<AllatroUser>

    /**
     * Update notification token. Register with the AllaTro back end to lookup this device install by reservationId when sending push notifications
     * @param fcmToken is notification token
     * @see AllatroMobileSdk.updateFcmToken
     */
    fun updateFcmToken(fcmToken: String): Completable

    /**
     * @see AllatroMobileSdk.emailFolio
     */
    fun emailFolio(reservationId: String, email: String): Single<TicketDetailsResponse>

    /**
     * @see AllatroMobileSdk.getFolio
     */
    fun getFolio(reservationId: String): Maybe<Folio>

    /**
     * @see AllatroMobileSdk.synchronizeKeyStatus
     */
    fun synchronizeKeyStatus(reservationId: String): Completable

    /**
     * @see AllatroMobileSdk.destroy
     */
    fun destroy(): Completable

    /**
     * @see AllatroMobileSdk.matchIdSelfie
     */
    fun matchIdSelfie(reservationId: String, selfie: File): Completable

    /**
     * @see AllatroMobileSdk.matchIdLastName
     */
    fun matchIdLastName(reservationId: String, documentId: String): Completable

    /**
     * @see AllatroMobileSdk.observeMatchIdStatus
     */
    fun observeMatchIdStatus(reservationId: String, matchType: MatchType): Observable<TaskState>

    /**
     * @see AllatroMobileSdk.observeMobileCheckInState
     */
    fun observeMobileCheckInState(reservationId: String): Observable<TaskState>

    /**
     * @see AllatroMobileSdk.observeMobileCheckOutState
     */
    fun observeMobileCheckOutState(reservationId: String): Observable<TaskState>

    /**
     * @see AllatroMobileSdk.getPaymentRefreshToken
     */
    fun getPaymentRefreshToken(): Single<String>

    /**
     * @see AllatroMobileSdk.getAppInstall
     */
    fun getAppInstall(): Single<String>

    /**
     * Every overload calls the full build, which makes a new Dagger component on each call.
     * Calling build twice gives two separate object graphs, not a shared instance.
     */
    companion object {

        /**
         * Fabric for creation AllatroMobileSdkRxWithRx
         * @param context is Android Application context.
         * @param apiEnvironment is AllaTro environment selection.
         * @param credentialsProvider is implementation of AllatroSdkCredentialsProvider.
         * @param applicationId is identifier of application from AllaTro back end. Ask your AllaTro representative for an identifier.
         * @param keyCreatorFabrics contains list of factories for creation KeyCreator.
         * @param logger is a implementation of [Logger]
         * @param debugModeIsEnabled is flag for enabling debugging mode.
         * @param fcmToken is cloud messaging token.
         * @param uploadLogsToNorrafen specify should log data be uploaded to norrafen
         */
        @JvmStatic
        fun build(context: Context,
                  apiEnvironment: ApiEnvironment,
                  credentialsProvider: AllatroSdkCredentialsProvider,
                  applicationId: String,
                  keyCreatorFabrics: List<KeyCreatorFactory>,
                  debugModeIsEnabled: Boolean = false,
                  logger: Logger,
                  fcmToken: String = "",
                  uploadLogsToNorrafen: Boolean = true): Single<AllatroMobileSdkWithRx> = DaggerAllatroSdkBuilderComponent.builder()
            .allatroSdkBuilderModule(
                AllatroSdkBuilderModule(
                    context = context,
                    environment = apiEnvironment,
                    tokenProvider = credentialsProvider,
                    applicationId = applicationId,
                    userLogger = logger,
                    debugModeIsEnabled = debugModeIsEnabled,
                    uploadLogsToNorrafen = uploadLogsToNorrafen
                )
            )
            .build()
            .sdkBuilder()
            .buildSdk(
                fcmToken = fcmToken,
                applicationId = applicationId,
                keyCreatorFabrics = keyCreatorFabrics
            )

        // Shortest overload for Java callers. Because debugModeIsEnabled and fcmToken are skipped,
        // the full builder uses their defaults (false and an empty string), and log upload is
        // always on. logger must be passed by name, since in the full signature it comes after
        // debugModeIsEnabled.
        @JvmStatic
        fun build(context: Context,
                  apiEnvironment: ApiEnvironment,
                  credentialsProvider: AllatroSdkCredentialsProvider,
                  applicationId: String,
                  keyCreatorFabrics: List<KeyCreatorFactory>,
                  logger: Logger) : Single<AllatroMobileSdkWithRx> =
            build(context, apiEnvironment, credentialsProvider, applicationId, keyCreatorFabrics, logger = logger, uploadLogsToNorrafen = true)

        // Java callers cannot use Kotlin default arguments, so each overload fixes one set of
        // optional values. This one passes debugModeIsEnabled through, leaves fcmToken at its
        // default of an empty string, and always sets uploadLogsToNorrafen to true.
        @JvmStatic
        fun build(context: Context,
                  apiEnvironment: ApiEnvironment,
                  credentialsProvider: AllatroSdkCredentialsProvider,
                  applicationId: String,
                  keyCreatorFabrics: List<KeyCreatorFactory>,
                  debugModeIsEnabled: Boolean,
                  logger: Logger) : Single<AllatroMobileSdkWithRx> =
            build(context, apiEnvironment, credentialsProvider, applicationId, keyCreatorFabrics, debugModeIsEnabled, logger, uploadLogsToNorrafen = true)

        // Same as the overload above but passes fcmToken as well. Only the full builder lets a
        // caller set uploadLogsToNorrafen to false; every shorter overload forces it to true.
        @JvmStatic
        fun build(context: Context,
                  apiEnvironment: ApiEnvironment,
                  credentialsProvider: AllatroSdkCredentialsProvider,
                  applicationId: String,
                  keyCreatorFabrics: List<KeyCreatorFactory>,
                  debugModeIsEnabled: Boolean,
                  logger: Logger,
                  fcmToken: String) : Single<AllatroMobileSdkWithRx> =
            build(context, apiEnvironment, credentialsProvider, applicationId, keyCreatorFabrics, debugModeIsEnabled, logger, fcmToken, uploadLogsToNorrafen = true)

        // The full build calls this builder last, after the Dagger component has been made from
        // AllatroSdkBuilderModule. applicationId is passed twice: once to the module and again here,
        // so both must get the same value.
        interface SdkBuilder {
            fun buildSdk(fcmToken: String, applicationId: String, keyCreatorFabrics: List<KeyCreatorFactory>): Single<AllatroMobileSdkWithRx>
        }
    }
}
