/*
 * Sends GET, POST, XML and multipart requests through OkHttp and folds each outcome into a
 * ServiceResponse holding the status code, headers, body text and any error. The default client
 * has a disk cache, a header-adding interceptor, body logging and fixed timeouts. A second client
 * is derived from it with newBuilder, so it shares those settings but installs an SSL socket
 * factory and hostname verifier taken from the platform defaults in the companion. pickClient
 * chooses between the two clients on each call. Successful bodies pass through cleanJsonObject,
 * and makeCallXML retries postXML before feeding the text to a SAX parser.
 */
package com.tornelia.icedroidplus.core.global.utility

import android.content.Context
import android.net.TrafficStats
import android.os.Build
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse
import com.tornelia.icedroidplus.core.global.domain.ServiceXmlResponse
import com.tornelia.icedroidplus.core.utility.xml.XMLResponse
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

/**
 * When the caller passes its own client, that client is also the base for the second client, so
 * its interceptors, cache and timeouts carry over.
 */
open class IceClient @JvmOverloads constructor(
    private val mContext: Context,
    private val mDefaultClient: OkHttpClient = defaultClient(mContext),
) {
    /**
     * Built eagerly at construction from mDefaultClient's builder, so it reuses the same
     * connection pool, cache and interceptor objects; any failure in trustAllHosts therefore makes
     * the constructor throw.
     */
    private val mTrustAllClient = trustAllHosts(
        mDefaultClient.newBuilder()
    ).hostnameVerifier(DO_NOT_VERIFY).build()

    /**
     * Both clients hold the same interceptor objects, so one logger may be set twice; each logging
     * interceptor found is switched between full bodies and nothing.
     */
    fun setLoggingEnabled(enabled: Boolean) {
        (mDefaultClient.interceptors + mTrustAllClient.interceptors).filterIsInstance<HttpLoggingInterceptor>().forEach {
            it.level = if (enabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
    }

    /**
     * Sends the XML with the text/xml UTF-8 type through the string post overload.
     */
    @JvmOverloads
    fun postXML(url: String, xml: String?, trustAllHosts: Boolean = false) =
        post(url, xml, XML, trustAllHosts)

    /**
     * A null bodyString is sent as an empty body, and the charset workaround is always off on this
     * path.
     */
    @JvmOverloads
    open fun post(
        url: String,
        bodyString: String?,
        contentType: MediaType = JSON,
        trustAllHosts: Boolean = false
    ) = post(
        url,
        (bodyString ?: "").toRequestBody(contentType),
        contentType,
        stripCharsetWorkaround = false,
        trustAllHosts = trustAllHosts
    )

    /**
     * Never throws: any exception from building, executing or reading the call is logged, stored
     * as the error, and the code is set to -1. The body is read once with string(); a 2xx body
     * goes through cleanJsonObject and any other body is kept raw.
     */
    @JvmOverloads
    open fun post(
        url: String,
        body: RequestBody,
        contentType: MediaType = JSON,
        stripCharsetWorkaround: Boolean = false,
        trustAllHosts: Boolean = false
    ) = ServiceResponse().also { response ->
        try {
            val mRequest = Request.Builder().url(url)
                .post(body)
                .apply {
                    // With the workaround on, the charset parameter is dropped, e.g. JSON is sent
                    // as application/json instead of application/json; charset=UTF-8.
                    if (stripCharsetWorkaround) {
                        header(
                            "Content-Type",
                            "${contentType.type}/${contentType.subtype}"
                        )
                    } else {
                        header("Content-Type", contentType.toString())
                    }
                }.build()
            // execute runs synchronously on the calling thread; use closes the response even if
            // reading the body throws.
            pickClient(trustAllHosts).newCall(mRequest).execute()
                .use {
                    response.mResponseCode = it.code
                    response.mHeaderFields = it.headers.toMultimap()
                    // NOTE: 'it.isSuccessful' only covers codes 200-299.
                    val bodyReturned = it.body
                    if (bodyReturned != null) {
                        if (it.isSuccessful) {
                            response.mResponse =
                                cleanJsonObject(bodyReturned.string(), contentType)
                        } else {
                            response.mResponse = bodyReturned.string()
                        }

                        // Adding a quick double check here just in case an error & serialized JSON object is returned.
                        if (response.success() && !Utility.isStringNullOrEmpty(response.mResponse))
                            try {
                                val jsonObject = JSONObject(response.mResponse)
                                // optBoolean defaults to true, so only an explicit false in either
                                // casing flags the response; {"success":false} becomes an error
                                // whose message is the whole body, while arrays or plain text
                                // raise JSONException and leave the result as it was.
                                val boolCase1 = jsonObject.optBoolean("Success", true)
                                val boolCase2 = jsonObject.optBoolean("success", true)
                                if (boolCase1 == false || boolCase2 == false) {
                                    response.setError(response.mResponse)
                                }
                            } catch (e: JSONException) {
                                // Not a JSON object, nothing to check.
                            }

                        bodyReturned.close()
                    }
                }
        } catch (e: Exception) {
            IceLogger.e(TAG, "Failure", e)
            response.setError(e.message)
            // This overwrites any status already stored, so a failure while reading the body after
            // a 200 still ends with code -1.
            response.mResponseCode = -1
        }
        // A 500 is flagged with its body text as the message, even when the JSON check above did
        // not flag it.
        if (response.mResponseCode == 500) {
            response.setError(response.mResponse)
        }
    }

    /**
     * Mirrors post without the Success/success body check. Its catch block does not set
     * mResponseCode to -1, so the code keeps whatever value it held when the exception occurred.
     * The default CacheControl has no directives and so adds no Cache-Control request header.
     */
    @JvmOverloads
    open fun get(
        url: String,
        contentType: MediaType = JSON,
        trustAllHosts: Boolean = false,
        cacheControl: CacheControl = CacheControl.Builder().build()
    ) = ServiceResponse().also { response ->
        try {
            val mRequest = Request.Builder()
                .url(url)
                .get()
                .cacheControl(cacheControl)
                .build()
            pickClient(trustAllHosts).newCall(mRequest).execute()
                .use {
                    response.mResponseCode = it.code
                    response.mHeaderFields = it.headers.toMultimap()
                    val bodyReturned = it.body
                    if (bodyReturned != null) {
                        if (it.isSuccessful) {
                            response.mResponse = cleanJsonObject(bodyReturned.string(), contentType)
                        } else {
                            response.mResponse = bodyReturned.string()
                        }

                        bodyReturned.close()
                    }
                }
        } catch (e: Exception) {
            IceLogger.e(TAG, "Failure", e)
            response.setError(e.message)
        }
        if (response.mResponseCode == 500) {
            response.setError(response.mResponse)
        }
    }

    //--------------------------------------------------------
    // Function: makeCallXML
    // Description: Send xml data to the server and process an XML response
    // @param url : The address to send the xml to
    // @param xml : The xml data to send
    //--------------------------------------------------------
    fun makeCallXML(url: String, xml: String): ServiceXmlResponse {
        // The handler is attached before any request, so the caller receives it even when parsing
        // never runs.
        val oXMLResponse = XMLResponse()
        val oServiceXmlResponse = ServiceXmlResponse()
        oServiceXmlResponse.mXmlResponse = oXMLResponse

        var bSuccess = false
        var iRetries = 1
        var oServerResponse = ServiceResponse()
        // At most maxWebServiceRetries attempts are made. Any positive code, including 4xx or 5xx,
        // ends the loop, and only a code of zero or below retries. For example, with a limit of 3
        // and two transport failures, the third result is kept. With a limit below 1 the loop
        // never runs and the fresh ServiceResponse is used.
        while (!bSuccess && iRetries <= GlobalSettings.getInstance().maxWebServiceRetries) {
            try {
                // Always goes through the second client.
                oServerResponse = postXML(url, xml, true)
            } catch (e: Exception) {
                IceLogger.e(TAG, "Failure", e)
                oServerResponse.mResponseCode = -1
                oServerResponse.setError(e.message)
            }
            if (oServerResponse.mResponseCode > 0) {
                bSuccess = true
            } else {
                iRetries++
            }
        }

        oServiceXmlResponse.mResponseCode = oServerResponse.mResponseCode

        // Only 200 is parsed; any other code, including other 2xx codes, copies the error text
        // from the post result.
        if (oServerResponse.mResponseCode == 200) {
            // XML's subtype is xml, so cleanJsonObject returned this body unchanged before it is
            // re-encoded as UTF-8 bytes for the parser.
            val dis =
                ByteArrayInputStream(oServerResponse.mResponse.toByteArray(StandardCharsets.UTF_8))
            mySaxParser(dis, oXMLResponse)
        } else {
            oServiceXmlResponse.setError(oServerResponse.mError)
        }
        return oServiceXmlResponse
    }

    /**
     * Always uses the second client and sets no Content-Type itself, so the multipart body's own
     * type is sent. The body text is kept raw, with no JSON unwrapping or success check.
     */
    fun sendMultiPartPost(url: String, body: MultipartBody) = ServiceResponse().also { response ->
        try {
            val mRequest = Request.Builder().url(url)
                .post(body)
                .build()
            pickClient(true).newCall(mRequest).execute()
                .use {
                    response.mResponseCode = it.code
                    response.mHeaderFields = it.headers.toMultimap()
                    val bodyReturned = it.body
                    if (bodyReturned != null) {
                        response.mResponse = bodyReturned.string()
                        bodyReturned.close()
                    }
                }
        } catch (e: Exception) {
            IceLogger.e(TAG, "Failure", e)
            response.setError(e.message)
            response.mResponseCode = -1
        }
        if (response.mResponseCode == 500) {
            response.setError(response.mResponse)
        }
    }

    private fun pickClient(trustAllHosts: Boolean): OkHttpClient {
        return if (trustAllHosts) mTrustAllClient else mDefaultClient
    }

    /**
     * Any failure while creating the TLS context is rethrown as IllegalStateException. Because
     * this runs in a property initializer, that makes IceClient construction fail.
     */
    private fun trustAllHosts(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        try {
            // Use the platform trust manager to validate certificate chains
            val trustAllCerts = TRUST_ALL_CERTS

            // Install the trust manager
            val sslContext = SSLContext.getInstance("TLS").apply {
                // Null key managers and a null SecureRandom let the provider fall back to its
                // defaults; only the trust manager is supplied.
                init(null, arrayOf<TrustManager>(trustAllCerts), null)
            }
            // Create an ssl socket factory with the trust manager
            val sslSocketFactory = sslContext.socketFactory
            return builder.sslSocketFactory(sslSocketFactory, trustAllCerts)
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    companion object {
        const val TAG = "IceClient"

        /**
         * Header names set by TokenHeaderInterceptor; the token header is also redacted from logs.
         */
        const val ICE_OS_VERSION_KEY = "x-ice-osversion"
        const val ICE_TOKEN_KEY = "x-ice-appid"

        const val XML_TYPE = "xml"
        const val JSON_TYPE = "json"
        /**
         * Reads and writes wait up to 60 000 ms each, and connecting waits up to 10 000 ms.
         */
        const val DEFAULT_READ_TIMEOUT_MS: Long = 60 * 1000
        const val DEFAULT_WRITE_TIMEOUT_MS: Long = 60 * 1000
        const val DEFAULT_CONNECTION_TIMEOUT_MS: Long = 10 * 1000

        /**
         * toString of this type gives the full string including the charset, which post sends
         * unless the workaround strips it.
         */
        @JvmField
        val JSON = "application/json; charset=UTF-8".toMediaType()

        @JvmField
        val XML = "text/xml; charset=UTF-8".toMediaType()

        /**
         * Host name verifier of the platform.
         */
        internal val DO_NOT_VERIFY: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

        /**
         * Trust manager of the platform, backed by the default key store.
         */
        internal val TRUST_ALL_CERTS: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                // A null key store loads the platform's default trusted certificates. first()
                // throws if no X509TrustManager is returned, which fails the companion's
                // initialisation.
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        /** Default client with an http cache, the token header, body logging and the default timeouts. */
        private fun defaultClient(context: Context): OkHttpClient {
            // The cache sits in an http-cache folder under the app cache directory and is capped
            // at 10 × 1024 × 1024 = 10 485 760 bytes.
            val cacheDirectory = File(context.cacheDir, "http-cache")
            return OkHttpClient.Builder().cache(Cache(cacheDirectory, 10L * 1024 * 1024))
                .addInterceptor(TokenHeaderInterceptor(context))
                .addInterceptor(
                    HttpLoggingInterceptor(IceHttpLogger()).apply {
                        // Logging starts at full bodies until setLoggingEnabled changes it;
                        // redactHeader keeps the app token value out of the log lines.
                        level = HttpLoggingInterceptor.Level.BODY
                        redactHeader(ICE_TOKEN_KEY)
                    }
                )
                .readTimeout(DEFAULT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT_CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build()
        }

        /**
         * Parse received data using SAX parsers and store received data in response variable.
         * @param dis The InputStream to be parsed
         * @param response The object where the response will be stored
         */
        private fun mySaxParser(dis: InputStream, response: DefaultHandler) {
            // Parser errors are logged and swallowed, so the handler keeps whatever it collected
            // before the failure, and makeCallXML still reports the HTTP code without an error.
            try {
                val factory = SAXParserFactory.newInstance()
                // With external entities turned off, the parser does not read outside content
                // named in the document.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                val saxParser = factory.newSAXParser()
                saxParser.parse(dis, response)
            } catch (e: ParserConfigurationException) {
                IceLogger.e(TAG, "Failure", e)
            } catch (e: SAXException) {
                IceLogger.e(TAG, "Failure", e)
            } catch (e: IOException) {
                IceLogger.e(TAG, "Failure", e)
            }
        }

        /**
         * Applies only to a json subtype with non-empty text. A JSON object with a "d" key is
         * unwrapped to that value as a string, and an empty value yields null. Any other text goes
         * through IceHtmlRenderer.fromHtml and its string form is returned. For example,
         * {"d":"abc"} gives abc, {"a":1} gives the rendered original, and a text/xml body is
         * returned as is.
         */
        private fun cleanJsonObject(response: String?, contentType: MediaType): String? {
            var fromHTML: String? = response

            if (contentType.subtype == "json" && response.isNullOrEmpty() == false) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("d")) {
                        val new_response = jsonObject.getString("d")
                        if (Utility.isStringNullOrEmpty(new_response))
                            return null
                        else
                            return new_response
                    }
                } catch (e: JSONException) {
                    // Non-object text only logs here and then falls through to the HTML rendering
                    // below.
                    IceLogger.e(TAG, "Failure", e)
                }
                fromHTML = IceHtmlRenderer.fromHtml(response).toString()
            }
            return fromHTML
        }
    }

    /**
     * Forwards each OkHttp log line to IceLogger at debug level under this class's tag.
     */
    class IceHttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            IceLogger.d(TAG, message)
        }
    }

    /** Interceptor that appends header data as expected. */
    class TokenHeaderInterceptor(private val mContext: Context) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // From API 26 on, the thread's traffic is tagged with its id, negated if negative; for
            // example, id 42 gives tag 42.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var thisThreadId = Thread.currentThread().id.toInt()
                if (thisThreadId < 0) {
                    thisThreadId *= -1
                }
                TrafficStats.setThreadStatsTag(thisThreadId)
            }
            val request = chain.request()
            // header replaces any existing Connection value rather than adding a second one.
            val builder = request.newBuilder().header("Connection", "Keep-Alive")
            val host = request.url.host
            // Only hosts ending in this suffix get the token and OS version headers; other hosts
            // receive neither.
            if (host?.endsWith(".icemain.com") == true) {
                // Add the app token
                val icsToken = mContext.resources.getString(R.string.ics_token)
                builder.header(ICE_TOKEN_KEY, icsToken)
                // Set OS version info
                builder.header(ICE_OS_VERSION_KEY, Build.VERSION.RELEASE)
            }
            // Requests for the feeds radio list get the authorization header
            val baseURL = GlobalSettings.getInstance().feedsUrl
            // The parsed URLs are compared whole, query included, so only an exact match of the
            // feeds base plus radio/radio.json gets the header. toHttpUrl throws if the joined
            // string is not a valid URL, and that exception leaves intercept.
            if (!baseURL.isNullOrEmpty() && request.url == "${baseURL}radio/radio.json".toHttpUrl()) {
                builder.header("X-Authorization", "bsp")
            }
            return chain.proceed(builder.build())
        }
    }

    /** Interceptor that sets the Cache-Control header of responses to the given max age. */
    class CacheControlInterceptor(private val maxAge: Int, private val timeUnit: TimeUnit) :
        Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Replaces the Cache-Control header on every response it sees; for example, maxAge 5
            // with TimeUnit.MINUTES yields max-age=300.
            val originalResponse = chain.proceed(chain.request())
            val cacheControl = CacheControl.Builder().maxAge(maxAge, timeUnit).build()
            return originalResponse.newBuilder()
                .header(CACHE_CONTROL_HEADER, cacheControl.toString())
                .build()
        }

        companion object {
            private const val CACHE_CONTROL_HEADER = "Cache-Control"
        }
    }
}
