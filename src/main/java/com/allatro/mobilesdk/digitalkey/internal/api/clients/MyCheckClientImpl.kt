/*
 * Fetches a refresh token from the gateway API after setting a freshly obtained auth token on the
 * shared ApiClient.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.norrafen.mycheck.apis.MyCheckGatewayApi
import com.norrafen.mycheck.infrastructure.ApiClient
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import io.reactivex.Single

internal class MyCheckClientImpl(
    private val myCheckGatewayApi: MyCheckGatewayApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : MyCheckClient {

    /**
     * The order of steps matters: the token is written to the static ApiClient.accessToken before
     * the request callable runs, so the request uses it. Any exception the request throws becomes
     * an error, which then reaches handleOutdatedTokenOpenApi.
     */
    private fun <T> createRequest(apiRequest: () -> T): Single<T> = credentialsProvider.getAuthTokenAsync(logger)
            .doOnSuccess { ApiClient.accessToken = it }
            .flatMap { Single.fromCallable { apiRequest() } }
            .onErrorResumeNext { error: Throwable ->
                Single.error<T>(error)
            }
            .handleOutdatedTokenOpenApi(logger, credentialsProvider)

    /**
     * Reduces the gateway response to its refreshToken field.
     */
    override fun getRefreshToken(): Single<String> = createRequest { myCheckGatewayApi.refreshToken() }
            .map { it.refreshToken }
}
