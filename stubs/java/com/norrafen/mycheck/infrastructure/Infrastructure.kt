// Stand-in for the client infrastructure of the payment gateway's API (not served by any
// registry): the shared OkHttp builder and bearer token.
package com.norrafen.mycheck.infrastructure

import okhttp3.OkHttpClient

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
