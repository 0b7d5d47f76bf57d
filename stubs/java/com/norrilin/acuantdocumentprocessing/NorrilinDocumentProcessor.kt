// Stand-in of the ID SDK's document processor (the SDK is not served by any registry): it sends
// the document pictures to the document service at the credential's idEndpoint (a stand-in here)
// and reads back the document's classification and fields. Callbacks come on the main thread.
package com.norrilin.acuantdocumentprocessing

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.DataFieldReference
import com.norrilin.acuantdocumentprocessing.model.DataFields
import com.norrilin.acuantdocumentprocessing.model.DocumentType
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object NorrilinDocumentProcessor {
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    private fun request(method: String, path: String, body: ByteArray?, contentType: String?): JSONObject {
        val credential = Credential.get() ?: throw IllegalStateException("Credentials not set")
        val connection = URL(credential.endpoints.idEndpoint.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential, true))
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.readText().orEmpty()
            if (code >= 400) throw IllegalStateException("Document service: $code $text")
            return JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }

    private fun <T> run(call: () -> T, deliver: (T?, Error?) -> Unit) {
        executor.execute {
            val (result, error) = try {
                call() to null
            } catch (e: Exception) {
                null to Error(-2, e.message)
            }
            main.post { deliver(result, error) }
        }
    }

    fun createInstance(options: IdOptions, listener: CreateInstanceListener) = run({
        request("POST", "/document/instances", JSONObject().put("healthCard", options.isHealthCard).toString().toByteArray(),
            "application/json").getString("id")
    }) { id, error -> listener.instanceCreated(id, error) }

    fun uploadImage(instanceId: String?, data: IdData, options: IdOptions, listener: UploadImageListener) = run({
        val jpeg = ByteArrayOutputStream().also { data.image!!.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val side = if (options.cardSide == CardSide.Back) 1 else 0
        val query = "?side=$side" + (data.barcodeString?.let { "&barcode=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
        val json = request("POST", "/document/instances/$instanceId/images$query", jpeg, "image/jpeg")
        json.optJSONObject("type")?.let { type ->
            val images = type.getJSONArray("supportedImages")
            DocumentType(type.getString("name"), (0 until images.length()).map { i ->
                images.getJSONObject(i).let { mapOf("Light" to it.getInt("Light"), "Side" to it.getInt("Side")) }
            })
        }.let { Classification(it) }
    }) { classification, error -> listener.imageUploaded(error, classification) }

    fun getData(instanceId: String?, isHealthCard: Boolean, listener: GetDataListener) = run<ProcessingResult>({
        val json = request("GET", "/document/instances/$instanceId", null, null)
        val fields = json.getJSONArray("fields")
        IDResult(instanceId!!, DataFields((0 until fields.length()).map { i ->
            fields.getJSONObject(i).let { DataFieldReference(it.getString("key"), it.getString("type"), it.optString("value", null)) }
        }))
    }) { result, error -> listener.processingResultReceived(result ?: ProcessingResult().also { it.error = error }) }
}
