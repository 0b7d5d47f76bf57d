/*
 * Reads SDK configuration from an XML asset into the global Credential and starts the
 * authorization request that decides what the SDK may do. Every public entry point goes through
 * intialize. It loads the file only when no Credential exists yet, or else just replaces the
 * token. It then either starts an AcasInitializationWS whose listener is a WsTask built from the
 * callback, packages and context, or reports failure through the callback. parseXml can also be
 * called on its own to fill Credential from any stream, and failures reach callers as
 * NorrilinException with a short message.
 */
package com.norrilin.acuantcommon.initializer

import android.content.Context
import android.os.AsyncTask
import android.os.Build

import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error

import java.io.IOException
import java.io.InputStream

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class NorrilinInitializer {
    companion object {
        /**
         * While this is set, further calls return null and start nothing. It is cleared when the
         * call returns or throws.
         */
        private var isInitializing = false

        /**
         * Initialize using a xml file on the local assets folder.
         *
         * @param filePath The path for the xml file.
         * @param context Android context.
         * @param callback Listener to handle the service success or errors.
         */
        @JvmStatic
        @Throws(NorrilinException::class)
        fun initialize(filePath: String? = null, context: Context, packages: List<INorrilinPackage>? = null, callback: INorrilinPackageCallback? = null): AsyncTask<*, *, *>? {
            // Same as intialize with no token, so an existing Credential is reused unchanged.
            return intialize(filePath, context, packages, callback)
        }

        /**
         * Initialize the sdk for the token generated.
         *
         * @param filePath The config containing the enttpoints.
         * @param token The token to authorize the sdk.
         * @param context Android context.
         * @param callback Listener to handle the service success or errors.
         */
        @JvmStatic
        @Throws(NorrilinException::class)
        fun initializeWithToken(filePath: String, token: String, context: Context, packages: List<INorrilinPackage>, callback: INorrilinPackageCallback): AsyncTask<*, *, *>? {
            // If a Credential already exists the file is not read again; only the token is
            // replaced.
            return intialize(filePath, context, packages, callback, token)
        }

        /**
         * This method isn't typed correctly, we should eventually remove it in favor of initialize
         *
         * @param filePath The path for the xml file.
         * @param context Android context.
         * @param callback Listener to handle the service success or errors.
         * */
        @Deprecated("This method name has a typo, use initialize for the same functionality. Eventually this method will be removed")
        @JvmStatic
        @Throws(NorrilinException::class)
        fun intialize(filePath: String? = null, context: Context, packages: List<INorrilinPackage>? = null, callback: INorrilinPackageCallback? = null, token: String? = null): AsyncTask<*, *, *>? {
            // Stays null both when a call is ignored and when the credential is rejected, so a
            // null return does not by itself mean the callback was told anything.
            var acasTask: AsyncTask<*, *, *>? = null
            try {
                if (!isInitializing) {
                    isInitializing = true
                    // The asset is parsed only on first use; a later call naming a different file
                    // keeps the earlier configuration.
                    if (Credential.get() == null && filePath != null) {
                        val `is` = context.assets.open(filePath)
                        parseXml(`is`, token)
                        `is`.close()
                    } else if (token != null && Credential.get() != null) {
                        Credential.setToken(token)
                    }
                    // When success is false no request is sent, and the callback, if given,
                    // receives a single Error with code -3.
                    if (Credential.get().success) {
                        acasTask = AcasInitializationWS(Credential.get(), WsTask(callback, packages, context))
                        // From API 11 the task runs on the shared thread pool, so it does not
                        // queue behind other AsyncTasks on the serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            acasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        } else {
                            acasTask.execute()
                        }
                    } else {
                        if (callback != null) {
                            callback.onInitializeFailed(listOf(Error(-3, "Invalid/unapproved endpoint")))
                        }
                    }
                }
            } catch (e: IOException) {
                isInitializing = false
                throw NorrilinException("Could not retrieve config")
            } catch (e: XmlPullParserException) {
                isInitializing = false
                throw NorrilinException("Could not parse config")
            } catch (e: Exception) {
                isInitializing = false
                e.printStackTrace()
                throw NorrilinException("Could not initialize")
            } finally {
                isInitializing = false
            }
            //need to wait for the result of the validation
            return acasTask
        }

        /**
         * Walks the pull-parser events once, remembering the name of the element just opened and
         * storing the next text event under it when that name matches one of the constants below.
         * Missing elements stay null and a repeated element keeps its last value. Example:
         * <acas_endpoint>X</acas_endpoint> sets acasUrl to X.
         */
        @JvmStatic
        @JvmOverloads
        @Throws(XmlPullParserException::class, IOException::class)
        fun parseXml(inputStream: InputStream, token: String? = null) {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(inputStream, null)

            var event = parser.eventType
            var tagname = ""

            var username: String? = null
            var password: String? = null
            var subscription: String? = null
            var frmParseUrl: String? = null
            var assureIdParseUrl: String? = null
            var medParseUrl: String? = null
            var passiveLivenessUrl: String? = null
            var acasUrl: String? = null
            var ozoneConfigUrl: String? = null

            while (event != XmlPullParser.END_DOCUMENT) {

                when (event) {
                    // Only the element's own name is kept, so matching ignores where the element
                    // sits in the document.
                    XmlPullParser.START_TAG -> tagname = parser.name
                    XmlPullParser.TEXT -> {
                        when (tagname) {
                            CONFIG_ACU_SUBSCRIPTION -> subscription = parser.text
                            CONFIG_FRM_ENDPOINT -> frmParseUrl = parser.text
                            CONFIG_ASSURE_ENDPOINT -> assureIdParseUrl = parser.text
                            CONFIG_MED_ENDPOINT -> medParseUrl = parser.text
                            CONFIG_PASSIVE_LIVENESS_ENDPOINT -> passiveLivenessUrl = parser.text
                            CONFIG_ACAS_ENDPOINT -> acasUrl = parser.text
                            CONFIG_USERNAME_KEY -> username = parser.text
                            CONFIG_PASSWORD_KEY -> password = parser.text
                            CONFIG_OZONE_ENDPOINT -> ozoneConfigUrl = parser.text
                        }
                    }
                    // Clearing the name stops the whitespace between a closing tag and the next
                    // opening tag from overwriting the value just read.
                    XmlPullParser.END_TAG -> tagname = ""
                }

                event = parser.next()
            }

            // Credential.init receives the username and password from the file, while
            // initWithToken receives the token in their place and never sees them.
            if (token == null) {
                Credential.init(username, password, subscription, frmParseUrl, assureIdParseUrl, medParseUrl, passiveLivenessUrl, acasUrl, ozoneConfigUrl)
            } else {
                Credential.initWithToken(token, subscription, frmParseUrl, assureIdParseUrl, medParseUrl, passiveLivenessUrl, acasUrl, ozoneConfigUrl)
            }
        }

        /**
         * Element names looked up by parseXml; the comparison is exact and case-sensitive.
         */
        private val CONFIG_ACU_SUBSCRIPTION = "norrilin_subscription"

        private val CONFIG_FRM_ENDPOINT = "frm_endpoint"

        private val CONFIG_ASSURE_ENDPOINT = "assureid_endpoint"

        private val CONFIG_MED_ENDPOINT = "med_endpoint"

        private val CONFIG_PASSIVE_LIVENESS_ENDPOINT = "passive_liveness_endpoint"

        private val CONFIG_ACAS_ENDPOINT = "acas_endpoint"

        private val CONFIG_USERNAME_KEY = "norrilin_username"
        private val CONFIG_PASSWORD_KEY = "norrilin_password"
        private val CONFIG_OZONE_ENDPOINT = "ozone_endpoint"
    }
}
