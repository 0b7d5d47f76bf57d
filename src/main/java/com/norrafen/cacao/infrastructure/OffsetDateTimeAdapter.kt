/*
 * Moshi adapter that converts an OffsetDateTime to and from ISO offset date-time text, so the UTC
 * offset is always written and must be present in input or parsing throws.
 */
package com.norrafen.cacao.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class OffsetDateTimeAdapter {
    @ToJson
    fun toJson(value: OffsetDateTime): String {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)
    }

    @FromJson
    fun fromJson(value: String): OffsetDateTime {
        return OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}
