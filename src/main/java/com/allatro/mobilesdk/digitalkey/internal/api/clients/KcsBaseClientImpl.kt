/*
 * Wraps the blocking `Kcsbase` API in RxJava types and turns its JSON-API style responses (primary
 * `data` plus an `included` list of related entities) into the SDK's reservation, app-install, key
 * and task models. Every override sends its call through `prepareApiRequest`, so each request gets
 * the same `safeSingleFromRunnable` and `handleOutdatedToken` handling. Reservation reads and
 * imports first index the included locations, location types and affiliates by id, then resolve
 * each reservation's relationships against those maps. All of them build their result through
 * `createReservationWithDetails`. App-install and key calls depend on each other: a key needs the
 * `appInstallId` returned by `createAppInstall`.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.AppInstall
import com.allatro.api.v1.AppInstallPlatform
import com.allatro.api.v1.AppInstallRequestData
import com.allatro.api.v1.AppInstallUpdate
import com.allatro.api.v1.AppInstallUpdateData
import com.allatro.api.v1.AppInstallUpdateRequest
import com.allatro.api.v1.AsyncCheckOutRequest
import com.allatro.api.v1.CheckInWithCCRequest
import com.allatro.api.v1.CreateAppInstallRequest
import com.allatro.api.v1.CreateKeyData
import com.allatro.api.v1.CreateNewKeyRequest
import com.allatro.api.v1.Entity
import com.allatro.api.v1.ImportReservationRequest
import com.allatro.api.v1.ImportReservationRequestAttrs
import com.allatro.api.v1.ImportReservationRequestData
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.KeyCreate
import com.allatro.api.v1.KeyStatus
import com.allatro.api.v1.LockType
import com.allatro.api.v1.LoyaltyImportReservationRequest
import com.allatro.api.v1.LoyaltyImportReservationRequestAttrs
import com.allatro.api.v1.LoyaltyImportReservationRequestData
import com.allatro.api.v1.PushMessagePlatform
import com.allatro.api.v1.ReservationData
import com.allatro.api.v1.ReservationState
import com.allatro.api.v1.TaskDetails
import com.allatro.api.v1.AffiliateData
import com.allatro.api.v1.LocationData
import com.allatro.api.v1.LocationTypeData
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Guest
import com.allatro.mobilesdk.digitalkey.api.Hotel
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.LoyaltyReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import java.io.File
import java.security.NoSuchAlgorithmException

import retrofit.RetrofitError
import retrofit.mime.TypedFile

/**
 * Holds no mutable state, so calls on one instance do not depend on each other. Anything that must
 * happen in order (install, then key creation, then activation) is ordered by the caller through
 * the ids it passes in.
 */
class KcsBaseClientImpl(private val kcsbase: Kcsbase,
                        private val credentialsProvider: AllatroSdkCredentialsProvider,
                        private val logger: Logger) : KcsBaseClient {

    /**
     * Resolves the data needed to open a lock for one reservation: its id, external id, first
     * location id and supported lock type.
     */
    override fun getReservation(reservationId: String): Single<AllatroReservation> {
        return prepareApiRequest {
            // Asks only for included locations. If the server returns no locations, the check
            // below fails with a hint that the reservation should be checked in.
            val userReservation = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)
            val locationData = userReservation.included.getLocationData()
            if (locationData.isEmpty()) {
                throw IllegalStateException("Reservation doesn't include location info. Make sure that the reservation is in 'checked-in' state.")
            }

            // Only the first location is used. Any further locations on the reservation are
            // ignored.
            val firstLocation = locationData[0]
            // Lock types with no match here map to null and are rejected below. `convertLockType`
            // maps the same values to UNSUPPORTED instead, so this path is stricter than the
            // listing path.
            val allatroLockType = when (firstLocation.attributes.lockType) {
                LockType.ASSA_ABLOY_LOCK -> AllatroLockType.ASSA_ABLOY
                LockType.DORMAKABA_LOCK -> AllatroLockType.DORMAKABA
                LockType.SALTO_LOCK -> AllatroLockType.SALTO
                LockType.HAEFELE_LOCK -> AllatroLockType.HAFELE
                LockType.MIWA_LOCK -> AllatroLockType.MIWA
                LockType.ONITY_LOCK -> AllatroLockType.ONITY
                else -> null
            }

            // The external id is passed on unchanged for every lock type except DORMAKABA. That
            // type goes through `normalizeExternalReservationIdIfNeeded`, which can throw
            // `NoSuchAlgorithmException` inside the Single.
            if (allatroLockType != null) {
                AllatroReservation(reservationId,
                        normalizeExternalReservationIdIfNeeded(userReservation.data.attributes.externalId, allatroLockType),
                        firstLocation.id,
                        allatroLockType)
            } else {
                // The message includes the raw server lock type, so an unsupported value can be
                // seen in the error.
                throw IllegalStateException("Key `${firstLocation.attributes.lockType}` is not supported by SDK")
            }
        }
    }

    /**
     * Lists the user's active reservations together with their affiliate, locations and location
     * types in one request.
     */
    override fun getReservations(): Single<List<AllatroReservationWithDetails>> {
        return prepareApiRequest {
            // Uses the include string for affiliate, locations and the nested location type,
            // because `createReservationWithDetails` needs all three.
            val userReservations = kcsbase.listActiveReservations(INCLUDE_LOCATIONS_AFFILIATE)
            // Builds id-keyed lookup maps once, so each reservation's relationship ids resolve
            // without searching the included list again. If ids repeat, `associateBy` keeps the
            // last entity.
            val locations = userReservations.included.getLocationData().associateBy { it.id }
            val locationTypes = userReservations.included.getLocationTypes().associateBy { it.id }
            val affiliates = userReservations.included.getAffiliateData().associateBy { it.id }

            // Reservations with no state are logged and dropped rather than failing the whole
            // list. `createReservationWithDetails` would otherwise throw on them.
            userReservations.data
                    .filter { reservationData ->
                        reservationData.attributes?.state?.let { true } ?: run {
                            logger.error("Reservation '${reservationData.id}' doesn't have status - we are skipping it")
                            false
                        }
                    }
                    .map { reservationData ->
                        val locationEntity = reservationData.relationships?.locations?.data?.firstOrNull()?.id?.let { locations[it] }
                        // A location type is resolved only when a location was found, so a
                        // reservation without a location also gets a null location type.
                        val locationTypeEntity = locationEntity?.relationships?.locationType?.data?.id?.let { locationTypes[it] }
                        // `getValue` throws NoSuchElementException when the affiliate is missing
                        // from `included`, and that fails the whole list, unlike a missing
                        // location, which only leaves the fields empty.
                        val affiliateEntity = affiliates.getValue(reservationData.relationships.affiliate.data.id)
                        createReservationWithDetails(locationEntity, locationTypeEntity, reservationData, affiliateEntity)
                    }
        }
    }

    /**
     * Shared mapper for listing and both import paths. Location and location type may be null, but
     * the reservation and its affiliate are required.
     */
    private fun createReservationWithDetails(locationData: LocationData?,
                                             locationTypeData: LocationTypeData?,
                                             reservationData: ReservationData,
                                             affiliateData: AffiliateData): AllatroReservationWithDetails {

        // Callers filter out stateless reservations first. This throw is the guard for the import
        // paths, which do not filter.
        val reservationStatus = reservationData.attributes.state ?: throw IllegalArgumentException("Reservation state is NULL")
        // The affiliate config decides whether a card is needed for check-in and whether manual
        // entry is allowed. A missing config counts as false for both.
        val ccIsRequiredForCheckIn = affiliateData.attributes.config?.ccOnFile ?: false
        val manualEntryIsEnabled = affiliateData.attributes.config?.ccManualEntryEnabled ?: false
        // Whether a card is on file comes from the reservation's `cc_on_file` meta field, which
        // defaults to false when the field or the map is absent.
        val ccIsOnFile = reservationData.attributes.metaFields?.get("cc_on_file") ?: false
        // Missing location data gives lock type NONE and an empty room name. The room description
        // falls back to the location type's description when the location has none.
        return AllatroReservationWithDetails(
                id = reservationData.id,
                externalId = reservationData.attributes.externalId,
                confirmationNumber = reservationData.attributes.confirmationId,
                lockType = convertLockType(locationData?.attributes?.lockType),
                checkInTime = reservationData.attributes.checkinDate,
                checkOutTime = reservationData.attributes.checkoutDate,
                canCheckIn = reservationData.meta.canCheckIn,
                canCheckOut = reservationData.meta.canCheckOut,
                room = locationData?.attributes?.name.orEmpty(),
                roomDescription = locationData?.attributes?.description
                        ?: locationTypeData?.attributes?.description,
                state = convertReservationState(reservationStatus),
                guest = Guest(
                        firstName = reservationData.attributes.firstName,
                        lastName = reservationData.attributes.lastName,
                        middleName = reservationData.attributes.middleName,
                        email = reservationData.attributes.email,
                ),
                hotel = Hotel(
                        id = affiliateData.id,
                        hotelName = affiliateData.attributes.name,
                        province = affiliateData.attributes.province,
                        city = affiliateData.attributes.city,
                        address1 = affiliateData.attributes.address1,
                        address2 = affiliateData.attributes.address2,
                        country = affiliateData.attributes.country,
                        postalCode = affiliateData.attributes.postalCode,
                        phone = affiliateData.attributes.phone,
                        tosUrl = affiliateData.attributes.config?.tosUrl,
                        checkInTime = affiliateData.attributes.config?.checkInTime,
                        expeditedCheckInRequestEnabled = affiliateData.attributes.config?.expeditedCheckinEnabled?.toBoolean()
                                ?: false
                ),
                creditCardRequirement = calculateCreditCardRequirement(ccIsRequiredForCheckIn, ccIsOnFile, manualEntryIsEnabled),
                idVerificationRequired = affiliateData.attributes?.config?.idVerificationRequired ?: false,
                idIsVerified = reservationData.attributes?.isIdVerified ?: false)
    }

    /**
     * Turns three flags into one requirement value. For example, required=true, onFile=false,
     * manualEntry=true gives CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED.
     */
    fun calculateCreditCardRequirement(ccIsRequiredForCheckIn: Boolean,
                                       ccIsOnFile: Boolean,
                                       manualEntryIsEnabled: Boolean): AllatroCreditCardRequirement {
        return when {
            // When the affiliate does not require a card, the other two flags are not looked at.
            !ccIsRequiredForCheckIn -> AllatroCreditCardRequirement.NOT_REQUIRED
            !ccIsOnFile && !manualEntryIsEnabled -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED
            !ccIsOnFile && manualEntryIsEnabled -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            // The `else` branch is reached only when a card is required, is on file and manual
            // entry is disabled.
            ccIsOnFile && manualEntryIsEnabled -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            else -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
        }
    }

    /**
     * Maps one to one. The `when` has no `else`, so a new server state must be added here before
     * this compiles.
     */
    private fun convertReservationState(state: ReservationState): AllatroReservationState {

        return when (state) {
            ReservationState.PENDING -> AllatroReservationState.PENDING
            ReservationState.RESERVED -> AllatroReservationState.RESERVED
            ReservationState.ARCHIVED -> AllatroReservationState.ARCHIVED
            ReservationState.CANCELED -> AllatroReservationState.CANCELED

            ReservationState.PRE_CHECKED_IN -> AllatroReservationState.PRE_CHECKED_IN
            ReservationState.CHECKED_IN -> AllatroReservationState.CHECKED_IN
            ReservationState.CHECKED_OUT -> AllatroReservationState.CHECKED_OUT
        }
    }

    /**
     * Looks up one reservation by confirmation number and last name. It returns an outcome value
     * for the two expected client errors instead of failing the Single.
     */
    override fun importReservation(confirmationNumber: String, lastName: String): Single<ReservationImportResult> {
        return prepareApiRequest {
            try {
                // The request body is built in two steps: `data` gets its type first, then its
                // attributes are set on the object just created.
                val call = kcsbase.importReservation(ImportReservationRequest().apply {
                    data = ImportReservationRequestData().apply {
                        type = "reservation"
                    }
                    data.attributes = ImportReservationRequestAttrs().apply {
                        // The confirmation number is sent as the import code.
                        importCode = confirmationNumber
                        this.lastName = lastName
                    }
                })

                val reservationData = call
                val locations = reservationData.included.getLocationData().associateBy { it.id }.toMutableMap()
                val locationEntity = reservationData.data.relationships?.locations?.data?.firstOrNull()?.id?.let { locations[it] }
                val locationTypes = reservationData.included.getLocationTypes().associateBy { it.id }.toMutableMap()
                val locationTypeEntity = locationEntity?.relationships?.locationType?.data?.id?.let { locationTypes[it] }
                val affiliates = reservationData.included.getAffiliateData().associateBy { it.id }.toMutableMap()
                // A missing affiliate throws here. That exception is not a RetrofitError, so the
                // catch block rethrows it and the Single fails.
                val affiliateEntity = affiliates.getValue(reservationData.data.relationships.affiliate.data.id)
                ReservationImportResult.Success(createReservationWithDetails(locationEntity, locationTypeEntity, reservationData.data, affiliateEntity))
            } catch (e: Throwable) {
                // Only HTTP errors carrying a status are turned into results. For example, a 400
                // becomes LastNameNotMatch, while a 500 or a network error with no response is
                // rethrown unchanged.
                if (e is RetrofitError) {
                    when (e.response?.status) {
                        404 -> ReservationImportResult.NotFound
                        400 -> ReservationImportResult.LastNameNotMatch
                        else -> throw e
                    }
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * Same pattern as `importReservation`, but the loyalty number can match several reservations,
     * so the success result carries a list.
     */
    override fun importReservationByLoyaltyNumber(loyaltyNumber: String,
                                                  lastName: String): Single<LoyaltyReservationImportResult> {
        return prepareApiRequest {
            try {
                val call = kcsbase.importReservationByLoyaltyNumber(LoyaltyImportReservationRequest().apply {
                    data = LoyaltyImportReservationRequestData().apply {
                        type = "reservation"
                    }
                    data.attributes = LoyaltyImportReservationRequestAttrs().apply {
                        this.loyaltyNumber = loyaltyNumber
                        this.lastName = lastName
                    }
                })

                val reservationsData = call
                val locations = reservationsData.included.getLocationData().associateBy { it.id }
                val locationTypes = reservationsData.included.getLocationTypes().associateBy { it.id }
                val affiliates = reservationsData.included.getAffiliateData().associateBy { it.id }
                // Each returned reservation is mapped on its own against the shared lookup maps.
                // An empty `data` list gives Success with an empty list.
                LoyaltyReservationImportResult.Success(reservationsData.data.map { reservation ->
                    val locationEntity = reservation.relationships.locations?.data?.firstOrNull()?.id?.let { locations[it] }
                    val locationTypeEntity = locationEntity?.relationships?.locationType?.data?.id?.let { locationTypes[it] }
                    // Unlike the other paths, a missing affiliate fails through `error`, which
                    // raises IllegalStateException and is then rethrown by the catch below.
                    val affiliateEntity = affiliates[reservation.relationships.affiliate.data.id] ?: error("There is no affiliate data")
                    createReservationWithDetails(locationEntity, locationTypeEntity, reservation, affiliateEntity)
                })
            } catch (e: Throwable) {
                // A 400 here is reported as IllegalArguments, not as a last-name mismatch as in
                // the confirmation-number import.
                if (e is RetrofitError) {
                    when (e.response?.status) {
                        404 -> LoyaltyReservationImportResult.NotFound
                        400 -> LoyaltyReservationImportResult.IllegalArguments
                        else -> throw e
                    }
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * Used for display. A null lock type means the reservation has no location (NONE). A non-null
     * type with no match becomes UNSUPPORTED rather than an error.
     */
    private fun convertLockType(rawLockType: LockType?): AllatroReservationKeyType {
        return when (rawLockType) {
            null -> AllatroReservationKeyType.NONE
            LockType.ASSA_ABLOY_LOCK -> AllatroReservationKeyType.ASSA_ABLOY
            LockType.SALTO_LOCK -> AllatroReservationKeyType.SALTO
            LockType.HAEFELE_LOCK -> AllatroReservationKeyType.HAFELE
            LockType.DORMAKABA_LOCK -> AllatroReservationKeyType.DORMAKABA
            LockType.MIWA_LOCK -> AllatroReservationKeyType.MIWA
            LockType.ONITY_LOCK -> AllatroReservationKeyType.ONITY
            else -> AllatroReservationKeyType.UNSUPPORTED
        }
    }

    override fun getCurrentLoggedInUser(): Single<AllatroUser> {
        // The response is mapped only after `prepareApiRequest`, so mapping errors also surface
        // through the returned Single.
        return prepareApiRequest { kcsbase.me() }.map(GetCurrentLoggedInUserMapper)
    }

    /**
     * Registers this device for the user. The FCM token is sent as the message platform id, and
     * the result is mapped together with `userId` so later install calls can address it.
     */
    override fun createAppInstall(userId: String, fcmToken: String, applicationId: String): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbase.createAppInstall(userId, CreateAppInstallRequest().apply {
                data = AppInstallRequestData().apply {
                    attributes = AppInstall().apply {
                        deviceType = AppInstallPlatform.ANDROID
                        this.applicationId = applicationId
                        // The same fixed signing-request constant from the companion object is
                        // sent for every install.
                        certificateSigningRequest = CERTIFICATE_SIGNING_REQUEST
                        // The platform is declared as GCM even though the value passed is an FCM
                        // token.
                        messagePlatform = PushMessagePlatform.GCM
                        isHidden = false
                        messagePlatformId = fcmToken
                    }
                    type = "app_install"
                }
            })
        }.map(CreateAppInstallMapper(userId))
    }

    /**
     * Changes only the push token and keeps the install visible. Other install attributes are not
     * sent.
     */
    override fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbase.updateAppInstall(
                    currentAppInstall.userId,
                    currentAppInstall.appInstallId,
                    AppInstallUpdateRequest().apply {
                        data = AppInstallUpdateData().apply {
                            attributes = AppInstallUpdate().apply {
                                isHidden = false
                                messagePlatformId = newFcmToken
                            }
                            type = "app_install"
                            // The install id appears both in the path arguments and in the body's
                            // `id`.
                            id = currentAppInstall.appInstallId
                        }
                    })
        }.map(UpdateAppInstallMapper(currentAppInstall))
    }

    override fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall> {
        return prepareApiRequest {
            // The result is mapped together with the install passed in, so the mapper can combine
            // the server response with the ids already known locally.
            kcsbase.getAppInstall(appInstall.userId, appInstall.appInstallId)
        }.map(GetAppInstallMapper(appInstall))
    }

    override fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo> {
        return prepareApiRequest {
            // Creates a key for one reservation and location, bound to the given app install. The
            // result is mapped with the reservation id.
            kcsbase.createNewKey(reservationId, createNewKeyRequest(appInstall, reservationId, locationId))
        }.map(CreateKeyMapper(reservationId))
    }

    override fun activateKey(reservationId: String, keyId: String): Completable {
        return prepareApiRequest {
            // The response body is not used. `ignoreElement` keeps only success or failure.
            kcsbase.activateKey(reservationId, keyId, "")
        }.ignoreElement()
    }

    /**
     * Builds the body for key creation: the app install id plus references to the reservation and
     * to exactly one location.
     */
    private fun createNewKeyRequest(appInstall: AllatroAppInstall, reservationId: String, locationId: String): CreateNewKeyRequest {
        return CreateNewKeyRequest().apply {
            data = CreateKeyData().apply {
                type = "key"
                attributes = KeyCreate().apply {
                    appInstallId = appInstall.appInstallId
                    reservation = Entity().apply {
                        id = reservationId
                        type = "reservation"
                    }
                    // Only one location id is sent, even though the field is an array.
                    locations = arrayOf(Entity().apply {
                        id = locationId
                        type = "location"
                    })
                }
            }
        }
    }

    /**
     * Keys whose status is ACTIVE or PENDING both count as active. Any other status is left out,
     * and the result holds key ids only.
     */
    override fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>> {
        return prepareApiRequest {
            // A null third argument and an empty fourth argument are passed to the key listing as
            // they stand.
            val listUserKeysResponse = kcsbase.listUserKeys(reservationId, appInstall.appInstallId, null, "")
            listUserKeysResponse.data
                    .filter { it.attributes.status == KeyStatus.ACTIVE || it.attributes.status == KeyStatus.PENDING }
                    .map { it.id }
        }
    }

    override fun deleteAppInstall(appInstall: AllatroAppInstall): Completable {
        return prepareApiRequest {
            // Like `activateKey`, this reports only completion or failure.
            kcsbase.deleteAppInstall(appInstall.userId, appInstall.appInstallId)
        }.ignoreElement()
    }

    /**
     * Fetches the reservation with an empty include string, and `GetFolioUrlMapper` turns it into
     * a Maybe, so the result can complete with no value.
     */
    override fun getFolioUrl(reservationId: String): Maybe<String> {
        return prepareApiRequest {
            kcsbase.getUserReservation(reservationId, "")
        }
                .flatMapMaybe(GetFolioUrlMapper)
    }

    /**
     * Starts an asynchronous check-in and returns task details. The caller then polls
     * `getTaskStatus` to follow its progress.
     */
    override fun startMobileCheckIn(reservationId: String): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkinReservationByGuestAsynchronously(reservationId, "")
        }
    }

    /**
     * The card token, card type and last four digits are sent unchanged. Month and year are sent
     * as plain decimal strings with no padding, so month 7 becomes "7".
     */
    override fun startMobileCheckInWithPaymentToken(reservationId: String,
                                                    paymentToken: String,
                                                    paymentCardType: String,
                                                    lastFourDigits: String,
                                                    expirationMonth: Int,
                                                    expirationYear: Int): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkinReservationByGuestWithCCTokenAsynchronously(reservationId,
                    CheckInWithCCRequest().apply {
                        this.ccToken = paymentToken
                        this.creditType = paymentCardType
                        this.last4Digits = lastFourDigits
                        this.expMonth = expirationMonth.toString()
                        this.expYear4 = expirationYear.toString()
                    })
        }
    }

    /**
     * Checkout is also asynchronous, with an empty `AsyncCheckOutRequest` body. It returns task
     * details to poll like check-in.
     */
    override fun startMobileCheckOut(reservationId: String): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkoutReservationByGuestAsynchronously(reservationId, AsyncCheckOutRequest())
        }
    }

    override fun getTaskStatus(taskId: String): Single<TaskDetails> {
        return prepareApiRequest {
            // Logs every poll, so frequent polling produces one info line per call.
            logger.info("Task $taskId state polling")
            kcsbase.getTaskStatus(taskId)
        }
    }

    /**
     * Uploads the selfie for a reservation. The Content-Disposition value carries the file's name,
     * and the MIME type is always image/jpeg whatever the file holds.
     */
    override fun matchSelfieWithDocument(reservationId: String, selfie: File): Single<NorrilinVerificationResponse> {
        return prepareApiRequest {
            kcsbase.matchSelfieFaceWithDocument(reservationId,
                    "attachment; filename=${selfie.name}",
                    TypedFile("image/jpeg", selfie))
        }
    }

    /**
     * Defers the blocking call into a Single, then applies outdated-token handling with the
     * credentials provider. Every public request in this class goes through this path.
     */
    private fun <T> prepareApiRequest(runnable: () -> T): Single<T> =
            safeSingleFromRunnable(logger, runnable)
                    .handleOutdatedToken(logger, credentialsProvider)

    // Only Dormakaba reservations need the external id normalized
    @Throws(NoSuchAlgorithmException::class)
    private fun normalizeExternalReservationIdIfNeeded(externalReservationId: String, lockType: AllatroLockType) =
            if (lockType == AllatroLockType.DORMAKABA) externalReservationId.normalizeReservationExternalId(logger) else externalReservationId

    /**
     * The include strings set which related entities come back in `included`. The lookups in the
     * reservation methods find only the types requested here.
     */
    companion object {
        private const val INCLUDE_LOCATIONS = "locations"
        /**
         * The listing asks for affiliate, locations and the nested location type. `getReservation`
         * asks for locations alone, because it needs only a location id and lock type.
         */
        private const val INCLUDE_LOCATIONS_AFFILIATE = "affiliate,locations,locations.location_type"

        /**
         * A fixed PEM-framed block sent unchanged as `certificateSigningRequest` in every
         * `createAppInstall` call. No per-device data is added to it.
         */
        private const val CERTIFICATE_SIGNING_REQUEST = "-----BEGIN CERTIFICATE REQUEST-----\n" +
                "MIICyTCCAbECAQAwgYMxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRQwEgYDVQQHEwtMb3MgQW5nZWxlczEOMAwGA1UEChMFS0VZUFIxHjAcBgNVBAsTFURldmljZSBBdXRoZW50aWNhdGlvbjEZMBcGA1UEAxMQMDBlMzgwNmM2NGI0MjA0ZDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMQKK9YO1KdJ6x+XD4i8lM5lRRYPBnPrSDDIhRw4gzVvnDtc/+kFgivzUYBbhBAC79A0HqvSIh2VmF1zNhJSjxnT40HPBqijpcnV2T7De/VoDzYVz6AM2ArpPBngol7ugHaN5+y7rPYV3Lm/twwsUD16GBjEAi22Jx+QFWasSHh4w+PQa0xheUJxaePW/w8oEepIFVrsDhCvS0ZTb81ZvTzlQb9gDLTfjOanU7kd49n1gvH+zQZShsXuOGtKgSFJBxbKOOBDKzcUwiqnVwu8eOKOkRX0Fl6YWTZ6LE8L46KREHUX2qs+R09U9xM/3DkTSw2fj+qBZmFx6IZ27Lc4YMECAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAG19dyoy5SmguzKyKcfWmGAwoNUucgGbZwtMpBTSqzwBF0r8ky2fKPeKAmcKRb6cggsdq++hFEQFXLxMN3QL0of/0z6mqJr++K1IsuHuwnjwSAjOiEr6qeqMHjhnq3BSHsiU2JOW2vsojtbN7j1e6WXYCvixb0bGXuAJ9mRYXnqIVQ79WHrfk+DNjachdeqYnaIrFiOIim6utQnCmLOtnRFtCRuDxKRaPoHsNF6C9MOxkq+eKvbTvvpfUcunHbB1F+6helgYlOcOvqxl1oSeugVv0V/0QV7CTcs20CrNtEg4PXJFjFB4XhxzNN6tpq/KnIxvzgW0iTpT+hnPDxQ8Oa\n" +
                "-----END CERTIFICATE REQUEST-----"
    }
}
