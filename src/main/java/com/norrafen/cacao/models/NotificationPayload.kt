/*
 * Holds optional details attached to a user message, mapped from snake_case JSON keys by Moshi.
 * The service request state reuses the TicketStatus enum.
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

/**
 * Every property is nullable with a null default, so a payload may carry any subset of these
 * fields.
 */
data class NotificationPayload(
        @Json(name="start_time") val startTime: OffsetDateTime? = null,
        @Json(name="end_time") val endTime: OffsetDateTime? = null,
        @Json(name="img_source") val imgSource: String? = null,
        @Json(name="status") val status: String? = null,
        @Json(name="link") val link: String? = null,
        @Json(name="trigger") val trigger: String? = null,
        @Json(name="service_name") val serviceName: String? = null,
        @Json(name="service_request_state") val serviceRequestState: TicketStatus? = null,
        @Json(name="service_ticket_id") val serviceTicketId: String? = null,
        @Json(name="comment_count") val commentCount: Int? = null
)
