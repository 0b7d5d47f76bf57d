// Stand-in for the message service's API (not served by any registry): the messages of a
// reservation and their read and dismissed flags, under {base}/cacao.
package com.norrafen.cacao.apis

import com.norrafen.cacao.infrastructure.ApiClient
import com.norrafen.cacao.infrastructure.ClientException
import com.norrafen.cacao.infrastructure.Serializer
import com.norrafen.cacao.infrastructure.ServerException
import com.norrafen.cacao.models.MarkDismissMessageRequest
import com.norrafen.cacao.models.MarkReadMessageRequest
import com.norrafen.cacao.models.UserMessage
import com.norrafen.cacao.models.UserMessagesList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CacaoApi(basePath: String) : ApiClient(basePath.trimEnd('/') + "/cacao") {

    fun getReservationMessages(reservationId: String): UserMessagesList =
        Serializer.moshi.adapter(UserMessagesList::class.java).fromJson(execute(
            Request.Builder().url("$baseUrl/reservations/$reservationId/messages").get()))!!

    fun markMessageRead(reservationId: String, messageId: String, request: MarkReadMessageRequest): UserMessage =
        patch(reservationId, messageId, Serializer.moshi.adapter(MarkReadMessageRequest::class.java).toJson(request))

    fun markMessageDismissed(reservationId: String, messageId: String, request: MarkDismissMessageRequest): UserMessage =
        patch(reservationId, messageId, Serializer.moshi.adapter(MarkDismissMessageRequest::class.java).toJson(request))

    private fun patch(reservationId: String, messageId: String, json: String): UserMessage =
        Serializer.moshi.adapter(UserMessage::class.java).fromJson(execute(
            Request.Builder().url("$baseUrl/reservations/$reservationId/messages/$messageId")
                .patch(json.toRequestBody("application/json".toMediaType()))))!!

    private fun execute(request: Request.Builder): String {
        accessToken?.let { request.header("Authorization", "Bearer $it") }
        client.newCall(request.header("Accept", "application/json").build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // Informational and redirect codes fall through to a ServerException here, unlike a
            // generated OpenAPI client, which throws UnsupportedOperationException for them and
            // also passes the response into its exceptions.
            when (response.code) {
                in 200..299 -> return body
                in 400..499 -> throw ClientException("Client error : ${response.code} $body", response.code)
                else -> throw ServerException("Server error : ${response.code} $body", response.code)
            }
        }
    }
}
