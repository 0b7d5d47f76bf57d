// Stand-in of the ID SDK's document processing models (the SDK is not served by any registry).
package com.norrilin.acuantdocumentprocessing.model

import android.graphics.Bitmap
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide

class IdOptions {
    var cardSide: CardSide = CardSide.Front
    var isHealthCard = false
    var isRetrying = false
}

class IdData {
    var image: Bitmap? = null
    var barcodeString: String? = null
}

/** The kind of document; supportedImages lists the pictures it takes as {"Light", "Side"} pairs. */
class DocumentType(val name: String, val supportedImages: List<Map<String, Int>>)

class Classification(val type: DocumentType?)

open class ProcessingResult {
    var error: Error? = null
}

class DataFieldReference(val key: String, val type: String, val value: String?)

class DataFields(val dataFieldReferences: List<DataFieldReference>?)

class IDResult(val instanceID: String, val fields: DataFields?) : ProcessingResult()
