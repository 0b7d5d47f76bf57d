/*
 * Wires the SDK's long-lived objects into a Dagger graph: network clients for several backend
 * services, logging, JSON handling and state persistence, all as singletons. The constructor's
 * context, credentials provider, environment, application id, flags and optional user logger feed
 * every provider below. Logging flows from the application Context through Archivarius to a
 * LogWriter and a Logger, and that Logger is handed to every client. The qualified AllatroClient
 * variants share one base builder and differ only in service path and Gson setup; each adds a
 * bearer token to every request. One Gson instance with polymorphic state adapters backs the
 * preference converters and persisters, and the declared subcomponent's builder is passed to
 * SdkBuilderImpl.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import android.content.Context
import android.content.SharedPreferences

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norrafen.cacao.apis.CacaoApi
import com.norrafen.mix.infrastructure.ApiClient
import com.norrafen.mycheck.apis.MyCheckGatewayApi
import com.allatro.android.archivarius.Archivarius
import com.allatro.android.archivarius.ArchivariusAnalytics
import com.allatro.android.archivarius.ArchivariusStrategy
import com.allatro.android.logger.ArchivariusLogWriter
import com.allatro.android.logger.BaseLogger
import com.allatro.android.logger.LogWriter
import com.allatro.android.logger.Logger
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.dks.DigitalKeyService
import com.allatro.api.v1.json.JsonApiGsonConverter
import com.allatro.api.v1.ticket.Kcsticket
import com.allatro.api.v1.ticket.KcsticketApiJson
import com.allatro.logging.internal.BaseLoggerWrapper
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.internal.RuntimeTypeAdapterFactory
import com.allatro.mobilesdk.digitalkey.internal.SdkBuilderImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClientImpl
import com.allatro.mobilesdk.digitalkey.internal.di.annotation.DigitalKey
import com.allatro.mobilesdk.digitalkey.internal.di.annotation.KcsBase
import com.allatro.mobilesdk.digitalkey.internal.di.annotation.KcsTicket
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.restapi.v1.AllatroClient

import com.norrafen.cacao.infrastructure.ApiClient as CacaoApiClient
import com.norrafen.mycheck.infrastructure.ApiClient as MyCheckApiClient

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.logging.HttpLoggingInterceptor

import org.threeten.bp.LocalDate

import retrofit.RequestInterceptor

/**
 * debugModeIsEnabled decides whether the HTTP logging interceptor is attached and at what level,
 * uploadLogsToNorrafen picks the LogWriter, and a null userLogger selects the plain BaseLogger.
 */
@Module(subcomponents = [AllatroSdkComponent::class])
class AllatroSdkBuilderModule internal constructor(
    private val context: Context,
    private val tokenProvider: AllatroSdkCredentialsProvider,
    private val environment: ApiEnvironment,
    private val applicationId: String,
    private val debugModeIsEnabled: Boolean = false,
    private val uploadLogsToNorrafen: Boolean = true,
    private val userLogger: Logger?,
) {
    /**
     * Binds Context to the application context, so singletons that keep it never hold a
     * shorter-lived Context such as the one the caller passed in.
     */
    @Provides
    @Singleton
    fun provideApplicationContext(): Context = context.applicationContext

    /**
     * Builds the log-upload backend. Dagger still builds this when uploads are off, because
     * provideLogWriter always takes it as a parameter.
     */
    @Provides
    @Singleton
    fun provideArchivarius(
        context: Context,
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        httpLoggingInterceptor: HttpLoggingInterceptor,
    ): Archivarius {

        // The builder is reached through the ApiClient class, so the changes below are made to
        // that builder and not to a fresh local copy.
        val archivariusBuilder = ApiClient.builder
        // Drop the client's own logging interceptor; ours is added only in debug mode
        archivariusBuilder.interceptors().removeAll { it is HttpLoggingInterceptor }
        if (debugModeIsEnabled) archivariusBuilder.addInterceptor(httpLoggingInterceptor)
        // Read and write time out after 30 s and connect after 20 s. The Cacao and MyCheck
        // builders use the same values.
        archivariusBuilder.readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
        // Both global hooks are set before the Archivarius is built. The strategy receives this
        // module as its builder, along with the Context, environment and credentials.
        ArchivariusAnalytics.init(ArchivariusAnalyticsImplementation())
        ArchivariusStrategy.init(
            ArchivariusStrategyImplementation(
                builder = this,
                context = context,
                environment = environment,
                credentialsProvider = credentialsProvider
            )
        )

        return Archivarius.Builder(context).build()
    }

    /**
     * Only the flag decides the writer: true sends log lines to the Archivarius instance, and any
     * other value discards them.
     */
    @Provides
    @Singleton
    fun provideLogWriter(archivarius: Archivarius): LogWriter = when (uploadLogsToNorrafen) {
        true -> ArchivariusLogWriter(archivarius)
        else -> LogWriterNoOp()
    }

    /**
     * Both branches tag output with applicationId and write through the same LogWriter. When the
     * host app gave a logger, it is wrapped rather than replaced.
     */
    @Provides
    @Singleton
    fun provideLogger(
        logWriter: LogWriter,
    ): Logger =
        when (userLogger) {
            null -> BaseLogger(applicationId, logWriter)
            else -> BaseLoggerWrapper(userLogger, applicationId, logWriter)
        }


    @Provides
    @Singleton
    fun provideTokenProvider(): AllatroSdkCredentialsProvider = tokenProvider

    /**
     * Each call to createRestAdapter gives a new adapter, so replacing its converter with the JSON
     * API converter, built from the client's own Gson, affects only this Kcsbase service.
     */
    @Provides
    @Singleton
    fun provideBaseClient(
        credentialsProvider: AllatroSdkCredentialsProvider,
        @KcsBase allatroClient: AllatroClient,
        logger: Logger,
    ): KcsBaseClient {
        val restAdapter = allatroClient.createRestAdapter()
        val gson = allatroClient.gson

        val service = restAdapter.setConverter(
            JsonApiGsonConverter(gson)
        ).build().create(Kcsbase::class.java)

        return KcsBaseClientImpl(
            service,
            credentialsProvider,
            logger
        )
    }

    /**
     * Same service interface and base client as provideBaseClient. The only difference is that the
     * converter is given an explicit UTF-8 charset and the plain application/json media type.
     */
    @Provides
    @Singleton
    fun provideBaseLastNameMatchClient(
        credentialsProvider: AllatroSdkCredentialsProvider,
        @KcsBase allatroClient: AllatroClient,
        logger: Logger
    ): KcsBaseLastNameMatchClient {
        val restAdapter = allatroClient.createRestAdapter()
        val gson = allatroClient.gson

        val service = restAdapter.setConverter(
            JsonApiGsonConverter(
                gson, "UTF-8", MEDIA_TYPE_APP_JSON
            )
        ).build().create(Kcsbase::class.java)

        return KcsBaseLastNameMatchClientImpl(
            service,
            credentialsProvider,
            logger
        )
    }

    /**
     * Uses the DigitalKey-qualified client, so requests go to the DKS service path, with the JSON
     * API converter on top of that client's Gson.
     */
    @Provides
    @Singleton
    fun provideDigitalKeyClient(
        credentialsProvider: AllatroSdkCredentialsProvider,
        @DigitalKey allatroClient: AllatroClient,
        logger: Logger,
    ): DksClient {
        val restAdapter = allatroClient.createRestAdapter()
        val gson = allatroClient.gson

        val service = restAdapter.setConverter(JsonApiGsonConverter(gson)).build()
            .create(DigitalKeyService::class.java)

        return DksClientImpl(service, credentialsProvider, logger)
    }

    /**
     * Needs two services: a Kcsbase API on the base path with the JSON API converter, and a
     * Kcsticket API whose adapter is built without a converter override.
     */
    @Provides
    @Singleton
    fun provideKcsTicketClient(
        @KcsBase allatroBaseClient: AllatroClient,
        @KcsTicket allatroTicketClient: AllatroClient,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger,
    ): KcsTicketClient {
        val baseAdapter = allatroBaseClient.createRestAdapter()
        val baseGson = allatroBaseClient.gson
        val allatroBaseApi = baseAdapter.setConverter(JsonApiGsonConverter(baseGson)).build()
            .create(Kcsbase::class.java)

        val ticketAdapter = allatroTicketClient.createRestAdapter()
        // No setConverter here, so the ticket service keeps whatever its AllatroClient builder
        // configured, including the ticket-specific Gson settings.
        val allatroTicketApi = ticketAdapter.build().create(Kcsticket::class.java)

        return KcsTicketClientImpl(allatroBaseApi, allatroTicketApi, credentialsProvider, logger)
    }

    /**
     * Same interceptor and timeout setup as the Archivarius builder. The Cacao endpoint is the
     * environment's base API URI with no extra path.
     */
    @Provides
    @Singleton
    fun provideKcsCacaoClient(
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger,
        httpLoggingInterceptor: HttpLoggingInterceptor,
    ): KcsCacaoClient {
        val cacaoBuilder = CacaoApiClient.builder
        // Removing every HttpLoggingInterceptor before the conditional add leaves the list with at
        // most the injected one.
        cacaoBuilder.interceptors().removeAll { it is HttpLoggingInterceptor }
        if (debugModeIsEnabled) cacaoBuilder.addInterceptor(httpLoggingInterceptor)
        cacaoBuilder.readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
        val cacaoEndpoint = CacaoApi(environment.baseApiUri.toString())

        return KcsCacaoClientImpl(cacaoEndpoint, credentialsProvider, logger)
    }

    /**
     * BODY logs full request and response payloads in debug mode, and the Authorization header is
     * redacted so the bearer token never appears in logs.
     */
    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level =
                if (debugModeIsEnabled) HttpLoggingInterceptor.Level.BODY
                else HttpLoggingInterceptor.Level.BASIC
            redactHeader("Authorization")
        }
    }

    /**
     * Configures the MyCheck HTTP builder like the Cacao one, then points the gateway at a
     * sub-path of the base API URI.
     */
    @Provides
    @Singleton
    fun provideMyCheckClient(
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger,
        httpLoggingInterceptor: HttpLoggingInterceptor,
    ): MyCheckClient {
        val myCheckBuilder = MyCheckApiClient.builder
        myCheckBuilder.interceptors().removeAll { it is HttpLoggingInterceptor }
        if (debugModeIsEnabled) myCheckBuilder.addInterceptor(httpLoggingInterceptor)

        myCheckBuilder.readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(20000, TimeUnit.MILLISECONDS)

        // appendPath adds segments to the existing path, so a base URI whose path is /x becomes
        // /x/mycheck/api.
        val basePath = environment.baseApiUri
            .buildUpon()
            .appendPath("mycheck")
            .appendPath("api")
            .build()
            .toString()

        val myCheckEndpoint = MyCheckGatewayApi(basePath)

        return MyCheckClientImpl(
            myCheckEndpoint,
            credentialsProvider,
            logger
        )
    }

    @Provides
    @Singleton
    fun provideEnvironment(): ApiEnvironment = environment

    /**
     * Base-service client rooted at KCS_BASE_PATH, used by the base, last-name-match and ticket
     * clients.
     */
    @KcsBase
    @Provides
    @Singleton
    fun provideKcsBaseAllatroClient(context: Context): AllatroClient {
        return provideBaseAllatroClientBuilder(context, KCS_BASE_PATH).build()
    }

    @DigitalKey
    @Provides
    @Singleton
    fun provideDigitalKeyAllatroClient(context: Context): AllatroClient {
        return provideBaseAllatroClientBuilder(context, DIGITAL_KEY_SERVICE_PATH).build()
    }

    /**
     * Starts from the shared builder, which already applies BaseGsonConfig, then passes the ticket
     * API's Gson config and then KcsTicketGsonConfig, in that order.
     */
    @KcsTicket
    @Provides
    @Singleton
    fun provideKcsTicketAllatroClient(context: Context): AllatroClient {
        return provideBaseAllatroClientBuilder(context, KCS_TICKET_PATH)
            .gson(KcsticketApiJson.gsonConfig())
            .gson(KcsTicketGsonConfig)
            .build()
    }

    /**
     * Shared setup for every qualified AllatroClient: the debug flag, the environment's base API
     * plus the given service path, and the base Gson config.
     */
    private fun provideBaseAllatroClientBuilder(context: Context, defaultApi: String): AllatroClient.Builder {
        return AllatroClient.Builder(context)
            .debug(debugModeIsEnabled)
            .defaultBaseUrl(environment.baseApi, defaultApi)
            .gson(BaseGsonConfig)
            .requestInterceptor(object : RequestInterceptor {
                // The token is read from the provider on each request rather than captured once,
                // so a token the provider later returns is used without rebuilding the client.
                override fun intercept(request: RequestInterceptor.RequestFacade) {
                    request.addHeader("Authorization", "Bearer:${tokenProvider.getApiToken()}")
                }
            })
            .doNotEnforceSingleton()
    }

    /**
     * A private preferences file named from the package, so com.example.app reads and writes
     * com.example.app_preferences. Both the Rx wrapper and the app-install persister use this same
     * instance.
     */
    @Provides
    @Singleton
    fun provideSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideRxSharedPreferences(sharedPreferences: SharedPreferences): RxSharedPreferences {
        return RxSharedPreferences.create(sharedPreferences)
    }

    /**
     * Uses the module's single Gson, so stored PersistedState values go through the polymorphic
     * adapter registered in provideGson.
     */
    @Provides
    @Singleton
    fun providePersistedStateConverter(gson: Gson): GsonPreferenceConverter<PersistedState> {
        return GsonPreferenceConverter(
            gson, PersistedState::class.java
        )
    }

    /**
     * One Gson is shared by the persisters, the preference converters and the folio downloader, so
     * the adapters registered here apply to all of them.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, LocalDateTypeAdapter)
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(PersistedState::class.java, "state")
                    .registerSubtype(PersistedState.NotStarted::class.java, "NotStarted")
                    .registerSubtype(PersistedState.Started::class.java, "Started")
                    .registerSubtype(PersistedState.Completed::class.java, "Completed")
                    .registerSubtype(PersistedState.Error::class.java, "Error")
            )
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(NorrilinPersistedState::class.java, "state")
                    .registerSubtype(NorrilinPersistedState.NotStarted::class.java, "NotStarted")
                    .registerSubtype(NorrilinPersistedState.Started::class.java, "Started")
                    .registerSubtype(NorrilinPersistedState.Completed::class.java, "Completed")
                    .registerSubtype(NorrilinPersistedState.Error::class.java, "Error")
            )
            .create()
    }

    /**
     * Same shared Gson as the PersistedState converter, so the NorrilinPersistedState adapter
     * registered above handles these values.
     */
    @Provides
    @Singleton
    fun provideNorrilinPersistedStateConverter(gson: Gson): GsonPreferenceConverter<NorrilinPersistedState> {
        return GsonPreferenceConverter(gson, NorrilinPersistedState::class.java)
    }

    /**
     * A default-configured client from the older com.squareup.okhttp package, separate from the
     * okhttp3 builders above. In this module only the folio downloader uses it.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): com.squareup.okhttp.OkHttpClient {
        return com.squareup.okhttp.OkHttpClient()
    }

    /**
     * Persists app-install data in the same SharedPreferences file as the Rx-backed persisters,
     * serialized with the shared Gson.
     */
    @Provides
    @Singleton
    fun provideAppInstallPersistence(
        prefs: SharedPreferences,
        gson: Gson,
    ): AppInstallPersister {
        return AppInstallPersisterImpl(prefs, gson)
    }

    /**
     * Hands the subcomponent builder declared on this module to SdkBuilderImpl, together with the
     * base client, the install persister and the logger.
     */
    @Provides
    @Singleton
    fun provideRxSdkBuilder(
        sdkComponentBuilder: AllatroSdkComponent.Builder,
        kcsBaseClient: KcsBaseClient,
        appInstallPersister: AppInstallPersister,
        logger: Logger,
    ): AllatroMobileSdkWithRx.Companion.SdkBuilder {
        return SdkBuilderImpl(
            sdkComponentBuilder = sdkComponentBuilder,
            appInstallPersister = appInstallPersister,
            kcsBaseClient = kcsBaseClient,
            logger = logger
        )
    }

    /**
     * Downloads folios with the shared Gson, the default OkHttp client and the logger.
     */
    @Provides
    @Singleton
    fun provideFolioDownloader(
        gson: Gson,
        okHttpClient: com.squareup.okhttp.OkHttpClient,
        logger: Logger,
    ): FolioDownloader = FolioDownloaderImpl(gson, okHttpClient, logger)

    /**
     * Stores mobile check-in and check-out state through RxSharedPreferences, using the converter
     * for the PersistedState hierarchy.
     */
    @Provides
    @Singleton
    fun provideMobileCheckInCheckOutPersister(
        rxSharedPreferences: RxSharedPreferences,
        converter: GsonPreferenceConverter<PersistedState>,
    ): MobileCheckInCheckOutStatePersister {
        return MobileCheckInCheckOutStatePersisterImpl(
            rxSharedPreferences = rxSharedPreferences,
            converter = converter
        )
    }

    /**
     * Same pattern as the check-in persister, but for the NorrilinPersistedState hierarchy and its
     * own converter.
     */
    @Provides
    @Singleton
    fun provideNorrilinMatchPersister(
        rxSharedPreferences: RxSharedPreferences,
        converter: GsonPreferenceConverter<NorrilinPersistedState>,
    ): NorrilinMatchPersister {
        return NorrilinMatchPersisterImpl(
            rxSharedPreferences = rxSharedPreferences, converter = converter
        )
    }

    /**
     * Service paths are appended to environment.baseApi by provideBaseAllatroClientBuilder, and
     * the media type is used only by the last-name-match converter.
     */
    companion object {
        private const val KCS_BASE_PATH = "/v1"
        private const val DIGITAL_KEY_SERVICE_PATH = "/dks/api/v1"
        private const val KCS_TICKET_PATH = "/ticket"

        private const val MEDIA_TYPE_APP_JSON = "application/json"
    }
}
