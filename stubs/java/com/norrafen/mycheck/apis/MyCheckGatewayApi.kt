// Stand-in for the payment gateway's API (not served by any registry): a refresh token for the
// card form, from {base}/mycheck/api/refresh_token.
package com.norrafen.mycheck.apis

import com.norrafen.mycheck.infrastructure.ApiClient
import com.norrafen.mycheck.infrastructure.ClientException
import com.norrafen.mycheck.models.RefreshTokenResponse
import okhttp3.Request
import org.json.JSONObject

class MyCheckGatewayApi(basePath: String) : ApiClient(basePath) {
    fun refreshToken(): RefreshTokenResponse {
        val request = Request.Builder().url(baseUrl.trimEnd('/') + "/refresh_token").get()
        accessToken?.let { request.header("Authorization", "Bearer $it") }
        client.newCall(request.build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ClientException("Refresh token request failed: ${response.code}", response.code)
            return RefreshTokenResponse(JSONObject(body).getString("refresh_token"))
        }
    }
}
