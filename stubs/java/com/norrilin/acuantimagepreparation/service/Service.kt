// Stand-in of the ID SDK's older initialization call (the SDK is not served by any registry): it
// checks that the document service answers for the account.
package com.norrilin.acuantimagepreparation.service

import android.os.AsyncTask
import com.norrilin.acuantcommon.model.Error
import java.net.HttpURLConnection
import java.net.URL

interface InitializationListener {
    fun initializationFinished(error: Error?)
}

@Suppress("DEPRECATION")
class ConnectInitializationWS(
    private val username: String?,
    private val password: String?,
    private val subscription: String?,
    private val idEndpoint: String?
) : AsyncTask<Any, Any, Error?>() {
    var listener: InitializationListener? = null

    override fun doInBackground(vararg params: Any): Error? = try {
        val connection = URL("$idEndpoint/subscriptions/$subscription").openConnection() as HttpURLConnection
        val basic = android.util.Base64.encodeToString("$username:$password".toByteArray(), android.util.Base64.NO_WRAP)
        connection.setRequestProperty("Authorization", "Basic $basic")
        val code = connection.responseCode
        connection.disconnect()
        if (code == 200) null else Error(code, "Subscription not available")
    } catch (e: Exception) {
        Error(-2, e.message)
    }

    override fun onPostExecute(result: Error?) {
        listener?.initializationFinished(result)
    }
}
