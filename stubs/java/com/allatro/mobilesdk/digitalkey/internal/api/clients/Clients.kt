// Stand-in for the mobile-key SDK's REST plumbing (not served by any registry): the request
// wrapper with token refresh, the readers of the JSON:API included list, the mappers from wire
// models, and the clients of the ticket, message, folio and key-material services.
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.v1.AffiliateData
import com.allatro.api.v1.AppInstallResponse
import com.allatro.api.v1.IncludedResource
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.KeyResponse
import com.allatro.api.v1.LocationData
import com.allatro.api.v1.LocationTypeData
import com.allatro.api.v1.NorrilinLastNameVerificationRequest
import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.ReservationDetailsWithGenericInformation
import com.allatro.api.v1.UserResponse
import com.allatro.api.v1.dks.DigitalKeyService
import com.allatro.api.v1.ticket.EmailFolioTicketRequest
import com.allatro.api.v1.ticket.ExpeditedCheckInTicketRequest
import com.allatro.api.v1.ticket.Kcsticket
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.OfferMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceRequestMessage
import com.allatro.mobilesdk.digitalkey.api.UserMessage
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.di.BaseGsonConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norrafen.cacao.apis.CacaoApi
import com.norrafen.cacao.models.MarkDismissMessageRequest
import com.norrafen.cacao.models.MarkReadMessageRequest
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit.RetrofitError
import java.security.MessageDigest

/** Runs a blocking call on subscription; its exception becomes the error. */
fun <T> safeSingleFromRunnable(logger: Logger, runnable: () -> T): Single<T> =
    Single.fromCallable { runnable() }.doOnError { logger.error("Request failed", it) }

private fun Throwable.isUnauthorized(): Boolean =
    (this is RetrofitError && response?.status == 401) ||
        (this is com.norrafen.cacao.infrastructure.ClientException && statusCode == 401) ||
        (this is com.norrafen.mycheck.infrastructure.ClientException && statusCode == 401)

/** A request refused for its token is made once more with a refreshed token. */
fun <T> Single<T>.handleOutdatedToken(logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider): Single<T> =
    retryWhen { errors ->
        errors.zipWith(io.reactivex.Flowable.range(1, 2), io.reactivex.functions.BiFunction<Throwable, Int, Pair<Throwable, Int>> { e, n -> e to n })
            .flatMapSingle { (error, attempt) ->
                if (attempt == 1 && error.isUnauthorized()) {
                    logger.info("Access token refused, refreshing it")
                    credentialsProvider.refreshAuthToken(logger)
                } else Single.error(error)
            }
    }

/** The same for the generated (OpenAPI) clients, which report a refusal as a ClientException. */
fun <T> Single<T>.handleOutdatedTokenOpenApi(logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider): Single<T> =
    handleOutdatedToken(logger, credentialsProvider)

/** Dormakaba locks know a reservation by a hash of its external id. */
fun String.normalizeReservationExternalId(logger: Logger): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }.take(32).also { logger.debug("External id normalized") }
}

internal val includedGson: Gson = GsonBuilder().also { BaseGsonConfig.configure(it) }.create()

private fun List<IncludedResource>.ofType(type: String) = filter { it.type == type }

fun List<IncludedResource>.getLocationData(): List<LocationData> =
    ofType("location").map { it.readAs(includedGson, LocationData::class.java) }

fun List<IncludedResource>.getLocationTypes(): List<LocationTypeData> =
    ofType("location_type").map { it.readAs(includedGson, LocationTypeData::class.java) }

fun List<IncludedResource>.getAffiliateData(): List<AffiliateData> =
    ofType("affiliate").map { it.readAs(includedGson, AffiliateData::class.java) }

object GetCurrentLoggedInUserMapper : Function<UserResponse, AllatroUser> {
    override fun apply(response: UserResponse) = AllatroUser(
        response.data.id, response.data.attributes?.email, response.data.attributes?.firstName, response.data.attributes?.lastName)
}

class CreateAppInstallMapper(private val userId: String) : Function<AppInstallResponse, AllatroAppInstall> {
    override fun apply(response: AppInstallResponse) =
        AllatroAppInstall(userId, response.data.id, response.data.attributes?.messagePlatformId)
}

class UpdateAppInstallMapper(private val current: AllatroAppInstall) : Function<AppInstallResponse, AllatroAppInstall> {
    override fun apply(response: AppInstallResponse) =
        current.copy(messagePlatformId = response.data.attributes?.messagePlatformId)
}

class GetAppInstallMapper(private val appInstall: AllatroAppInstall) : Function<AppInstallResponse, AllatroAppInstall> {
    override fun apply(response: AppInstallResponse) =
        appInstall.copy(messagePlatformId = response.data.attributes?.messagePlatformId)
}

class CreateKeyMapper(private val reservationId: String) : Function<KeyResponse, AllatroKeyCreationInfo> {
    override fun apply(response: KeyResponse) =
        AllatroKeyCreationInfo(reservationId, response.data.id, response.data.attributes.keyRetrievalUrl)
}

object GetFolioUrlMapper : Function<ReservationDetailsWithGenericInformation, MaybeSource<String>> {
    override fun apply(details: ReservationDetailsWithGenericInformation): MaybeSource<String> =
        details.data.attributes.folioUrl?.takeIf { it.isNotBlank() }?.let { Maybe.just(it) } ?: Maybe.empty()
}

/** The Digital Key Service; the keys of this build come from the base API. */
interface DksClient

class DksClientImpl(
    @Suppress("unused") private val service: DigitalKeyService,
    @Suppress("unused") private val credentialsProvider: AllatroSdkCredentialsProvider,
    @Suppress("unused") private val logger: Logger
) : DksClient

/** Asks the cloud to match the last name on an ID document with the reservation. */
interface KcsBaseLastNameMatchClient {
    fun matchLastName(reservationId: String, documentId: String): Single<NorrilinVerificationResponse>
}

class KcsBaseLastNameMatchClientImpl(
    private val service: Kcsbase,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsBaseLastNameMatchClient {
    override fun matchLastName(reservationId: String, documentId: String): Single<NorrilinVerificationResponse> =
        safeSingleFromRunnable(logger) {
            service.matchDocumentNameWithReservation(reservationId, NorrilinLastNameVerificationRequest().apply {
                documentInstanceId = documentId
            })
        }.handleOutdatedToken(logger, credentialsProvider)
}

/** Requests to the hotel's staff, made as tickets. */
interface KcsTicketClient {
    fun postEmailFolioRequest(appInstall: AllatroAppInstall, reservationId: String, email: String): Single<TicketDetailsResponse>
    fun postExpeditedCheckInRequest(appInstall: AllatroAppInstall, reservationId: String, notes: String, timeOfCheckIn: Long): Single<TicketDetailsResponse>
}

class KcsTicketClientImpl(
    private val baseApi: Kcsbase,
    private val ticketApi: Kcsticket,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsTicketClient {
    /** A ticket goes to the hotel of the reservation. */
    private fun affiliateId(reservationId: String) =
        baseApi.getUserReservation(reservationId, "affiliate").data.relationships.affiliate.data.id

    override fun postEmailFolioRequest(appInstall: AllatroAppInstall, reservationId: String, email: String) =
        safeSingleFromRunnable(logger) {
            ticketApi.emailFolio(EmailFolioTicketRequest(affiliateId(reservationId), reservationId, appInstall.appInstallId, email))
        }.handleOutdatedToken(logger, credentialsProvider)

    override fun postExpeditedCheckInRequest(appInstall: AllatroAppInstall, reservationId: String, notes: String, timeOfCheckIn: Long) =
        safeSingleFromRunnable(logger) {
            ticketApi.requestExpeditedCheckIn(
                ExpeditedCheckInTicketRequest(affiliateId(reservationId), reservationId, appInstall.appInstallId, notes, timeOfCheckIn))
        }.handleOutdatedToken(logger, credentialsProvider)
}

/** The hotel's messages to the guest, from the message service. */
interface KcsCacaoClient {
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable
}

class KcsCacaoClientImpl(
    private val cacaoApi: CacaoApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsCacaoClient {
    private fun <T> request(call: () -> T): Single<T> = credentialsProvider.getAuthTokenAsync(logger)
        .doOnSuccess { com.norrafen.cacao.infrastructure.ApiClient.accessToken = it }
        .flatMap { Single.fromCallable(call) }
        .handleOutdatedTokenOpenApi(logger, credentialsProvider)

    override fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>> =
        request { cacaoApi.getReservationMessages(reservationId) }.map { list ->
            list.data.map(::toUserMessage)
                .groupBy { message -> list.data.first { it.id == message.id }.threadId ?: message.id }
                .values.map { thread -> thread.sortedBy { it.created } }
                .map { thread -> UserMessagesGroup(thread.first(), thread.drop(1)) }
        }

    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable =
        request { cacaoApi.markMessageRead(reservationId, messageId, MarkReadMessageRequest(isRead)) }.ignoreElement()

    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable =
        request { cacaoApi.markMessageDismissed(reservationId, messageId, MarkDismissMessageRequest(isDismissed)) }.ignoreElement()

    private fun toUserMessage(m: com.norrafen.cacao.models.UserMessage): UserMessage {
        val payload = m.notificationPayload
        return when (m.messageType) {
            com.norrafen.cacao.models.UserMessage.MessageType.OFFER -> OfferMessage(
                m.id, m.message, m.reservationId, m.affiliateId, m.created.toInstant(), m.readFlag == true, m.dismissFlag == true,
                payload?.startTime?.toInstant(), payload?.endTime?.toInstant(), payload?.imgSource, payload?.link)
            com.norrafen.cacao.models.UserMessage.MessageType.SERVICE_MINUS_REQUEST -> ServiceRequestMessage(
                m.id, m.message, m.reservationId, m.affiliateId, m.created.toInstant(), m.readFlag == true, m.dismissFlag == true,
                payload?.serviceName, payload?.serviceRequestState?.value)
        }
    }
}

class FolioException(val errorCode: Int, override val message: String?) : Exception(message)

/** Reads a folio from the address the reservation gives for it. */
interface FolioDownloader {
    fun downloadFolio(url: String): Single<Folio>
}

class FolioDownloaderImpl(
    private val gson: Gson,
    private val okHttpClient: com.squareup.okhttp.OkHttpClient,
    private val logger: Logger
) : FolioDownloader {
    override fun downloadFolio(url: String): Single<Folio> = safeSingleFromRunnable(logger) {
        val response = okHttpClient.newCall(com.squareup.okhttp.Request.Builder().url(url).get().build()).execute()
        val body = response.body().string()
        if (!response.isSuccessful) throw FolioException(response.code(), body)
        gson.fromJson(body, Folio::class.java)
    }
}

/** Downloads the key material of a new key from the address the cloud gives for it. */
class KeyMaterialDownloader(private val logger: Logger, private val client: okhttp3.OkHttpClient = okhttp3.OkHttpClient()) {
    fun <T : Any> downloadKeyMaterial(url: String, type: Class<T>): Maybe<T> = Maybe.fromCallable<T> {
        client.newCall(okhttp3.Request.Builder().url(url).get().build()).execute().use { response ->
            when {
                response.code == 404 -> null
                !response.isSuccessful -> throw java.io.IOException("Key material download failed: ${response.code}")
                else -> includedGson.fromJson(response.body!!.string(), type)
            }
        }
    }.doOnError { logger.error("Key material download failed", it) }
}
