/*
 * Holds the settings the mobile-key SDK needs, and stores and loads them through
 * KeyValuePersister, one string key per field. Loading is wrapped in a Single so it runs when
 * subscribed, on whichever scheduler the caller picks.
 */
package com.tornelia.icedroidplus.core.mobilekey

import io.reactivex.Single

/**
 * What the mobile-key SDK needs from the property settings: the OAuth client and the KCS
 * addresses.
 */
data class AllatroSdkParams(
    val oAuthClientId: String,
    val oAuthClientSecret: String,
    val oAuthRedirectUrl: String,
    val kcsBaseUrl: String,
    val kcsAccountBaseUrl: String
) {
    /** True when any of the parameters is set, so the property offers the mobile key. */
    fun isNotEmpty() = listOf(oAuthClientId, oAuthClientSecret, oAuthRedirectUrl, kcsBaseUrl, kcsAccountBaseUrl).any { it.isNotEmpty() }
}

interface AllatroSdkParamsPersister {
    fun getAllatroSdkParams(): Single<AllatroSdkParams>
    fun saveAllatroSdkParams(params: AllatroSdkParams)
}

class AllatroSdkParamsPersisterImpl(private val keyValuePersister: KeyValuePersister) : AllatroSdkParamsPersister {
    /**
     * Reads when subscribed, not when called; keys never saved come back as "".
     */
    override fun getAllatroSdkParams(): Single<AllatroSdkParams> = Single.fromCallable {
        with(keyValuePersister) {
            AllatroSdkParams(
                getString(PREF_OAUTH_CLIENT_ID, ""),
                getString(PREF_OAUTH_CLIENT_SECRET, ""),
                getString(PREF_OAUTH_REDIRECT_URL, ""),
                getString(PREF_KCS_BASE_URL, ""),
                getString(PREF_KCS_ACCOUNT_BASE_URL, "")
            )
        }
    }

    /**
     * Each field is written under its own key, and "" values are stored as they are.
     */
    override fun saveAllatroSdkParams(params: AllatroSdkParams) {
        with(keyValuePersister) {
            putString(PREF_OAUTH_CLIENT_ID, params.oAuthClientId)
            putString(PREF_OAUTH_CLIENT_SECRET, params.oAuthClientSecret)
            putString(PREF_OAUTH_REDIRECT_URL, params.oAuthRedirectUrl)
            putString(PREF_KCS_BASE_URL, params.kcsBaseUrl)
            putString(PREF_KCS_ACCOUNT_BASE_URL, params.kcsAccountBaseUrl)
        }
    }

    /**
     * These names are the stored keys, so renaming one makes earlier saved values unreadable.
     */
    private companion object {
        const val PREF_OAUTH_CLIENT_ID = "oauth_client_id"
        const val PREF_OAUTH_CLIENT_SECRET = "oauth_client_secret"
        const val PREF_OAUTH_REDIRECT_URL = "oauth_redirect_url"
        const val PREF_KCS_BASE_URL = "kcs_base_url"
        const val PREF_KCS_ACCOUNT_BASE_URL = "kcs_account_base_url"
    }
}
