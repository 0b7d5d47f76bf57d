// Stand-in for the mobile-key SDK's local state (not served by any registry): key material,
// the app install, and the state of the tasks it runs in the cloud, kept in SharedPreferences.
package com.allatro.mobilesdk.digitalkey.internal.persistence

import android.content.SharedPreferences
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.AppInstallState
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

enum class MatchType { LAST_NAME, SELFIE }

enum class OperationType { CHECK_IN, CHECK_OUT }

sealed class PersistedState {
    object NotStarted : PersistedState()
    data class Started(val taskId: String, val startTime: Long) : PersistedState()
    object Completed : PersistedState()
    object Error : PersistedState()
}

sealed class NorrilinPersistedState {
    object NotStarted : NorrilinPersistedState()
    data class Started(val taskId: String, val startTime: Long) : NorrilinPersistedState()
    object Completed : NorrilinPersistedState()
    object Error : NorrilinPersistedState()
}

/** Stores a value in a preference as its Gson JSON. */
class GsonPreferenceConverter<T : Any>(private val gson: Gson, private val type: Class<T>) : Preference.Converter<T> {
    override fun deserialize(serialized: String): T = gson.fromJson(serialized, type)
    override fun serialize(value: T): String = gson.toJson(value, type)
}

/** Key material by key id. */
class Keystore(private val preferences: SharedPreferences) {
    fun get(id: String): String? = preferences.getString(PREFIX + id, null)

    fun put(id: String, material: String) = preferences.edit().putString(PREFIX + id, material).apply()

    fun remove(id: String) = preferences.edit().remove(PREFIX + id).apply()

    fun ids(): List<String> = preferences.all.keys.filter { it.startsWith(PREFIX) }.map { it.removePrefix(PREFIX) }

    fun clear() {
        preferences.edit().apply { ids().forEach { remove(PREFIX + it) } }.apply()
    }

    private companion object {
        const val PREFIX = "allatro_key_"
    }
}

/** The keys of this install: which reservations have one, kept in step with the cloud. */
internal class KeyManager(
    private val kcsBaseClient: KcsBaseClient,
    private val appInstallPersister: AppInstallPersister,
    private val keystore: Keystore
) {
    private fun localKeyIds(reservationId: String) = keystore.ids().filter { it.startsWith("$reservationId:") }

    fun hasKey(reservationId: String): Observable<Boolean> =
        Observable.fromCallable { localKeyIds(reservationId).isNotEmpty() }

    fun removeKey(reservationId: String): Completable =
        Completable.fromAction { localKeyIds(reservationId).forEach(keystore::remove) }

    /** Drops the local keys that the cloud no longer holds active for this install. */
    fun updateKeyStatus(reservationId: String): Completable =
        Single.fromCallable { appInstallPersister.getAppInstall() as AllatroAppInstall }
            .flatMap { kcsBaseClient.getActiveKeyIds(reservationId, it) }
            .doOnSuccess { active ->
                localKeyIds(reservationId).filter { it.substringAfter(':') !in active }.forEach(keystore::remove)
            }
            .ignoreElement()

    fun removeAllKeys(): Completable = Completable.fromAction { keystore.clear() }

    /**
     * The key kept for the reservation, or else a new one: the cloud issues it for the
     * reservation's room, the creator installs its material, and the cloud activates it.
     */
    fun issueKey(reservation: AllatroReservation, creator: KeyCreator, appInstall: Single<AllatroAppInstall>): Single<AllatroKey> {
        localKeyIds(reservation.id).firstOrNull()?.let {
            return Single.just(AllatroKey(reservation.id, it.substringAfter(':')))
        }
        return appInstall
            .flatMap { kcsBaseClient.createKey(reservation.id, reservation.locationId, it) }
            .flatMap { info ->
                creator.installKey(info).flatMap { installed ->
                    if (!installed) Single.error(IllegalStateException("No key material for key ${info.keyId}"))
                    else kcsBaseClient.activateKey(reservation.id, info.keyId).toSingleDefault(info.toAllatroKey())
                }
            }
    }
}

/** Reservations as the key creation needs them, read from the cloud and kept for the session. */
internal class ReservationManager(private val kcsBaseClient: KcsBaseClient) {
    private val reservations = HashMap<String, AllatroReservation>()

    fun getReservation(id: String): Single<AllatroReservation> =
        synchronized(reservations) { reservations[id] }?.let { Single.just(it) }
            ?: kcsBaseClient.getReservation(id).doOnSuccess { synchronized(reservations) { reservations[id] = it } }

    fun removeAllReservations(): Completable = Completable.fromAction { synchronized(reservations) { reservations.clear() } }
}

interface AppInstallPersister {
    fun getAppInstall(): AppInstallState
    fun setAppInstall(appInstall: AppInstallState)
}

class AppInstallPersisterImpl(private val preferences: SharedPreferences, private val gson: Gson) : AppInstallPersister {
    override fun getAppInstall(): AppInstallState =
        preferences.getString(KEY, null)?.let { gson.fromJson(it, AllatroAppInstall::class.java) } ?: AbsentAppInstall

    override fun setAppInstall(appInstall: AppInstallState) {
        preferences.edit().apply {
            if (appInstall is AllatroAppInstall) putString(KEY, gson.toJson(appInstall)) else remove(KEY)
        }.apply()
    }

    private companion object {
        const val KEY = "allatro_app_install"
    }
}

interface MobileCheckInCheckOutStatePersister {
    fun getTaskState(reservationId: String, operationType: OperationType): Single<PersistedState>
    fun saveTaskState(reservationId: String, state: PersistedState, operationType: OperationType)
    fun observeTaskState(reservationId: String, operationType: OperationType): Observable<PersistedState>
    /** True when a state was kept, so the operation had reached an end. */
    fun removeTaskState(reservationId: String, operationType: OperationType): Boolean
    fun clear(): Completable
}

class MobileCheckInCheckOutStatePersisterImpl(
    rxSharedPreferences: RxSharedPreferences,
    converter: GsonPreferenceConverter<PersistedState>
) : MobileCheckInCheckOutStatePersister {
    private val states = ObservedStates(rxSharedPreferences, converter, PersistedState.NotStarted)

    private fun key(reservationId: String, operationType: OperationType) = "task_${operationType.name}_$reservationId"

    override fun getTaskState(reservationId: String, operationType: OperationType): Single<PersistedState> =
        Single.fromCallable { states.get(key(reservationId, operationType)) }

    override fun saveTaskState(reservationId: String, state: PersistedState, operationType: OperationType) =
        states.save(key(reservationId, operationType), state)

    override fun observeTaskState(reservationId: String, operationType: OperationType): Observable<PersistedState> =
        states.observe(key(reservationId, operationType))

    override fun removeTaskState(reservationId: String, operationType: OperationType): Boolean =
        states.removeIf(key(reservationId, operationType)) { it is PersistedState.Completed || it is PersistedState.Error }

    override fun clear(): Completable = Completable.fromAction { states.clear() }
}

/**
 * States kept under keys in SharedPreferences. An observer gets the state kept when it subscribes,
 * then each state saved or removed after that, also when the save runs on another thread meanwhile.
 */
class ObservedStates<T : Any>(
    private val rxSharedPreferences: RxSharedPreferences,
    private val converter: GsonPreferenceConverter<T>,
    private val notStarted: T
) {
    private val subjects = HashMap<String, BehaviorSubject<T>>()
    private val keys = HashSet<String>()

    private fun preference(key: String): Preference<T> {
        synchronized(keys) { keys.add(key) }
        return rxSharedPreferences.getObject(key, notStarted, converter)
    }

    fun get(key: String): T = preference(key).get()

    fun save(key: String, state: T) = synchronized(subjects) {
        preference(key).set(state)
        subjects.getOrPut(key) { BehaviorSubject.create() }.onNext(state)
    }

    fun observe(key: String): Observable<T> = Observable.defer {
        synchronized(subjects) { subjects.getOrPut(key) { BehaviorSubject.createDefault(get(key)) } }
    }

    fun removeIf(key: String, finished: (T) -> Boolean): Boolean = synchronized(subjects) {
        finished(get(key)).also { if (it) remove(key) }
    }

    fun clear() = synchronized(subjects) { synchronized(keys) { keys.toList() }.forEach { remove(it) } }

    private fun remove(key: String) {
        preference(key).delete()
        subjects[key]?.onNext(notStarted)
    }
}

interface NorrilinMatchPersister {
    fun getState(reservationId: String, matchType: MatchType): Single<NorrilinPersistedState>
    fun saveState(reservationId: String, state: NorrilinPersistedState, matchType: MatchType)
    fun observeState(reservationId: String, matchType: MatchType): Observable<NorrilinPersistedState>
    fun removeState(reservationId: String, matchType: MatchType): Boolean
    fun clear(): Completable
}

class NorrilinMatchPersisterImpl(
    rxSharedPreferences: RxSharedPreferences,
    converter: GsonPreferenceConverter<NorrilinPersistedState>
) : NorrilinMatchPersister {
    private val states = ObservedStates(rxSharedPreferences, converter, NorrilinPersistedState.NotStarted)

    private fun key(reservationId: String, matchType: MatchType) = "match_${matchType.name}_$reservationId"

    override fun getState(reservationId: String, matchType: MatchType): Single<NorrilinPersistedState> =
        Single.fromCallable { states.get(key(reservationId, matchType)) }

    override fun saveState(reservationId: String, state: NorrilinPersistedState, matchType: MatchType) =
        states.save(key(reservationId, matchType), state)

    override fun observeState(reservationId: String, matchType: MatchType): Observable<NorrilinPersistedState> =
        states.observe(key(reservationId, matchType))

    override fun removeState(reservationId: String, matchType: MatchType): Boolean =
        states.removeIf(key(reservationId, matchType)) { it is NorrilinPersistedState.Completed || it is NorrilinPersistedState.Error }

    override fun clear(): Completable = Completable.fromAction { states.clear() }
}
