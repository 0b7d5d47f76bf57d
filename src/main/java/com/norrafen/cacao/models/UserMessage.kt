/*
 * Models one user message as read from JSON. It has seven required fields and optional flags,
 * scheduling and a NotificationPayload, and MessageType tells offers from service requests.
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json
import org.threeten.bp.OffsetDateTime

/**
 * The first seven properties are non-null with no default, while the rest default to null when
 * absent.
 */
data class UserMessage(
        @Json(name = "_id") val id: String,
        @Json(name = "message") val message: String,
        @Json(name = "message_type") val messageType: MessageType,
        @Json(name = "reservation_id") val reservationId: String,
        @Json(name = "affiliate_id") val affiliateId: String,
        @Json(name = "_created") val created: OffsetDateTime,
        @Json(name = "_updated") val updated: OffsetDateTime,

        @Json(name = "thread_id") val threadId      : String? = null,
        @Json(name = "scheduled_time") val scheduledTime: OffsetDateTime? = null,
        @Json(name = "locked") val locked          : Boolean? = null,
        @Json(name = "dismiss_flag") val dismissFlag    : Boolean? = null,
        @Json(name = "read_flag") val readFlag      : Boolean? = null,
        @Json(name = "notification_payload") val notificationPayload : NotificationPayload? = null
) {
    /**
     * Unlike TicketStatus, this enum has no toString override, so toString gives the constant
     * name, e.g. "SERVICE_MINUS_REQUEST".
     */
    enum class MessageType(val value: String) {
        @Json(name = "offer")
        OFFER("offer"),

        @Json(name = "service-request")
        SERVICE_MINUS_REQUEST("service-request");
    }
}
