// Stand-in for the client infrastructure of the message service's API (not served by any
// registry): the shared OkHttp builder and bearer token, and the byte-array JSON adapter.
package com.norrafen.cacao.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import okhttp3.OkHttpClient
import java.util.Base64

open class ApiClient(val baseUrl: String) {
    val client: OkHttpClient by lazy { builder.build() }

    companion object {
        @JvmStatic
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        @JvmStatic
        var accessToken: String? = null
    }
}

open class ClientException(message: String? = null, val statusCode: Int = -1) : RuntimeException(message)

open class ServerException(message: String? = null, val statusCode: Int = -1) : RuntimeException(message)

/** Byte arrays as Base64 text. */
class ByteArrayAdapter {
    @ToJson
    fun toJson(data: ByteArray): String = Base64.getEncoder().encodeToString(data)

    @FromJson
    fun fromJson(data: String): ByteArray = Base64.getDecoder().decode(data)
}
