// Stand-in for the client infrastructure that the log service's generated API (KcsMixApi) is
// built on (not served by any registry): request description, responses by status class, and
// the base client with its shared OkHttp builder.
package com.norrafen.mix.infrastructure

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Only the Kotlin reflection adapter is registered here, whereas the generator's Serializer also
 * adds adapters for date-time types and byte arrays on a shared moshiBuilder.
 */
object Serializer {
    @JvmStatic
    val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
}

enum class RequestMethod { GET, DELETE, HEAD, OPTIONS, PATCH, POST, PUT }

data class RequestConfig(
    val method: RequestMethod,
    val path: String,
    val headers: MutableMap<String, String> = mutableMapOf(),
    val query: MutableMap<String, List<String>> = mutableMapOf()
)

enum class ResponseType { Success, Informational, Redirection, ClientError, ServerError }

abstract class ApiInfrastructureResponse<T>(val responseType: ResponseType) {
    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}

class Success<T>(val data: T, override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Success)

class Informational<T>(val statusText: String, override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Informational)

class Redirection<T>(override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Redirection)

class ClientError<T>(val message: String? = null, val body: Any? = null, override val statusCode: Int = -1,
                     override val headers: Map<String, List<String>> = mapOf()) : ApiInfrastructureResponse<T>(ResponseType.ClientError)

class ServerError<T>(val message: String? = null, val body: Any? = null, override val statusCode: Int,
                     override val headers: Map<String, List<String>>) : ApiInfrastructureResponse<T>(ResponseType.ServerError)

open class ClientException(message: String? = null, val statusCode: Int = -1, val response: ApiInfrastructureResponse<*>? = null) :
    RuntimeException(message)

open class ServerException(message: String? = null, val statusCode: Int = -1, val response: ApiInfrastructureResponse<*>? = null) :
    RuntimeException(message)

/**
 * Only these two status checks are defined here, while the generator's response extensions also
 * give isRedirect and isServerError.
 */
val Response.isInformational: Boolean get() = code in 100..199
val Response.isClientError: Boolean get() = code in 400..499

open class ApiClient(val baseUrl: String) {
    val client: OkHttpClient by lazy { builder.build() }

    protected fun updateAuthParams(requestConfig: RequestConfig) {
        accessToken?.let { requestConfig.headers["Authorization"] = "Bearer $it" }
    }

    protected fun guessContentTypeFromFile(file: java.io.File): String =
        java.net.URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    protected fun parameterToString(value: Any?): String = when (value) {
        null -> ""
        is Array<*> -> value.joinToString(",")
        is Iterable<*> -> value.joinToString(",")
        else -> value.toString()
    }

    companion object {
        @JvmStatic
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        @JvmStatic
        var accessToken: String? = null
    }
}
