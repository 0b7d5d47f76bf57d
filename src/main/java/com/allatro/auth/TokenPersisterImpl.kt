/*
 * Keeps a single set of auth tokens in the app's default shared preferences. saveTokens writes the
 * auth token, its expiration and the refresh token in one edit. getTokens rebuilds AllatroTokens
 * from those three values, or completes empty. removeTokens clears all three in one edit.
 */
package com.allatro.auth

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import io.reactivex.Maybe

import org.threeten.bp.Instant

class TokenPersisterImpl(context: Context) : TokenPersister {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getTokens(): Maybe<AllatroTokens> {
        // Only the auth token key decides whether tokens exist, and the other two values are read
        // with empty-string defaults.
        return if (sharedPreferences.contains(PREF_AUTH_TOKEN)) {
            val authToken = sharedPreferences.getString(PREF_AUTH_TOKEN, "")!!
            // The expiration is stored as ISO-8601 text by Instant.toString in saveTokens, which
            // Instant.parse reads back.
            val authTokenExpiration = Instant.parse(sharedPreferences.getString(PREF_AUTH_TOKEN_EXPIRATION, "")!!)
            val refreshToken = sharedPreferences.getString(PREF_REFRESH_TOKEN, "")!!
            Maybe.just(AllatroTokens(AllatroAuthTokenWithExpiration(authToken, authTokenExpiration), refreshToken))
        } else {
            Maybe.empty<AllatroTokens>()
        }
    }

    override fun saveTokens(tokens: AllatroTokens) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getTokens sees the new values.
        sharedPreferences.edit()
            .putString(PREF_AUTH_TOKEN, tokens.authToken.token)
            .putString(PREF_AUTH_TOKEN_EXPIRATION, tokens.authToken.expiration.toString())
            .putString(PREF_REFRESH_TOKEN, tokens.refreshToken)
            .apply()
    }

    override fun removeTokens() {
        sharedPreferences.edit()
            .remove(PREF_AUTH_TOKEN)
            .remove(PREF_AUTH_TOKEN_EXPIRATION)
            .remove(PREF_REFRESH_TOKEN)
            .apply()
    }

    companion object {
        private const val PREF_AUTH_TOKEN = "auth_token"
        private const val PREF_AUTH_TOKEN_EXPIRATION = "auth_token_expiration"
        private const val PREF_REFRESH_TOKEN = "refresh_token"
    }
}
