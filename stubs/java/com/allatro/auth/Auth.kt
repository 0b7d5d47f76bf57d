// Stand-in for the mobile-key SDK's sign-in library (not served by any registry): OAuth 2
// authorization-code sign-in against the cloud's account server, with the tokens kept by
// TokenPersister.
package com.allatro.auth

import android.content.Context
import android.net.Uri
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.threeten.bp.Instant

interface TokenPersister {
    fun getTokens(): Maybe<AllatroTokens>
    fun saveTokens(tokens: AllatroTokens)
    fun removeTokens()
}

data class AllatroAuthTokenWithExpiration(val token: String, val expiration: Instant)

data class AllatroTokens(val authToken: AllatroAuthTokenWithExpiration, val refreshToken: String)

class AllatroAuthConfiguration(
    val oAuthClientId: String,
    val oAuthClientSecret: String,
    val oAuthRedirectUrl: String,
    val apiEnvironment: ApiEnvironment
)

/** Raised when the cloud refuses the tokens; the user has been signed out. */
class NotAuthorizedException(message: String) : Exception(message)

open class AllatroBaseCredentialsProvider(
    val authConfig: AllatroAuthConfiguration,
    private val tokenPersister: TokenPersister,
    private val onLogout: () -> Unit,
    private val httpClient: OkHttpClient = OkHttpClient()
) : AllatroSdkCredentialsProvider {

    fun isSignedIn(): Boolean = tokenPersister.getTokens().blockingGet() != null

    /** The account server's page where the guest signs in, or creates an account. */
    fun authorizationUrl(registration: Boolean): String =
        Uri.parse(authConfig.apiEnvironment.accountBaseApi).buildUpon()
            .appendEncodedPath(if (registration) "oauth/register" else "oauth/authorize")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", authConfig.oAuthClientId)
            .appendQueryParameter("redirect_uri", authConfig.oAuthRedirectUrl)
            .build().toString()

    fun isRedirect(url: String): Boolean = url.startsWith(authConfig.oAuthRedirectUrl)

    /** Exchanges the code of the sign-in redirect for tokens and keeps them. */
    fun completeSignIn(redirectUrl: String): Completable = Completable.fromAction {
        val code = Uri.parse(redirectUrl).getQueryParameter("code")
            ?: throw NotAuthorizedException(Uri.parse(redirectUrl).getQueryParameter("error") ?: "No authorization code")
        requestTokens(FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("redirect_uri", authConfig.oAuthRedirectUrl))
    }

    override fun getApiToken(): String = tokenPersister.getTokens().blockingGet()?.authToken?.token ?: ""

    override fun getAuthTokenAsync(logger: Logger): Single<String> =
        tokenPersister.getTokens()
            .switchIfEmpty(Single.error(NotAuthorizedException("Not signed in")))
            .flatMap { tokens ->
                if (tokens.authToken.expiration.isAfter(Instant.now())) Single.just(tokens.authToken.token)
                else refreshAuthToken(logger)
            }

    override fun refreshAuthToken(logger: Logger): Single<String> = Single.fromCallable {
        val tokens = tokenPersister.getTokens().blockingGet() ?: throw NotAuthorizedException("Not signed in")
        try {
            requestTokens(FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", tokens.refreshToken))
        } catch (e: NotAuthorizedException) {
            logger.error("Refresh token refused, signing out", e)
            onLogout()
            throw e
        }
    }

    fun wipe() = tokenPersister.removeTokens()

    private fun requestTokens(form: FormBody.Builder): String {
        val request = Request.Builder()
            .url(Uri.parse(authConfig.apiEnvironment.accountBaseApi).buildUpon().appendEncodedPath("oauth/token").build().toString())
            .post(form.add("client_id", authConfig.oAuthClientId).add("client_secret", authConfig.oAuthClientSecret).build())
            .build()
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.code == 400 || response.code == 401) throw NotAuthorizedException(body)
            if (!response.isSuccessful) throw java.io.IOException("Token request failed: ${response.code}")
            val json = JSONObject(body)
            val accessToken = json.getString("access_token")
            tokenPersister.saveTokens(AllatroTokens(
                AllatroAuthTokenWithExpiration(accessToken, Instant.now().plusSeconds(json.optLong("expires_in", 3600))),
                json.getString("refresh_token")))
            return accessToken
        }
    }
}

object CredentialsProviderFactory {
    @JvmStatic
    fun createProvider(
        context: Context,
        onLogout: () -> Unit,
        configuration: AllatroAuthConfiguration,
        debug: Boolean,
        logger: Logger
    ): AllatroSdkCredentialsProvider {
        if (debug) logger.debug("Credentials provider for ${configuration.apiEnvironment.accountBaseApi}")
        return AllatroBaseCredentialsProvider(configuration, TokenPersisterImpl(context.applicationContext), onLogout)
    }
}
