// Stand-in for internals of the mobile-key SDK (not served by any registry): building an SDK for
// this device's app install, the mappers the SDK's calls run through, key creation, and the ID
// match tasks.
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.AppInstallState
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkComponent
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.TimeUnit

/** Makes sure this device has an app install in the cloud, then builds the SDK around it. */
class SdkBuilderImpl(
    private val sdkComponentBuilder: AllatroSdkComponent.Builder,
    private val appInstallPersister: AppInstallPersister,
    private val kcsBaseClient: KcsBaseClient,
    private val logger: Logger
) : AllatroMobileSdkWithRx.Companion.SdkBuilder {
    override fun buildSdk(fcmToken: String, applicationId: String, keyCreatorFabrics: List<KeyCreatorFactory>): Single<AllatroMobileSdkWithRx> =
        Single.fromCallable { appInstallPersister.getAppInstall() }
            .flatMap { stored ->
                if (stored is AllatroAppInstall) kcsBaseClient.getAppInstall(stored)
                else kcsBaseClient.getCurrentLoggedInUser().flatMap { user -> kcsBaseClient.createAppInstall(user.id, fcmToken, applicationId) }
            }
            .doOnSuccess { install ->
                logger.info("App install '${install.appInstallId}'")
                appInstallPersister.setAppInstall(install)
            }
            .map { sdkComponentBuilder.keyCreatorFabrics(keyCreatorFabrics).build().sdk() }
}

/** Gson for sealed types: the JSON carries the subtype's label in a field. */
class RuntimeTypeAdapterFactory<T> private constructor(private val baseType: Class<T>, private val typeField: String) : TypeAdapterFactory {
    private val labelToType = LinkedHashMap<String, Class<out T>>()

    /**
     * A label registered twice here just replaces the earlier subtype, unlike Gson's extras
     * RuntimeTypeAdapterFactory, which throws IllegalArgumentException when a type or a label is
     * registered a second time.
     */
    fun registerSubtype(type: Class<out T>, label: String) = apply { labelToType[label] = type }

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (!baseType.isAssignableFrom(type.rawType)) return null
        val delegates = labelToType.mapValues { gson.getDelegateAdapter(this, TypeToken.get(it.value)) }
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<R>() {
            override fun write(out: JsonWriter, value: R) {
                // An unregistered subtype ends in NoSuchElementException from first here, where
                // Gson's extras class throws JsonParseException naming that class.
                val label = labelToType.entries.first { it.value == (value as Any).javaClass }.key
                // A delegate result that is not a JSON object is swapped for an empty object here,
                // while Gson's extras class calls getAsJsonObject on it and so throws
                // IllegalStateException.
                val json = (delegates.getValue(label) as TypeAdapter<Any>).toJsonTree(value).let { it as? JsonObject ?: JsonObject() }
                // A tree that already holds the type field has it overwritten here and gets the
                // label last, whereas Gson's extras class throws JsonParseException for such a
                // field and writes the label first.
                json.addProperty(typeField, label)
                elementAdapter.write(out, json)
            }

            override fun read(input: JsonReader): R {
                val json = elementAdapter.read(input).asJsonObject
                // A missing type field gives a NullPointerException from asString and an unknown
                // label a NoSuchElementException from getValue, where Gson's extras class throws
                // JsonParseException for both.
                val type = labelToType.getValue(json.remove(typeField).asString)
                // Kotlin objects are their single instance.
                type.kotlin.objectInstance?.let { return it as R }
                return delegates.getValue(json.let { labelToType.entries.first { e -> e.value == type }.key }).fromJsonTree(json) as R
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T> of(baseType: Class<T>, typeField: String) = RuntimeTypeAdapterFactory(baseType, typeField)
    }
}

internal object AppInstallToAllatroMapper : Function<AppInstallState, AllatroAppInstall> {
    override fun apply(state: AppInstallState): AllatroAppInstall =
        state as? AllatroAppInstall ?: throw IllegalStateException("This device has no app install")
}

internal object AppInstallMapper : Function<AppInstallState, AllatroAppInstall> by AppInstallToAllatroMapper

internal object EmailFolioAppInstallMapper : Function<AppInstallState, AllatroAppInstall> by AppInstallToAllatroMapper

internal object ExpeditedCheckInAppInstallMapper : Function<AppInstallState, AllatroAppInstall> by AppInstallToAllatroMapper

internal object AppInstallIdMapper : Function<AllatroAppInstall, String> {
    override fun apply(install: AllatroAppInstall) = install.appInstallId
}

/** The checked-in reservation with the latest check-in, if any. */
internal object MostRecentCheckedInMapper : Function<List<AllatroReservationWithDetails>, MaybeSource<AllatroReservationWithDetails>> {
    override fun apply(list: List<AllatroReservationWithDetails>): MaybeSource<AllatroReservationWithDetails> =
        list.filter { it.state == AllatroReservationState.CHECKED_IN }.maxByOrNull { it.checkInTime }
            ?.let { Maybe.just(it) } ?: Maybe.empty()
}

internal class ReservationByIdMapper(private val id: String) : Function<List<AllatroReservationWithDetails>, MaybeSource<AllatroReservationWithDetails>> {
    override fun apply(list: List<AllatroReservationWithDetails>): MaybeSource<AllatroReservationWithDetails> =
        list.firstOrNull { it.id == id }?.let { Maybe.just(it) } ?: Maybe.empty()
}

/** The key of a reservation: the one kept on the device, or a new one issued by the cloud. */
internal class DigitalKeySingleMapper(
    private val sdk: AllatroMobileSdkWithRxImpl,
    private val reservationId: String
) : Function<AllatroReservation, SingleSource<DigitalKeyWithRx>> {
    override fun apply(reservation: AllatroReservation): SingleSource<DigitalKeyWithRx> {
        val creator = sdk.keyCreators[reservation.lockType]
            ?: return Single.error(UnsupportedOperationException("No key creator for ${reservation.lockType}"))
        return sdk.keyManager.issueKey(reservation, creator,
            Single.fromCallable { sdk.appInstallPersister.getAppInstall() }.map(AppInstallToAllatroMapper))
            .map { key -> DigitalKeyLoggingWrapper(creator.createDigitalKey(key), reservation.lockType, reservationId, sdk.logger) }
    }
}

/** Runs the ID matches in the cloud and follows their tasks, as CheckInOutLogic does for check-in. */
class NorrilinVerificationLogic(
    private val persister: NorrilinMatchPersister,
    private val kcsBaseClient: KcsBaseClient,
    private val lastNameClient: KcsBaseLastNameMatchClient
) {
    fun internalMatchLastName(reservationId: String, documentId: String, logger: Logger, scheduler: Scheduler): Completable =
        start(reservationId, MatchType.LAST_NAME, logger, scheduler) { lastNameClient.matchLastName(reservationId, documentId) }

    fun internalMatchSelfie(reservationId: String, selfie: File, logger: Logger, scheduler: Scheduler): Completable =
        start(reservationId, MatchType.SELFIE, logger, scheduler) { kcsBaseClient.matchSelfieWithDocument(reservationId, selfie) }

    private fun start(
        reservationId: String, matchType: MatchType, logger: Logger, scheduler: Scheduler,
        request: () -> Single<com.allatro.api.v1.NorrilinVerificationResponse>
    ): Completable = request().doOnSuccess {
        logger.info("ID match ${matchType.name} started")
        persister.saveState(reservationId, NorrilinPersistedState.Started(it.id, scheduler.now(TimeUnit.SECONDS)), matchType)
    }.ignoreElement()

    fun listenForVerificationState(reservationId: String, matchType: MatchType, logger: Logger, scheduler: Scheduler): Observable<TaskState> =
        persister.observeState(reservationId, matchType)
            .observeOn(scheduler)
            .flatMap { state ->
                when (state) {
                    is NorrilinPersistedState.NotStarted -> Observable.just(TaskState.NOT_STARTED)
                    is NorrilinPersistedState.Error -> Observable.just(TaskState.ERROR)
                    is NorrilinPersistedState.Completed -> Observable.just(TaskState.SUCCESS)
                    is NorrilinPersistedState.Started -> kcsBaseClient.getTaskStatus(state.taskId)
                        .repeatWhen { it.flatMap { Flowable.timer(2, TimeUnit.SECONDS, scheduler) } }
                        .map { it.state }
                        .onErrorReturnItem(com.allatro.api.v1.TaskState.FAILURE)
                        .map { kcsState ->
                            when (kcsState) {
                                com.allatro.api.v1.TaskState.SUCCESS -> {
                                    persister.saveState(reservationId, NorrilinPersistedState.Completed, matchType)
                                    TaskState.SUCCESS
                                }
                                com.allatro.api.v1.TaskState.FAILURE, com.allatro.api.v1.TaskState.REVOKED -> {
                                    persister.saveState(reservationId, NorrilinPersistedState.Error, matchType)
                                    TaskState.ERROR
                                }
                                else -> TaskState.IN_PROGRESS
                            }
                        }
                        .toObservable()
                }
            }
            .distinctUntilChanged()
            .takeUntil { it == TaskState.SUCCESS || it == TaskState.ERROR }
            .doAfterTerminate {
                if (persister.removeState(reservationId, matchType)) logger.info("ID match ${matchType.name} finished")
            }
}
