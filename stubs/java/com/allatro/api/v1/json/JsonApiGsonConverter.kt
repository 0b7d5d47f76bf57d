// Stand-in for the mobile-key SDK's JSON:API converter (not served by any registry): Gson reads
// and writes the JSON:API documents, sent as application/vnd.api+json unless told otherwise.
package com.allatro.api.v1.json

import com.google.gson.Gson
import retrofit.converter.ConversionException
import retrofit.converter.Converter
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedInput
import retrofit.mime.TypedOutput
import java.io.InputStreamReader
import java.lang.reflect.Type

class JsonApiGsonConverter @JvmOverloads constructor(
    private val gson: Gson,
    private val charset: String = "UTF-8",
    private val mediaType: String = "application/vnd.api+json"
) : Converter {
    override fun fromBody(body: TypedInput, type: Type): Any? = try {
        InputStreamReader(body.`in`(), charset).use { gson.fromJson<Any>(it, type) }
    } catch (e: Exception) {
        throw ConversionException(e)
    }

    override fun toBody(value: Any): TypedOutput =
        TypedByteArray("$mediaType; charset=$charset", gson.toJson(value).toByteArray(charset(charset)))
}
