/*
 * Holds one shared Moshi setup: a builder that registers ISO and UUID adapters, ByteArrayAdapter
 * and Date handling, and lastly KotlinJsonAdapterFactory, so the specific adapters are tried
 * before reflection, plus a Moshi built from that builder.
 */
package com.norrafen.cacao.infrastructure

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.Date

object Serializer {
    @JvmStatic
    val moshiBuilder: Moshi.Builder = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(OffsetDateTimeAdapter())
        .add(LocalDateTimeAdapter())
        .add(LocalDateAdapter())
        .add(UUIDAdapter())
        .add(ByteArrayAdapter())
        .add(KotlinJsonAdapterFactory())

    /**
     * Built on first access only, so anything added to moshiBuilder after that first read never
     * reaches this instance.
     */
    @JvmStatic
    val moshi: Moshi by lazy {
        moshiBuilder.build()
    }
}
