/*
 * Drives the step-by-step capture flow of an ID verification. Callers report the document and
 * selfie photo stages through state, ask for the capture screens through event, and park capture
 * results in public fields for later steps. The captured document bitmap is written to a JPEG file
 * in the cache directory on a separate thread. Its path becomes readable through
 * capturedDocumentUri once that write finishes. When the ViewModel is cleared, that file is
 * deleted on another background thread.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import io.reactivex.disposables.CompositeDisposable
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

class IdVerificationStepsViewModel(application: Application) : AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()

    private val mutableState: MutableLiveData<IdVerificationStepsState> =
        MutableLiveData()
    private val mutableEvent: MutableLiveData<Event<IdVerificationActivityEvent>> =
        MutableLiveData()

    val state: LiveData<IdVerificationStepsState> get() = mutableState
    val event: LiveData<Event<IdVerificationActivityEvent>> get() = mutableEvent

    var idProcessingResult: IDResult? = null
    var capturedDocumentUri: String? = null
        private set

    var capturedSelfieUri: String? = null
    var capturedFaceUri: String? = null
    var isFromDocument: Boolean = false

    var documentClassification: Classification? = null

    fun storeDocumentClassification(classification: Classification?) {
        documentClassification = classification
    }

    /**
     * These state setters use setValue, so they must be called on the main thread.
     */
    fun documentPhotoSuccess() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_SUCCESS)
    }

    fun documentPhotoFail() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_FAIL)
    }

    fun scanningDocumentInProgress() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_IN_PROGRESS)
    }

    fun selfPhotoSuccess() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_SELF_PHOTO_SUCCESS)
    }

    fun selfPhotoFail() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_SELF_PHOTO_FAIL)
    }

    fun scanningSelfInProgress() {
        mutableState.setValue(IdVerificationStepsState.SCANNING_SELF_PHOTO_IN_PROGRESS)
    }

    /**
     * Posts a request for the activity to open the document capture screen; state is left as it
     * was.
     */
    fun takeDocumentPhoto() {
        mutableEvent.value = Event(IdVerificationActivityEvent.DocumentPhotoScreen)
    }

    fun takeSelfPhoto() {
        mutableEvent.value = Event(IdVerificationActivityEvent.SelfPhotoScreen)
    }

    /**
     * Every call writes to the same file name, so a new capture replaces the previous one.
     * capturedDocumentUri keeps its old value until the thread finishes, and it is set to null if
     * the write fails, even when an earlier capture succeeded.
     */
    fun storeCapturedDocument(document: Bitmap) {
        thread {
            val file = runCatching {
                File(getApplication<Application>().cacheDir, "CapturedDocumentPhoto").apply {
                    deleteOnExit()
                    // Quality 100 asks for the highest JPEG quality. use closes the stream even if
                    // compress throws, and runCatching then catches that exception.
                    BufferedOutputStream(FileOutputStream(this)).use { output ->
                        document.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    }
                }
            }.onFailure {
                IceLogger.e("IdVerificationStepsViewModel", "Failed to store captured document", it)
            }
            capturedDocumentUri = file.getOrNull()?.path
        }
    }

    override fun onCleared() {
        subscriptions.clear()
        // Only a path saved by a successful write is deleted, and a failed delete is ignored.
        capturedDocumentUri?.let { path ->
            thread {
                runCatching { File(path).delete() }
            }
        }
    }

    enum class IdVerificationStepsState {
        SCANNING_DOCUMENT_PHOTO_SUCCESS,
        SCANNING_DOCUMENT_PHOTO_FAIL,
        SCANNING_DOCUMENT_PHOTO_IN_PROGRESS,
        SCANNING_SELF_PHOTO_SUCCESS,
        SCANNING_SELF_PHOTO_FAIL,
        SCANNING_SELF_PHOTO_IN_PROGRESS,
        SCANNING_PROCESSED
    }

    sealed class IdVerificationActivityEvent {

        object DocumentPhotoScreen : IdVerificationActivityEvent()

        object SelfPhotoScreen : IdVerificationActivityEvent()
    }
}
