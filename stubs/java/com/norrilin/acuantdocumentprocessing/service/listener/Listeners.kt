// Stand-in of the ID SDK's document processing callbacks (the SDK is not served by any registry).
package com.norrilin.acuantdocumentprocessing.service.listener

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult

interface CreateInstanceListener {
    fun instanceCreated(instanceID: String?, error: Error?)
}

interface UploadImageListener {
    fun imageUploaded(error: Error?, classification: Classification?)
}

interface GetDataListener {
    fun processingResultReceived(result: ProcessingResult?)
}
