/*
 * Provides blocking HTTP calls for two log endpoints: a POST of a LogUrlGenerationRequestBody to
 * logs/generate_upload_url and a GET of logs/hb. Each call builds a RequestConfig and lets the
 * inherited updateAuthParams adjust it. It then resolves the path against the inherited baseUrl,
 * fills in default JSON headers and runs the request synchronously on the inherited OkHttp client.
 * The response is first wrapped by status into Redirection, Informational, Success, ClientError or
 * ServerError, then unwrapped so that only a parsed model is returned and every other outcome
 * throws. Request bodies are encoded by the private buildRequestBody according to the request's
 * Content-Type.
 */
package com.norrafen.mix.apis

import com.norrafen.mix.infrastructure.ApiClient
import com.norrafen.mix.infrastructure.ClientError
import com.norrafen.mix.infrastructure.ClientException
import com.norrafen.mix.infrastructure.Informational
import com.norrafen.mix.infrastructure.Redirection
import com.norrafen.mix.infrastructure.RequestConfig
import com.norrafen.mix.infrastructure.RequestMethod
import com.norrafen.mix.infrastructure.ResponseType
import com.norrafen.mix.infrastructure.Serializer
import com.norrafen.mix.infrastructure.ServerError
import com.norrafen.mix.infrastructure.ServerException
import com.norrafen.mix.infrastructure.Success
import com.norrafen.mix.infrastructure.isClientError
import com.norrafen.mix.infrastructure.isInformational
import com.norrafen.mix.models.KcsmixHeartbeatEndpoint
import com.norrafen.mix.models.KcsmixUploadUrlEndpoint
import com.norrafen.mix.models.LogUrlGenerationRequestBody

import java.io.File
import java.io.IOException

import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The constructor's basePath goes straight to ApiClient; when the caller omits it, the companion's
 * defaultBasePath is used instead.
 */
@Suppress("CascadeIf", "unused", "DEPRECATION_ERROR")
class KcsMixApi(
    basePath: kotlin.String = defaultBasePath
) : ApiClient(basePath) {
    companion object {
        @JvmStatic
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty("com.norrafen.mix.baseUrl", "http://localhost")
        }
    }

    /**
     * generate_upload_url
     * Requests an upload URL for the logs' data.
     * @param logUrlGenerationRequestBody
     * @return KcsmixUploadUrlEndpoint
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(UnsupportedOperationException::class, ClientException::class, ServerException::class, IOException::class)
    fun generateUploadUrl(logUrlGenerationRequestBody: LogUrlGenerationRequestBody): KcsmixUploadUrlEndpoint {
        // Starts empty, so the loop further down only adds query parameters if updateAuthParams
        // puts some into the config.
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableConfig = RequestConfig(
            RequestMethod.POST,
            "/logs/generate_upload_url",
            query = localVariableQuery,
            headers = mutableMapOf()
        )
        // Typed as Any? so buildRequestBody can choose an encoding from the runtime type and media
        // type.
        val localVariableBody: kotlin.Any? = logUrlGenerationRequestBody
        // toHttpUrlOrNull gives null for a string that is not a well-formed http or https URL, so
        // a bad base fails here before any network work.
        val localVariableBaseUrl = baseUrl.toHttpUrlOrNull()
            ?: throw IllegalStateException("baseUrl is invalid.")
        // Must run before the URL and headers are read from the config, otherwise anything it
        // writes into the query or headers would not reach the request.
        updateAuthParams(localVariableConfig)
        val localVariableUrl = localVariableBaseUrl.newBuilder().addPathSegments(localVariableConfig.path.trimStart('/'))
        @Suppress("UNUSED_VARIABLE")
        for ((key, values) in localVariableConfig.query) {
            // Each value becomes its own repeated parameter, e.g. key k with values a and b gives
            // ?k=a&k=b.
            values.forEach { value ->
                localVariableUrl.addQueryParameter(key, value)
            }
        }

        // This is the config's own map, not a copy, so the defaults written below also change
        // localVariableConfig.headers.
        val localVariableHeaders: MutableMap<String, String> = localVariableConfig.headers

        // Only a missing or empty value is replaced, so a Content-Type set by updateAuthParams is
        // kept.
        if (localVariableHeaders["Content-Type"].isNullOrEmpty()) {
            localVariableHeaders["Content-Type"] = "application/json"
        }

        if (localVariableHeaders["Accept"].isNullOrEmpty()) {
            localVariableHeaders["Accept"] = "application/json"
        }

        if (localVariableHeaders["Content-Type"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Content-Type header. This is required.")
        }

        if (localVariableHeaders["Accept"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Accept header. This is required.")
        }
        // Drops parameters and lowercases, e.g. "Application/JSON; charset=utf-8" becomes
        // "application/json", the exact string buildRequestBody matches on.
        val localContentType = (localVariableHeaders["Content-Type"] as String).substringBefore(";").toLowerCase()

        // The method is fixed to POST above, so only the POST branch runs here and the request
        // model is encoded through buildRequestBody; an unsupported media type throws there,
        // before anything is sent.
        var localVariableRequest: Request.Builder = when (localVariableConfig.method) {
            RequestMethod.DELETE -> Request.Builder().url(localVariableUrl.build()).delete(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.GET -> Request.Builder().url(localVariableUrl.build())
            RequestMethod.HEAD -> Request.Builder().url(localVariableUrl.build()).head()
            RequestMethod.PATCH -> Request.Builder().url(localVariableUrl.build()).patch(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.PUT -> Request.Builder().url(localVariableUrl.build()).put(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.POST -> Request.Builder().url(localVariableUrl.build()).post(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.OPTIONS -> Request.Builder().url(localVariableUrl.build()).method("OPTIONS", null)
        }

        // Map keys are unique, so addHeader adds each header name once here.
        localVariableHeaders.forEach { header ->
            localVariableRequest.addHeader(header.key, header.value)
        }

        val localVariableCall: okhttp3.Call = client.newCall(localVariableRequest.build())

        // execute blocks the calling thread until a response arrives; a network failure surfaces
        // as the IOException declared on this method.
        val localVariableResponse: okhttp3.Response = localVariableCall.execute()

        // Null when the server sends no Content-Type, in which case a non-empty success body falls
        // into the UnsupportedOperationException branch below.
        val responseContentType =
            localVariableResponse.header("Content-Type")?.substringBefore(";")?.toLowerCase()

        // Branches are tried in order, and any status the earlier checks do not match falls
        // through to ServerError.
        return when {
            localVariableResponse.isRedirect -> Redirection(
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            localVariableResponse.isInformational -> Informational(
                localVariableResponse.message,
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            localVariableResponse.isSuccessful -> Success(
                localVariableResponse.body?.let { body ->
                  val content = body.string()
                  // body.string() reads the whole body into memory and can be called only once; an
                  // empty body yields null data, and the non-null cast in the Success branch below
                  // then throws instead of returning.
                  if (content.isNotEmpty()) {
                      when (responseContentType) {
                          "application/json" -> Serializer.moshi.adapter(KcsmixUploadUrlEndpoint::class.java)
                              .fromJson(content)
                        else -> throw UnsupportedOperationException("responseBody currently only supports JSON body.")
                      }
                  } else {
                      null
                  }
                },
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            // Error bodies are kept as raw text whatever their content type, so callers can
            // inspect them through the exception.
            localVariableResponse.isClientError -> ClientError(
                localVariableResponse.message,
                localVariableResponse.body?.string(),
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            else -> ServerError(
                localVariableResponse.message,
                localVariableResponse.body?.string(),
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
        }.let {
            // Turns the wrapper into the public contract: a 2xx response returns the parsed model,
            // and every other category becomes an exception.
            when(it.responseType) {
                ResponseType.Success -> (it as Success<*>).data as KcsmixUploadUrlEndpoint
                ResponseType.Informational -> throw UnsupportedOperationException("Client does not support Informational responses.")
                ResponseType.Redirection -> throw UnsupportedOperationException("Client does not support Redirection responses.")
                ResponseType.ClientError -> {
                    val localVarError = it as ClientError<*>
                    // For a 404 whose status message is "Not Found", the message reads "Client
                    // error : 404 Not Found", and the wrapper is attached for callers that need
                    // headers or body.
                    throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, it)
                }
                ResponseType.ServerError -> {
                    val localVarError = it as ServerError<*>
                    throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, it)
                }
            }
        }
    }

    /**
     * heartbeat
     * Heartbeat endpoint
     * @return KcsmixHeartbeatEndpoint
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun hb(): KcsmixHeartbeatEndpoint {
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableConfig = RequestConfig(
            RequestMethod.GET,
            "/logs/hb",
            query = localVariableQuery,
            headers = mutableMapOf()
        )
        // No body; the GET branch below never calls buildRequestBody, so this null is never
        // encoded.
        val localVariableBody: kotlin.Any? = null
        val localVariableBaseUrl = baseUrl.toHttpUrlOrNull()
            ?: throw IllegalStateException("baseUrl is invalid.")
        // As in generateUploadUrl, this has to precede reading the config's query and headers.
        updateAuthParams(localVariableConfig)
        val localVariableUrl = localVariableBaseUrl.newBuilder().addPathSegments(localVariableConfig.path.trimStart('/'))
        @Suppress("UNUSED_VARIABLE")
        for ((key, values) in localVariableConfig.query) {
            values.forEach { value ->
                localVariableUrl.addQueryParameter(key, value)
            }
        }

        val localVariableHeaders: MutableMap<String, String> = localVariableConfig.headers

        // The JSON Content-Type default is still applied, and sent, although a GET carries no
        // body.
        if (localVariableHeaders["Content-Type"].isNullOrEmpty()) {
            localVariableHeaders["Content-Type"] = "application/json"
        }

        if (localVariableHeaders["Accept"].isNullOrEmpty()) {
            localVariableHeaders["Accept"] = "application/json"
        }

        if (localVariableHeaders["Content-Type"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Content-Type header. This is required.")
        }

        if (localVariableHeaders["Accept"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Accept header. This is required.")
        }
        // Computed for symmetry with generateUploadUrl, but the GET branch taken below does not
        // use it.
        val localContentType = (localVariableHeaders["Content-Type"] as String).substringBefore(";").toLowerCase()

        var localVariableRequest: Request.Builder = when (localVariableConfig.method) {
            RequestMethod.DELETE -> Request.Builder().url(localVariableUrl.build()).delete(buildRequestBody(localVariableBody, localContentType))
            // This branch is the one taken, since the config above fixes the method to GET.
            RequestMethod.GET -> Request.Builder().url(localVariableUrl.build())
            RequestMethod.HEAD -> Request.Builder().url(localVariableUrl.build()).head()
            RequestMethod.PATCH -> Request.Builder().url(localVariableUrl.build()).patch(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.PUT -> Request.Builder().url(localVariableUrl.build()).put(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.POST -> Request.Builder().url(localVariableUrl.build()).post(buildRequestBody(localVariableBody, localContentType))
            RequestMethod.OPTIONS -> Request.Builder().url(localVariableUrl.build()).method("OPTIONS", null)
        }

        localVariableHeaders.forEach { header ->
            localVariableRequest.addHeader(header.key, header.value)
        }

        val localVariableCall: okhttp3.Call = client.newCall(localVariableRequest.build())

        // Blocks until the heartbeat response arrives.
        val localVariableResponse: okhttp3.Response = localVariableCall.execute()

        val responseContentType =
            localVariableResponse.header("Content-Type")?.substringBefore(";")?.toLowerCase()

        return when {
            localVariableResponse.isRedirect -> Redirection(
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            localVariableResponse.isInformational -> Informational(
                localVariableResponse.message,
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            localVariableResponse.isSuccessful -> Success(
                localVariableResponse.body?.let { body ->
                  val content = body.string()
                  // Same parsing rules as generateUploadUrl: only application/json is decoded, and
                  // an empty body gives null data, which the cast at the end rejects.
                  if (content.isNotEmpty()) {
                      when (responseContentType) {
                          "application/json" -> Serializer.moshi.adapter(KcsmixHeartbeatEndpoint::class.java)
                              .fromJson(content)
                        else -> throw UnsupportedOperationException("responseBody currently only supports JSON body.")
                      }
                  } else {
                      null
                  }
                },
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            localVariableResponse.isClientError -> ClientError(
                localVariableResponse.message,
                localVariableResponse.body?.string(),
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
            else -> ServerError(
                localVariableResponse.message,
                localVariableResponse.body?.string(),
                localVariableResponse.code,
                localVariableResponse.headers.toMultimap()
            )
        }.let {
            when(it.responseType) {
                // Unlike generateUploadUrl, the result here is KcsmixHeartbeatEndpoint, parsed
                // with that class's Moshi adapter.
                ResponseType.Success -> (it as Success<*>).data as KcsmixHeartbeatEndpoint
                ResponseType.Informational -> throw UnsupportedOperationException("Client does not support Informational responses.")
                ResponseType.Redirection -> throw UnsupportedOperationException("Client does not support Redirection responses.")
                ResponseType.ClientError -> {
                    val localVarError = it as ClientError<*>
                    // Carries the status code and the ClientError wrapper, so callers can tell,
                    // for example, a 401 from a 404.
                    throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, it)
                }
                ResponseType.ServerError -> {
                    val localVarError = it as ServerError<*>
                    // Any status not matched earlier ends here, not only 5xx codes.
                    throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, it)
                }
            }
        }
    }

    // Encodes the content as a file, multipart, form or JSON body depending on the media type.
    @Suppress("UNCHECKED_CAST")
    private fun buildRequestBody(content: kotlin.Any?, mediaType: String): RequestBody =
        when {
            // File is checked first, so a File is streamed as-is under the given media type
            // whatever that type is.
            content is File -> content.asRequestBody(mediaType.toMediaTypeOrNull())
            // Expects a Map; other content fails the cast with ClassCastException while the
            // request is still being built.
            mediaType == "multipart/form-data" ->
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .apply {
                        (content as Map<String, Any?>).forEach { (key, value) ->
                            if (value is File) {
                                // File parts carry the file's own name as filename, with a type
                                // guessed from the file by the inherited guessContentTypeFromFile.
                                val partHeaders = headersOf(
                                    "Content-Disposition",
                                    "form-data; name=\"" + key + "\"; filename=\"" + value.name + "\""
                                )
                                val fileMediaType = guessContentTypeFromFile(value).toMediaTypeOrNull()
                                addPart(partHeaders, value.asRequestBody(fileMediaType))
                            } else {
                                val partHeaders = headersOf(
                                    "Content-Disposition",
                                    "form-data; name=\"" + key + "\""
                                )
                                // Non-file values are turned into text by the inherited
                                // parameterToString and sent without a media type of their own.
                                addPart(partHeaders, parameterToString(value).toRequestBody(null))
                            }
                        }
                    }.build()
            // Each map entry becomes one form field; FormBody does the URL encoding.
            mediaType == "application/x-www-form-urlencoded" ->
                FormBody.Builder().apply {
                    (content as Map<String, Any?>).forEach { (key, value) ->
                        add(key, parameterToString(value))
                    }
                }.build()
            // Moshi's adapter for Any looks up an adapter from the value's runtime class, so a
            // model such as LogUrlGenerationRequestBody is written by its own adapter in
            // Serializer.moshi.
            mediaType == "application/json" ->
                Serializer.moshi.adapter(Any::class.java).toJson(content).toRequestBody(mediaType.toMediaTypeOrNull())
            // XML and any other type are refused here, before a request exists, so no network call
            // is made for them.
            mediaType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
            else -> throw UnsupportedOperationException("requestBody currently only supports JSON body and File body.")
        }

}
