/*
 * Room database with three DAOs, whose calls return RxJava types. Writes return a Completable;
 * reads return a Single, a Maybe or a Flowable. Nothing runs until a caller subscribes or blocks.
 * The type converters store Instant and the SDK's enums in plain columns.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import androidx.room.RoomDatabase
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import org.threeten.bp.Instant
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState

/**
 * The mobile-key reservations, their card and expedited check-in data, and the notifications
 * shown for them ("reservations.db"). The Room code for it is ReservationDatabase_Impl.
 */
abstract class ReservationDatabase : RoomDatabase() {
    abstract fun reservationDao(): ReservationDao
    abstract fun reservationMetaDao(): ReservationMetaDao
    abstract fun reservationNotificationsDao(): ReservationNotificationDao
}

abstract class ReservationDao {
    /**
     * insert and insertAll do nothing until the returned Completable is subscribed or awaited.
     */
    abstract fun insert(reservation: ReservationEntity): Completable
    abstract fun insertAll(reservations: List<ReservationEntity>): Completable
    abstract fun update(reservation: ReservationEntity): Completable
    /**
     * Deletes by reservation id, not by entity.
     */
    abstract fun delete(reservationId: String): Completable
    abstract fun deleteAll(): Completable
    abstract fun getAll(): Single<List<ReservationEntity>>
    /**
     * As a Flowable it can emit again and again, so a subscriber must dispose of it when done.
     */
    abstract fun observeAll(): Flowable<List<ReservationEntity>>
    /**
     * A Maybe completes without a value when no row has the id.
     */
    abstract fun getById(reservationId: String): Maybe<ReservationEntity>

    /** The table afterwards holds exactly these reservations; ReservationDao_Impl runs it in one transaction. */
    open fun replaceAll(reservations: List<ReservationEntity>) {
        // blockingAwait holds the calling thread until each step completes and rethrows its error.
        // A failed delete therefore stops before the insert, and the call must stay off the main
        // thread.
        deleteAll().blockingAwait()
        insertAll(reservations).blockingAwait()
    }
}

abstract class ReservationMetaDao {
    abstract fun insert(reservationMeta: ReservationMetaEntity): Completable
    /**
     * Meta rows are keyed by reservation id; a reservation can be removed independently of its
     * meta row.
     */
    abstract fun delete(reservationId: String): Completable
    abstract fun deleteAll(): Completable
    abstract fun getReservationMetaInfo(reservationId: String): Maybe<ReservationMetaEntity>
}

abstract class ReservationNotificationDao {
    abstract fun insert(reservationMeta: ReservationNotificationEntity): Completable
    abstract fun delete(reservationId: String): Completable
    abstract fun deleteAll(): Completable
    /**
     * Read as a Single, so subscribers get exactly one value or an error.
     */
    abstract fun getMaxNotificationId(): Single<Int>
}

/**
 * Only reservationId is required. The card columns stay null until a card is entered by hand, and
 * expeditedCheckInAttempted starts false.
 */
data class ReservationMetaEntity(
    val reservationId: String,
    val cardToken: String? = null,
    val cardType: String? = null,
    val first6Digits: String? = null,
    val last4Digits: String? = null,
    val expirationMonth: Int? = null,
    val expirationYear: Int? = null,
    val expeditedCheckInAttempted: Boolean = false
)

/**
 * keyId may be null; notificationId holds the Int that getMaxNotificationId reads back.
 */
data class ReservationNotificationEntity(
    val id: Long? = null,
    val affiliateId: String,
    val reservationId: String,
    val keyId: String?,
    val notificationId: Int
)

/** Column forms: instants as epoch milliseconds, enums by name. */
class ReservationTypeConverters {
    /**
     * Null passes through in both directions. For example, an Instant 1.5 s after the epoch is
     * stored as 1500.
     */
    fun fromInstant(instant: Instant?): Long? = instant?.toEpochMilli()

    fun toInstant(millis: Long?): Instant? = millis?.let { Instant.ofEpochMilli(it) }

    fun fromReservationState(state: AllatroReservationState?): String? = state?.name

    /**
     * valueOf throws IllegalArgumentException for a stored name that no constant has.
     */
    fun toReservationState(name: String?): AllatroReservationState? = name?.let { AllatroReservationState.valueOf(it) }

    fun fromCreditCardRequirement(requirement: AllatroCreditCardRequirement?): String? = requirement?.name

    /**
     * As with the reservation state, a name with no matching constant throws here.
     */
    fun toCreditCardRequirement(name: String?): AllatroCreditCardRequirement? = name?.let { AllatroCreditCardRequirement.valueOf(it) }
}
