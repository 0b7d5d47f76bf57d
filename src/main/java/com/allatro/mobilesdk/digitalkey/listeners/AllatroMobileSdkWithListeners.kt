package com.allatro.mobilesdk.digitalkey.listeners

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
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * Listener-based facade of the SDK: every operation reports through an onSuccess or onError
 * callback instead of returning a value, so callers need no reactive types of their own.
 */
interface AllatroMobileSdkWithListeners {

    /**
     * Contains of the Allatro Mobile SDK creation error types
     */
    enum class AllatroSdkCreationError {
        /**
         * Network error occurred on the SDK Allatro Mobile SDK created
         */
        NETWORK_ERROR,

        /**
         * Some internal SDK error occurred.
         */
        INTERNAL_ERROR
    }

    /**
     * Contains of the digital key creation error types
     */
    enum class KeyCreationError {
        /**
         * Network error occurred while the digital key was created
         */
        NETWORK_ERROR,

        /**
         * Some internal SDK error occurred.
         */
        INTERNAL_ERROR,

        /**
         * Key type provided by the server is not supported by the SDK
         */
        NOT_SUPPORTED_KEY_TYPE
    }

    /**
     * Contains of the key status update error types
     */
    enum class KeyStatusUpdateError {
        /**
         * Network error occurred while the key status was updated
         */
        NETWORK_ERROR
    }

    /**
     * Replaces the push token the SDK uses for this device, for example when the token changes
     * after build was called with an empty one.
     */
    fun updateFcmToken(fcmToken: String, onSuccess: Runnable, onError: Consumer<Throwable>)

    /**
     * Returns a list of active reservation list
     */
    fun getActiveReservationsList(
        onSuccess: Consumer<List<AllatroReservationWithDetails>>,
        onError: Consumer<Throwable>
    )

    /**
     * Returns information about the current user
     * @param onSuccess Called when information about User is retrieved
     * @param onError Called when there is error during information retrieval
     */
    fun getUserInfo(
        onSuccess: Consumer<AllatroUser>,
        onError: Consumer<Throwable>
    )

    /**
     * Returns actual SDK unique install/session id
     */
    fun getAppInstall(onSuccess: Consumer<String>, onError: Consumer<Throwable>)

    /**
     * Returns actual payment refresh token
     */
    fun getPaymentRefreshToken(onSuccess: Consumer<String>, onError: Consumer<Throwable>)

    /**
     * Returns reservation by id
     * @param reservationId id of the reservation
     * @param onSuccess Called when reservation is retrieved
     * @param onError Called when there is error during reservation retrieval
     */
    fun getReservationById(
        reservationId: String,
        onSuccess: Consumer<AllatroReservationWithDetails>,
        onError: Consumer<Throwable>
    )

    /**
     * Returns most recent single checked in reservation or error if there is none
     * @param onSuccess Called when most recent single checked in reservation is retrieved
     * @param onError Called when there is error during reservation retrieval
     */
    fun getMostRecentCheckedInReservation(
        onSuccess: Consumer<AllatroReservationWithDetails>,
        onError: Consumer<Throwable>
    )

    /**
     * Fetches the folio for the given reservation; onError receives the failure cause.
     */
    fun getFolio(
        reservationId: String,
        onSuccess: Consumer<Folio>,
        onError: Consumer<Throwable>
    )

    /**
     * Starts the mobile check in task for the specified reservation
     * @param reservationId id of the reservation
     * @param onCheckInStarted Called when mobile check in was started
     * @param onError Called when there is error during mobile check in start
     */
    fun startMobileCheckIn(
        reservationId: String,
        onCheckInStarted: Runnable,
        onError: Consumer<Throwable>
    )

    /**
     * Initiates a mobile checkout workflow for the specified reservation
     * @param reservationId id of the reservation
     * @param onCheckInStarted Called when mobile checkout was started
     * @param onError Called when there is error during mobile checkout start
     */
    fun startMobileCheckOut(
        reservationId: String,
        onCheckInStarted: Runnable,
        onError: Consumer<Throwable>
    )

    /**
     * Subscribe on mobile checkout state updates.
     * @param reservationId id of the reservation
     * @param onStateUpdate Called when mobile checkout state was updated
     * @param onError Called when there is error during mobile checkout state subscription
     */
    fun observeMobileCheckOutState(
        reservationId: String,
        onStateUpdate: Consumer<TaskState>,
        onError: Consumer<Throwable>
    )

    /**
     * Subscribe on mobile check in state updates.
     * @param reservationId id of the reservation
     * @param onStateUpdate Called when mobile check in state was updated
     * @param onError Called when there is error during mobile check in state subscription
     */
    fun observeMobileCheckInState(
        reservationId: String,
        onStateUpdate: Consumer<TaskState>,
        onError: Consumer<Throwable>
    )

    /**
     * Start Mobile Check In workflow with credit card provided to this method
     *
     * @param reservationId id of the reservation
     * @param creditCardToken the credit card's token stored on the API backend
     * @param creditCardType the credit card type like VISA, MASTER, DISCOVER, etc.
     * @param onCheckInStarted Called when mobile check in started
     * @param onError Called when there is error during mobile check in start
     */
    fun startMobileCheckInWithCCToken(
        reservationId: String,
        creditCardToken: String,
        creditCardType: String,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int,
        onCheckInStarted: Runnable,
        onError: Consumer<Throwable>)

    /**
     * Tries to import a reservation by its confirmation number
     *
     * @param confirmationNumber - current reservation confirmation number
     * @param lastName - current reservation lastName
     * @param onSuccess - subscriber receives generic import result type in which various reservations import conditions are exposed
     * @param onError - subscriber receives an exception if import fails
     */
    fun tryToImportReservation(
        confirmationNumber: String,
        lastName: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>,
        onError: Consumer<Throwable>
    )

    /**
     * Tries to import a reservation by a loyalty number
     *
     * @param loyaltyNumber - loyalty number of the guest
     * @param lastName - current reservation lastName
     * @param onSuccess - subscriber receives generic import result type in which various reservations import conditions are exposed.
     * @param onError - subscriber receives an exception if import fails
     */
    fun tryToImportReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>,
        onError: Consumer<Throwable>
    )
    /**
     * Returns the digital key for the reservation
     * @param reservationId id of the reservation
     * @param onSuccess Called when digital key is retrieved
     * @param onError Called when there is error during digital key retrieval
     */
    fun getDigitalKey(
        reservationId: String,
        onSuccess: Consumer<DigitalKeyWithListeners>,
        onError: Consumer<KeyCreationError>
    )
    /**
     * synchronize digital key status
     * @param reservationId id of the reservation
     * @param onSuccess Called when the key status was synchronized
     * @param onError Called when there is error during key status synchronization
     */
    fun synchronizeKeyStatus(reservationId: String, onSuccess: Runnable, onError: Consumer<KeyStatusUpdateError>)
    /**
     * Removes the digital key from this device
     * @param reservationId id of the reservation
     * @param onKeyRemoved Called when the key was removed
     */
    fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable)

    /**
     * Checks whether there is a key for a reservation with a provided reservationId on this device
     * @param reservationId id of the reservation
     * @param onHasDigitalKeyResult Called with the result of the check
     */
    fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>)

    /**
     * Provides an API for requesting an expedited checkin of a reservation
     * @param reservationId id of the reservation
     * @param notes the checkin notes being sent with the request
     * @param timeOfCheckIn the time in milliseconds from epoch of the requested check-in
     * @param onSuccess Called when check in requested
     * @param onError Called when there is error during check in request
     */
    fun requestExpeditedCheckIn(
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long,
        onSuccess: Consumer<TicketDetailsResponse>,
        onError: Consumer<Throwable>
    )

    /**
     * Request an email to be sent to the guest with details of the reservation
     *
     * @param reservationId id of the reservation
     * @param email the email address to send the folio to
     * @param onSuccess callback consumer that receives notification that the email was requested
     * @param onError callback that notifies the consumer that there's been an error thrown in the call
     */
    fun emailFolio(
        reservationId: String,
        email: String,
        onSuccess: Consumer<TicketDetailsResponse>,
        onError: Consumer<Throwable>
    )



    /**
     * Returns the user messages of the reservation
     * @param reservationId - the reservation Id for which the messages are requested
     * @param onSuccess - Will be executed when the messages are obtained
     * @param onError - Will be executed when message retrieval fails
     */
    fun getMessagesForReservation(
        reservationId: String,
        onSuccess: Consumer<List<UserMessagesGroup>>,
        onError: Consumer<Throwable>
    )

    /**
     * Marks a message as read by the user.
     * @param reservationId - the reservation Id for which this message belongs
     *
     * @param messageId - the id of the message to be set as read
     *
     * @param isRead - true if message is read by user, false otherwise
     *
     * @param onSuccess - this callback will be invoked when the message read state was updated
     *
     * @param onError - Will be executed when a error occurred during the message read state update
     */
    fun markMessageRead(
        reservationId: String,
        messageId: String,
        isRead: Boolean,
        onSuccess: Runnable,
        onError: Consumer<Throwable>
    )

    /**
     * Marks a message as dismissed by the user.
     * @param reservationId - the reservation Id for which this message belongs
     * @param messageId - the id of the message to be set as dismissed
     * @param isDismissed - true if message is dismissed by user, false otherwise
     * @param onSuccess - this callback will be invoked when the message dismissed state was updated
     *
     * @param onError - Will be executed if an error occurrs during message dismiss update
     */
    fun markMessageDismissed(
        reservationId: String,
        messageId: String,
        isDismissed: Boolean,
        onSuccess: Runnable,
        onError: Consumer<Throwable>
    )

    /**
     * Destroys the SDK instance
     * @param onSuccess executed when the SDK is successfully destroyed
     * @param onError executed when an error occurred during destroying
     */
    fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>)

    /**
     * Instances are obtained only through the build overloads below; the shorter overloads fill in
     * defaults and delegate to the full one, so creation logic lives in a single place.
     */
    companion object {
        /**
         * Creates and initializes Allatro Mobile SDK then calls either onSuccess or onError consumer depending on the result of creation.
         * Uncaught Exception will be thrown immediately on this method execution in case some necessary parameter is null.
         * If various SDK capabilities are not needed other version of this method can be used to create an SDK instance.
         * @param appContext application context
         * @param env API environment to be used from enum
         * @param credentialsProvider provides the credentials used by the SDK
         * @param keyCreatorFabrics list of the key creators. Each key creator is responsible to create a key of a particular type, this parameter should be provided
         *                          in order to use digital key functionality.
         * @param onSuccess called when SDK was successfully created
         * @param onError called when SDK creation was failed. Some internal error or error during network communication can occur there
         */
        @JvmStatic
        fun build(
            appContext: Context,
            env: ApiEnvironment,
            credentialsProvider: AllatroSdkCredentialsProvider,
            environmentId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            onSuccess: Consumer<AllatroMobileSdkWithListeners>,
            onError: Consumer<AllatroSdkCreationError>,
            logger: Logger
        ) {
            // Defaults used here: debug mode off, an empty FCM token and log upload on. An empty
            // token means no push token is sent during creation; updateFcmToken can supply it
            // later.
            build(
                appContext,
                env,
                credentialsProvider,
                environmentId,
                keyCreatorFabrics,
                onSuccess,
                onError,
                false,
                "", true,
                logger
            )
        }

        /**
         * Creates and initializes Allatro Mobile SDK then calls either onSuccess or onError consumer depending on the result of creation.
         * Uncaught Exception will be thrown immediately on this method execution in case some necessary parameter is null.
         * If various SDK capabilities are not needed other version of this method can be used to create an SDK instance.
         * @param appContext application context
         * @param env API environment to be used from enum
         * @param credentialsProvider provides the credentials used by the SDK
         * @param keyCreatorFabrics list of the key creators. Each key creator is responsible to create a key of a particular type, this parameter should be provided
         *                          in order to use digital key functionality.
         * @param onSuccess called when SDK was successfully created
         * @param onError called when SDK creation was failed. Some internal error or error during network communication can occur there
         * @param debugModeIsEnabled enables the debug mode of the SDK
         */
        @JvmStatic
        fun build(
            appContext: Context,
            env: ApiEnvironment,
            credentialsProvider: AllatroSdkCredentialsProvider,
            environmentId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            onSuccess: Consumer<AllatroMobileSdkWithListeners>,
            onError: Consumer<AllatroSdkCreationError>,
            debugModeIsEnabled: Boolean,
            logger: Logger
        ) {
            // Same as the overload above, but with the caller's debug flag; the FCM token stays
            // empty and log upload stays on.
            build(
                appContext,
                env,
                credentialsProvider,
                environmentId,
                keyCreatorFabrics,
                onSuccess,
                onError,
                debugModeIsEnabled,
                "",
                true,
                logger
            )
        }

        /**
         * Creates and initializes Allatro Mobile SDK then calls either onSuccess or onError consumer depending on the result of creation.
         * Uncaught Exception will be thrown immediately on this method execution in case some necessary parameter is null.
         * If various SDK capabilities are not needed other version of this method can be used to create an SDK instance.
         * @param appContext application context
         * @param env API environment to be used from enum
         * @param credentialsProvider provides the credentials used by the SDK
         * @param keyCreatorFabrics list of the key creators. Each key creator is responsible to create a key of a particular type, this parameter should be provided
         *                          in order to use digital key functionality.
         * @param onSuccess called when SDK was successfully created
         * @param onError called when SDK creation was failed. Some internal error or error during network communication can occur there
         * @param debugModeIsEnabled enables the debug mode of the SDK
         * @param fcmToken Firebase Cloud Messaging token of the device
         */
        @JvmStatic
        fun build(
            appContext: Context,
            env: ApiEnvironment,
            credentialsProvider: AllatroSdkCredentialsProvider,
            environmentId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            onSuccess: Consumer<AllatroMobileSdkWithListeners>,
            onError: Consumer<AllatroSdkCreationError>,
            debugModeIsEnabled: Boolean,
            fcmToken: String,
            logger: Logger
        ) {
            // Passes the caller's FCM token at creation time; log upload is always on in this
            // overload. The full overload is the only way to turn it off.
            build(
                appContext,
                env,
                credentialsProvider,
                environmentId,
                keyCreatorFabrics,
                onSuccess,
                onError,
                debugModeIsEnabled,
                fcmToken,
                true,
                logger
            )
        }

        /**
         * Creates the SDK on the IO scheduler and delivers the result on the main thread.
         */
        @JvmStatic
        fun build(
            context: Context,
            apiEnvironment: ApiEnvironment,
            tokenProvider: AllatroSdkCredentialsProvider,
            applicationId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            onSuccess: Consumer<AllatroMobileSdkWithListeners>,
            onError: Consumer<AllatroSdkCreationError>,
            debugModeIsEnabled: Boolean = false,
            fcmToken: String = "",
            uploadLogsToNorrafen: Boolean = true,
            logger: Logger
        ) {
            // Creation runs on the IO scheduler, so build returns before the SDK exists; onSuccess
            // or onError is later called on the Android main thread. Calling from the main thread
            // is therefore allowed, and callbacks may touch UI directly.
            DaggerAllatroSdkBuilderComponent.builder()
                .allatroSdkBuilderModule(
                    AllatroSdkBuilderModule(
                        context,
                        tokenProvider,
                        apiEnvironment,
                        applicationId,
                        debugModeIsEnabled,
                        uploadLogsToNorrafen,
                        logger
                    )
                )
                .build()
                .sdkBuilder()
                .buildSdk(fcmToken, applicationId, keyCreatorFabrics)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BuildSuccessConsumer(onSuccess), BuildErrorConsumer(onError))
        }
    }
}
