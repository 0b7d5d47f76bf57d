/*
 * Keeps the mobile-key flow state on the device, split across two stores. The current flow step
 * and a few boolean flags live in a key-value store under fixed keys. Reservations live in a
 * reservation table, with a meta table and a notification table that both use the reservation id
 * as the key. SDK reservations are turned into entities when written. When read, each entity is
 * joined with its meta row so that the stored credit card requirement becomes a CreditCardState.
 * wipe clears all three tables first and removes the preference keys only after that.
 */
package com.tornelia.icedroidplus.core.mobilekey

import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister.MobileKeyFlowState
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationEntity
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationMetaDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationMetaEntity
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationDao
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement.*
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single

import org.reactivestreams.Publisher

import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Reservation rows, card and expedited check-in meta rows, and notification rows go through three
 * separate DAOs. The code here keeps them consistent by reservation id.
 */
class MobileKeyFlowStatePersisterImpl(private val keyValuePersister: KeyValuePersister,
                                      private val reservationDao: ReservationDao,
                                      private val reservationMetaDao: ReservationMetaDao,
                                      private val reservationNotificationsDao: ReservationNotificationDao): MobileKeyFlowStatePersister {

    /**
     * These four keys are the only ones this class writes, and wipe removes exactly these four.
     */
    companion object {
        private const val PREF_KEY_FLOW_STATE = "key_flow_state"
        private const val PREF_SHOULD_HIDE_BREADCRUMBS = "should_hide_breadcrumbs"
        private const val PREF_ONBOARDING_IS_SHOWN_MAIN = "onboarding_is_shown_main"
        private const val PREF_ONBOARDING_IS_SHOWN_OFFLINE = "onboarding_is_shown_offline"
    }

    /**
     * The state is stored as its enum ordinal. Reordering or inserting MobileKeyFlowState
     * constants therefore changes which state an already stored number maps back to.
     */
    override fun saveState(state: MobileKeyFlowState) {
        keyValuePersister.putInt(PREF_KEY_FLOW_STATE, state.ordinal)
    }

    /**
     * The read is deferred until subscription. It falls back to LANDING's ordinal when nothing is
     * stored, and the number is mapped back by indexing values().
     */
    override val state: Single<MobileKeyFlowState> get() =
        Single.fromCallable { keyValuePersister.getInt(PREF_KEY_FLOW_STATE, MobileKeyFlowState.LANDING.ordinal) }
            .map { MobileKeyFlowState.values()[it] }

    override fun persistReservation(allatroReservation: AllatroReservationWithDetails) =
            reservationDao.insert(allatroReservation.asReservationEntity())

    /**
     * Syncs the tables to the incoming list. The current rows are read once, and every stored id
     * missing from the list has its notification and meta rows deleted. The reservation table is
     * then replaced as a whole. Example: stored {A, B, C} and incoming {B, D} delete the extra
     * rows for A and C, then replaceAll with B and D. Because mergeDelayError is used, the emitted
     * completables are not run one after another, and an error is reported only after all of them
     * have ended.
     */
    override fun persistReservations(allatroReservations: List<AllatroReservationWithDetails>) =
        reservationDao
            .getAll()
            .flatMapCompletable { Completable.mergeDelayError(Publisher<CompletableSource> { subscriber ->
                // Remove reservations that are no longer active
                val unsyncedReservations = it.map(ReservationEntity::id).toMutableSet()
                // The set makes duplicate or unknown incoming ids harmless, because removing an
                // absent id does nothing.
                allatroReservations.forEach { reservation -> unsyncedReservations.remove(reservation.id) }
                // Each stale id produces two deletes, one for notifications and one for meta. The
                // reservation row itself goes away through replaceAll.
                unsyncedReservations.forEach { id ->
                    subscriber.onNext(reservationNotificationsDao.delete(id))
                    subscriber.onNext(reservationMetaDao.delete(id))
                }

                // And add new ones that have been received
                subscriber.onNext(
                    Completable.fromAction {
                        // fromAction defers the replace until merge subscribes, instead of running
                        // it while the publisher is emitting.
                        reservationDao.replaceAll(allatroReservations.map { reservation -> reservation.asReservationEntity() })
                    })
                // Completing the publisher lets the merged Completable finish once every inner
                // Completable has ended.
                subscriber.onComplete()
            })
            }

    /**
     * The entity is expanded through buildReservation, which can add a meta-table lookup. A
     * missing id yields no Reservation.
     */
    override fun getReservation(reservationId: String) = reservationDao.getById(reservationId)
        .concatMap { buildReservation(it).toMaybe() }

    /**
     * The entities are flattened, built one by one in order, and collected. An empty table gives
     * an empty list.
     */
    override fun getAllReservations() = reservationDao.getAll()
        .toObservable()
        .concatMapIterable { it }
        .concatMapSingle { buildReservation(it) }
        .toList()

    /**
     * Every list emitted by observeAll is rebuilt in order. An empty list becomes an empty result
     * list, because concat of no sources completes at once.
     */
    override fun observeAllReservations() = reservationDao.observeAll()
        .concatMapSingle { list -> Single.concat(list.map { buildReservation(it) }).toList() }

    /**
     * Three requirement values map straight to a CreditCardState. The two "manual entry allowed"
     * values also consult the meta row, because a manually entered card saved there overrides
     * them.
     */
    private fun buildReservation(reservation: ReservationEntity): Single<Reservation> {
        return when (reservation.creditCardRequirement) {
            NOT_REQUIRED -> Single.just(reservation.asReservation(CreditCardState.NotRequired))
            CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED ->
                Single.just(reservation.asReservation(CreditCardState.CcIsNotOnFileAndManualEntryDenied))
            CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED ->
                Single.just(reservation.asReservation(CreditCardState.CcIsOnFileAndManualEntryDenied))
            // replacedCc is true only when a card is already on file. It picks the fallback state
            // and is carried into ManualCcEntryIsSet.
            CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED, CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED -> {
                (reservation.creditCardRequirement == CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED).let { replacedCc ->
                    // A complete manually entered card stored in the meta info takes precedence
                    reservationMetaDao.getReservationMetaInfo(reservation.id)
                        .map {
                            // All six card fields must be present. A meta row with a token but a
                            // null expirationYear, for example, falls back to the plain allowed
                            // state, as does a missing meta row through toSingle.
                            when {
                                (it.cardToken.isNullOrBlank() || it.cardType.isNullOrBlank() || it.first6Digits.isNullOrBlank()
                                        || it.last4Digits.isNullOrBlank() || it.expirationMonth == null || it.expirationYear == null) -> {
                                    if (replacedCc) CreditCardState.CcIsOnFileAndManualEntryAllowed else CreditCardState.CcIsNotOnFileAndManualEntryAllowed
                                }
                                else -> CreditCardState.ManualCcEntryIsSet(it.cardToken, it.cardType, it.first6Digits, it.last4Digits, it.expirationMonth, it.expirationYear, replacedCc)
                            }
                        }
                        .toSingle(if (replacedCc) CreditCardState.CcIsOnFileAndManualEntryAllowed else CreditCardState.CcIsNotOnFileAndManualEntryAllowed)
                        .map { ccState -> reservation.asReservation(ccState) }
                }
            }
        }
    }

    /**
     * This overload and the next both write a full entity built by the matching
     * asReservationEntity conversion.
     */
    override fun updateReservation(reservation: Reservation) = reservationDao.update(reservation.asReservationEntity())

    override fun updateReservation(reservation: AllatroReservationWithDetails) = reservationDao.update(reservation.asReservationEntity())

    /**
     * Deletes only the reservation row. The meta and notification rows for this id are left in
     * place.
     */
    override fun removeReservation(reservationId: String) = reservationDao.delete(reservationId)

    override fun saveShouldHideBreadcrumbs(shouldHideBreadcrumbs: Boolean) {
        keyValuePersister.putBoolean(PREF_SHOULD_HIDE_BREADCRUMBS, shouldHideBreadcrumbs)
    }

    /**
     * Reads false when the flag was never saved or was removed by wipe.
     */
    override val shouldHideBreadcrumbs get() = keyValuePersister.getBoolean(PREF_SHOULD_HIDE_BREADCRUMBS, false)

    override fun saveOnboardingIsShownForMainScreen(isShown: Boolean) {
        keyValuePersister.putBoolean(PREF_ONBOARDING_IS_SHOWN_MAIN, isShown)
    }

    override val onboardingIsShownForMainScreen: Boolean get() =
            keyValuePersister.getBoolean(PREF_ONBOARDING_IS_SHOWN_MAIN, false)

    override fun saveOnboardingIsShownForOfflineMode(isShown: Boolean) {
        keyValuePersister.putBoolean(PREF_ONBOARDING_IS_SHOWN_OFFLINE, isShown)
    }

    override val onboardingIsShownForOfflineMode: Boolean get() =
        keyValuePersister.getBoolean(PREF_ONBOARDING_IS_SHOWN_OFFLINE, false)

    /**
     * Writes a meta row with the card fields only. Whether an expeditedCheckInAttempted value
     * saved earlier for this id survives depends on how the DAO's insert treats an existing key.
     */
    override fun saveCreditCardToken(
        reservationId: String,
        cardToken: String,
        cardType: String,
        first6Digits: String,
        last4Digits: String,
        expirationMonth: Int,
        expirationYear: Int
    ) = reservationMetaDao.insert(ReservationMetaEntity(reservationId, cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear))

    /**
     * Deleting the meta row also drops any expedited check-in flag stored in it.
     */
    override fun deleteCreditCardToken(reservationId: String) = reservationMetaDao.delete(reservationId)

    /**
     * Writes a meta row that sets only the expedited flag. The same insert caveat applies to any
     * card fields already stored for this id.
     */
    override fun saveExpeditedCheckInAttempt(reservationId: String) = reservationMetaDao.insert(ReservationMetaEntity(reservationId, expeditedCheckInAttempted = true))

    /**
     * Returns false when no meta row exists for the reservation.
     */
    override fun getExpeditedCheckInAttempt(reservationId: String) =
        reservationMetaDao.getReservationMetaInfo(reservationId)
            .map { it.expeditedCheckInAttempted }
            .toSingle(false)

    /**
     * The three table deletes are merged, and an error surfaces only after all of them end.
     */
    override fun wipe() =
        Completable.mergeArrayDelayError(
            reservationDao.deleteAll(),
            reservationMetaDao.deleteAll(),
            reservationNotificationsDao.deleteAll(),
        )
            .doOnComplete {
                // These removals run only on successful completion. If any delete fails, the
                // preference keys are kept.
                keyValuePersister.apply {
                    remove(PREF_KEY_FLOW_STATE)
                    remove(PREF_SHOULD_HIDE_BREADCRUMBS)
                    remove(PREF_ONBOARDING_IS_SHOWN_MAIN)
                    remove(PREF_ONBOARDING_IS_SHOWN_OFFLINE)
                }
            }

    /**
     * Null guest names become empty strings, and the lock type is reduced to a boolean. The hotel
     * check-in time is stored as ISO text, so 15:00 is saved as "15:00:00".
     */
    private fun AllatroReservationWithDetails.asReservationEntity() = ReservationEntity(
        id = id,
        isAssaAbloyLock = lockType == AllatroReservationKeyType.ASSA_ABLOY,
        checkInTime = checkInTime,
        canCheckIn = canCheckIn,
        checkOutTime = checkOutTime,
        canCheckOut = canCheckOut,
        roomNumber = room,
        roomDescription = roomDescription,
        isLockPresent = isLockPresent,
        state = state,
        guestFirstName = guest.firstName ?: "",
        guestLastName = guest.lastName ?: "",
        guestEmail = guest.email,
        hotelId = hotel.id,
        hotelName = hotel.hotelName,
        hotelCity = hotel.city,
        hotelTosUrl = hotel.tosUrl,
        hotelPhone = hotel.phone,
        hotelPostalCode = hotel.postalCode,
        hotelProvince = hotel.province,
        hotelAddress1 = hotel.address1,
        hotelAddress2 = hotel.address2,
        hotelCountry = hotel.country,
        hotelCheckInTime = hotel.checkInTime?.format(DateTimeFormatter.ISO_LOCAL_TIME),
        hotelExpeditedCheckInAllowed = hotel.expeditedCheckInRequestEnabled,
        creditCardRequirement = creditCardRequirement,
        idVerificationIsNeeded = idVerificationRequired,
        idVerified = idIsVerified,
    )

    /**
     * A ManualCcEntryIsSet state collapses back to one of the two "allowed" requirement values,
     * chosen by replacedCcOnFile. The card details themselves are persisted only in the meta
     * table.
     */
    private fun Reservation.asReservationEntity() = ReservationEntity(
        id = id,
        isAssaAbloyLock = isAssaAbloyLock,
        checkInTime = checkInTime,
        canCheckIn = canCheckIn,
        checkOutTime = checkOutTime,
        canCheckOut = canCheckOut,
        roomNumber = roomNumber,
        roomDescription = roomDescription,
        isLockPresent = isLockPresent,
        state = state,
        guestFirstName = guestFirstName,
        guestLastName = guestLastName,
        guestEmail = guestEmail,
        hotelId = hotelId,
        hotelName = hotelName,
        hotelCity = hotelCity,
        hotelTosUrl = hotelTosUrl,
        hotelPhone = hotelPhone,
        hotelPostalCode = hotelPostalCode,
        hotelProvince = hotelProvince,
        hotelAddress1 = hotelAddress1,
        hotelAddress2 = hotelAddress2,
        hotelCountry = hotelCountry,
        hotelCheckInTime = hotelCheckInTime?.format(DateTimeFormatter.ISO_LOCAL_TIME),
        hotelExpeditedCheckInAllowed = hotelExpeditedCheckInAllowed,
        creditCardRequirement = when (creditCardState) {
            is CreditCardState.CcIsNotOnFileAndManualEntryAllowed -> CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            is CreditCardState.CcIsOnFileAndManualEntryAllowed -> CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            is CreditCardState.CcIsNotOnFileAndManualEntryDenied -> CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED
            is CreditCardState.CcIsOnFileAndManualEntryDenied -> CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
            is CreditCardState.ManualCcEntryIsSet -> if (creditCardState.replacedCcOnFile) CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED else CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            is CreditCardState.NotRequired -> NOT_REQUIRED
        },
        idVerificationIsNeeded = idVerificationIsNeeded,
        idVerified = idVerified,
    )

    /**
     * The stored ISO time text is parsed back to a LocalTime, so "15:00:00" becomes 15:00. The
     * caller supplies the credit card state because the entity holds only the requirement.
     */
    private fun ReservationEntity.asReservation(creditCardState: CreditCardState) = Reservation(
        id = id,
        isAssaAbloyLock = isAssaAbloyLock,
        checkInTime = checkInTime,
        canCheckIn = canCheckIn,
        checkOutTime = checkOutTime,
        canCheckOut = canCheckOut,
        roomNumber = roomNumber,
        roomDescription = roomDescription,
        isLockPresent = isLockPresent,
        state = state,
        guestFirstName = guestFirstName,
        guestLastName = guestLastName,
        guestEmail = guestEmail,
        hotelId = hotelId,
        hotelName = hotelName,
        hotelCity = hotelCity,
        hotelTosUrl = hotelTosUrl,
        hotelPhone = hotelPhone,
        hotelPostalCode = hotelPostalCode,
        hotelProvince = hotelProvince,
        hotelAddress1 = hotelAddress1,
        hotelAddress2 = hotelAddress2,
        hotelCountry = hotelCountry,
        hotelCheckInTime = hotelCheckInTime?.let { LocalTime.parse(it, DateTimeFormatter.ISO_LOCAL_TIME) },
        hotelExpeditedCheckInAllowed = hotelExpeditedCheckInAllowed,
        creditCardState = creditCardState,
        idVerificationIsNeeded = idVerificationIsNeeded,
        idVerified = idVerified,
    )
}
