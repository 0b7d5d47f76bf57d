// Stand-in for the mobile-key SDK's REST client factory (not served by any registry): Retrofit 1
// over OkHttp 2 at a base URL and path, with the SDK's Gson and a request interceptor.
package com.allatro.restapi.v1

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.squareup.okhttp.OkHttpClient
import retrofit.RequestInterceptor
import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.converter.GsonConverter
import java.util.concurrent.TimeUnit

/** A change to the Gson that a client reads and writes with. */
fun interface GsonConfig {
    fun configure(builder: GsonBuilder)
}

class AllatroClient private constructor(
    private val endpoint: String,
    val gson: Gson,
    private val requestInterceptor: RequestInterceptor?,
    private val debug: Boolean
) {
    fun createRestAdapter(): RestAdapter.Builder = RestAdapter.Builder()
        .setEndpoint(endpoint)
        .setClient(OkClient(OkHttpClient().apply {
            setConnectTimeout(20, TimeUnit.SECONDS)
            setReadTimeout(30, TimeUnit.SECONDS)
            setWriteTimeout(30, TimeUnit.SECONDS)
        }))
        .setConverter(GsonConverter(gson))
        .setLogLevel(if (debug) RestAdapter.LogLevel.FULL else RestAdapter.LogLevel.NONE)
        .apply { requestInterceptor?.let { setRequestInterceptor(it) } }

    class Builder(@Suppress("unused") private val context: Context) {
        private var debug = false
        private var endpoint = ""
        private val gsonConfigs = ArrayList<GsonConfig>()
        private var requestInterceptor: RequestInterceptor? = null

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun defaultBaseUrl(base: String, path: String) = apply { endpoint = base.trimEnd('/') + path }

        /** Configurations apply in the order given. */
        fun gson(config: GsonConfig) = apply { gsonConfigs.add(config) }

        fun requestInterceptor(interceptor: RequestInterceptor) = apply { requestInterceptor = interceptor }

        /** Each build makes its own client; none is shared. */
        fun doNotEnforceSingleton() = this

        fun build() = AllatroClient(endpoint, GsonBuilder().also { b -> gsonConfigs.forEach { it.configure(b) } }.create(),
            requestInterceptor, debug)
    }
}
