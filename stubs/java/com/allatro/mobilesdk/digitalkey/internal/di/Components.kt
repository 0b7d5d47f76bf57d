// Stand-in for the mobile-key SDK's dependency graph (not served by any registry): the Dagger
// component that DaggerAllatroSdkBuilderComponent is generated from, the per-SDK subcomponent,
// and the small pieces the builder module names.
package com.allatro.mobilesdk.digitalkey.internal.di

import android.content.Context
import android.content.SharedPreferences
import com.allatro.android.archivarius.ArchivariusAnalytics
import com.allatro.android.archivarius.ArchivariusStrategy
import com.allatro.android.logger.LogWriter
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithRxImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.restapi.v1.GsonConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.norrafen.mix.apis.KcsMixApi
import com.norrafen.mix.models.LogUrlGenerationRequestBody
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.util.concurrent.Future
import javax.inject.Singleton

@Singleton
@Component(modules = [AllatroSdkBuilderModule::class])
interface AllatroSdkBuilderComponent {
    fun sdkBuilder(): AllatroMobileSdkWithRx.Companion.SdkBuilder
}

/** One SDK instance: the key creators it is built with and the state it keeps. */
@Subcomponent(modules = [AllatroSdkModule::class])
interface AllatroSdkComponent {
    fun sdk(): AllatroMobileSdkWithRx

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun keyCreatorFabrics(keyCreatorFabrics: List<@JvmSuppressWildcards KeyCreatorFactory>): Builder
        fun build(): AllatroSdkComponent
    }
}

@Module
class AllatroSdkModule {
    @Provides
    fun provideKeystore(preferences: SharedPreferences) = Keystore(preferences)

    @Provides
    fun provideSdk(
        context: Context,
        kcsBaseClient: KcsBaseClient,
        kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
        dksClient: DksClient,
        kcsTicketClient: KcsTicketClient,
        kcsCacaoClient: KcsCacaoClient,
        myCheckClient: MyCheckClient,
        keystore: Keystore,
        appInstallPersister: AppInstallPersister,
        mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
        norrilinMatchPersister: NorrilinMatchPersister,
        folioDownloader: FolioDownloader,
        environment: ApiEnvironment,
        keyCreatorFabrics: List<@JvmSuppressWildcards KeyCreatorFactory>,
        logger: Logger
    ): AllatroMobileSdkWithRx = AllatroMobileSdkWithRxImpl(
        context, kcsBaseClient, kcsBaseLastNameMatchClient, dksClient, kcsTicketClient, kcsCacaoClient, myCheckClient,
        ReservationManager(kcsBaseClient), KeyManager(kcsBaseClient, appInstallPersister, keystore), keystore,
        appInstallPersister, mobileCheckInCheckOutStatePersister, norrilinMatchPersister, folioDownloader, environment,
        keyCreatorFabrics, logger
    )
}

/** JSON:API attributes are snake_case; instants are ISO-8601, local times HH:mm[:ss]. */
object BaseGsonConfig : GsonConfig {
    override fun configure(builder: GsonBuilder) {
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Instant::class.java, JsonDeserializer { json, _, _ -> Instant.parse(json.asString) })
            .registerTypeAdapter(Instant::class.java, JsonSerializer<Instant> { src, _, _ -> JsonPrimitive(src.toString()) })
            .registerTypeAdapter(LocalTime::class.java, JsonDeserializer { json, _, _ -> LocalTime.parse(json.asString) })
            .registerTypeAdapter(LocalDate::class.java, LocalDateTypeAdapter)
    }
}

/** Tickets carry times as epoch milliseconds, as sent. */
object KcsTicketGsonConfig : GsonConfig {
    override fun configure(builder: GsonBuilder) {
        builder.serializeNulls()
    }
}

/** LocalDate as ISO yyyy-MM-dd. */
object LocalDateTypeAdapter : TypeAdapter<LocalDate>() {
    override fun write(out: JsonWriter, value: LocalDate?) {
        if (value == null) out.nullValue() else out.value(value.toString())
    }

    override fun read(input: JsonReader): LocalDate? =
        if (input.peek() == JsonToken.NULL) { input.nextNull(); null } else LocalDate.parse(input.nextString())
}

/** Counts the log lines by level; nothing else is measured. */
class ArchivariusAnalyticsImplementation : ArchivariusAnalytics.Implementation {
    private val counts = HashMap<String, Int>()
    override fun onLine(level: String) {
        synchronized(counts) { counts[level] = (counts[level] ?: 0) + 1 }
    }
}

/** Uploads log lines to the log service of the cloud: it gives an upload address, the lines go there. */
class ArchivariusStrategyImplementation(
    @Suppress("unused") private val builder: AllatroSdkBuilderModule,
    @Suppress("unused") private val context: Context,
    private val environment: ApiEnvironment,
    private val credentialsProvider: AllatroSdkCredentialsProvider
) : ArchivariusStrategy.Strategy {
    override fun upload(lines: List<String>) {
        val target = KcsMixApi(environment.baseApi.trimEnd('/') + "/mix")
            .generateUploadUrl(LogUrlGenerationRequestBody("sdk-${System.currentTimeMillis()}.log"))
        OkHttpClient().newCall(Request.Builder().url(target.url)
            .put(lines.joinToString("\n").toRequestBody("text/plain".toMediaType())).build()).execute().close()
    }
}

class LogWriterNoOp : LogWriter {
    override fun write(level: String, message: String, context: Map<String, String>, t: Throwable?) {}
    override fun flush(): Future<Any>? = null
}
