/*
 * Moshi adapter that writes a UUID as its hyphenated string; malformed input makes UUID.fromString
 * throw IllegalArgumentException.
 */
package com.norrafen.cacao.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.util.UUID

class UUIDAdapter {
    @ToJson
    fun toJson(uuid: UUID): String {
        return uuid.toString()
    }

    @FromJson
    fun fromJson(s: String): UUID {
        return UUID.fromString(s)
    }
}
