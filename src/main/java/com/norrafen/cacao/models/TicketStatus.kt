/*
 * Lists the ticket states a service request can have, each bound to its lowercase JSON string.
 */
package com.norrafen.cacao.models

import com.squareup.moshi.Json

enum class TicketStatus(val value: String) {
    @Json(name="new")
    NEW("new"),

    @Json(name="acknowledged")
    ACKNOWLEDGED("acknowledged"),

    @Json(name="assigned")
    ASSIGNED("assigned"),

    @Json(name="closed")
    CLOSED("closed"),

    @Json(name="canceled")
    CANCELED("canceled"),

    @Json(name="resolved")
    RESOLVED("resolved");

    /**
     * Returns the wire value, so interpolation yields "closed" rather than "CLOSED".
     */
    override fun toString(): String = this.value
}
