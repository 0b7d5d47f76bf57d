/*
 * Runs one authorization request for a stored credential off the main thread and reports what the
 * service allows. doInBackground posts a small JSON query to the configured endpoint's /authorize
 * path and keeps the status code and reply text in two fields. onPostExecute, which AsyncTask runs
 * afterwards on the main thread, turns that text into a SecureAuthorizations, copies the flags
 * into the global Credential, and passes the result and the status code to the listener. An
 * AsyncTask instance can be executed only once, so each request needs a new instance.
 */
package com.norrilin.acuantcommon.initializer

import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.type.ProcessingMode

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Formatter

import org.json.JSONArray
import org.json.JSONObject

class AcasInitializationWS(private val credential: Credential, private val acasListener: AcasListener) : AsyncTask<Any, Any, Any>() {

    companion object {
        private val OZONE_CONFIG = "admin.norrilin.net/ozone"
    }
    /**
     * Stays -1 when the request fails before a status line is read, and the listener receives that
     * -1 unchanged.
     */
    private var responseCode = -1
    /**
     * Holds the body on a 200 reply, the HTTP reason phrase on other codes, or the exception
     * message on failure; parseAcasText grants nothing unless this parses as a JSON object.
     */
    private var responseText: String? = null

    override fun doInBackground(vararg objects: Any): Any? {
        val url: HttpURLConnection
        try {

            val authorizationUrl = Formatter().format("%s/authorize", credential.endpoints.acasEndpoint).toString()
            url = URL(authorizationUrl).openConnection() as HttpURLConnection
            try {
                url.requestMethod = "POST"
                url.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential, true))
                url.setRequestProperty("Accept", "application/json")
                // addRequestProperty appends rather than replaces, so both Cache-Control
                // directives are sent.
                url.addRequestProperty("Cache-Control", "no-cache")
                url.addRequestProperty("Cache-Control", "max-age=0")
                url.useCaches = false
                // Both timeouts are one minute, given in milliseconds.
                url.readTimeout = 60000
                url.connectTimeout = 60000
                // doOutput must be true before outputStream is requested, or the connection will
                // not hand out a request body stream.
                url.doOutput = true


                val outputStream = url.outputStream
                val outputStreamWriter = OutputStreamWriter(outputStream, "UTF-8")
                val writer = PrintWriter(outputStreamWriter, true)

                // Body sent: {"sub":"@self","q":["admin.norrilin.net/ozone"]}. The reply is expected
                // to key its answer by the same OZONE_CONFIG string.
                val settingJsonObject = JSONObject()
                settingJsonObject.put("sub", "@self")
                val q = JSONArray()
                q.put(OZONE_CONFIG)
                settingJsonObject.put("q", q)

                val settingStr = settingJsonObject.toString()
                // Encoding explicitly as UTF-8 keeps the body bytes the same whatever the device's
                // default charset is.
                val settingByteArr = settingStr.toByteArray(charset("UTF-8"))
                outputStream.write(settingByteArr, 0, settingByteArr.size)
                outputStream.flush()

                // Reading responseCode sends the request and waits for the status line, so it has
                // to come after the body is flushed.
                responseCode = url.responseCode
                responseText = url.responseMessage
                // Only a 200 reply has its body read, with its lines joined without separators;
                // for any other code the reason phrase stays in responseText.
                if (responseCode == 200) {
                    val input = BufferedReader(InputStreamReader(url.inputStream))
                    val buf = StringBuffer()
                    var line: String? = input.readLine()
                    while (line != null) {
                        buf.append(line)
                        line = input.readLine()
                    }
                    input.close()
                    responseText = buf.toString()
                }
            } catch (e: Exception) {
                throw e
            } finally {
                url.disconnect()
            }
        } catch (e: Exception) {
            // A failure after the status was read keeps that code, for example 200 paired with an
            // error message as text.
            responseText = e.message
        }
        // The outcome travels through the two fields, not through the return value.
        return null
    }

    /**
     * Null or non-JSON text gives all defaults and leaves Credential untouched; parsed JSON always
     * sets Authentication mode, plus basic authorization when the code is 200. Example: code 200
     * with a body mapping OZONE_CONFIG to "t" yields basicAuth true, ozoneAuth true and
     * Authentication, and marks the account active, the license activated and NFC reading allowed.
     */
    private fun parseAcasText(acasText: String?, responseCode: Int): SecureAuthorizations {
        val secureAuthorizations = SecureAuthorizations()
        if (acasText != null) {
            val jsonObject: JSONObject
            try {
                jsonObject = JSONObject(acasText)
            } catch (e: Exception) {
                e.printStackTrace()
                return secureAuthorizations
            }

            if (jsonObject.has(OZONE_CONFIG)) {
                // Only the exact strings "true" or "t" count; any other value, "True" included,
                // sets both flags to false.
                val secure = jsonObject.getString(OZONE_CONFIG).equals("true") || jsonObject.getString(OZONE_CONFIG).equals("t")
                Credential.get().auth.isNfcReadingAllowed = secure
                secureAuthorizations.ozoneAuth = secure
            }
            // Set for any parsed JSON object, even when the status code is not 200.
            Credential.get().auth.documentProcessingMode = ProcessingMode.Authentication
            secureAuthorizations.processingMode = ProcessingMode.Authentication
            if (responseCode == 200) {
                Credential.get().auth.setAccountStatus(true)
                Credential.get().auth.setLicenseKeyActivated(true)
                secureAuthorizations.basicAuth = true
            }
        }
        return secureAuthorizations
    }

    /**
     * Runs on the main thread after doInBackground, so the listener is called on that thread.
     */
    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)
        val secureAuthorizations = parseAcasText(responseText, responseCode)
        acasListener.networkRequestCompleted(secureAuthorizations, responseCode)
    }
}
