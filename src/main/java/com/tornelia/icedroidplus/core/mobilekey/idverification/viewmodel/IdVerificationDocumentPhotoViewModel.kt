/*
 * Turns a photo file of an ID document into a prepared image for the UI, and signals navigation to
 * the back-side capture screen. evaluateImage checks the path, decodes the file on a new
 * background thread, wraps the bitmap in CroppingData and hands it to
 * NorrilinImagePreparation.evaluateImage. Each possible outcome is posted to the image LiveData as
 * a NorrilinImagePreparationResult: a blank path, an undecodable file, a listener error, a
 * listener success or a thrown exception. Navigation requests go separately through event.
 * Observers see only the read-only LiveData views; the mutable backers stay private.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application
import android.graphics.BitmapFactory

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event

import io.reactivex.disposables.CompositeDisposable

import kotlin.concurrent.thread

class IdVerificationDocumentPhotoViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()

    /**
     * Written only through postValue, so writes from the worker thread and from listener callbacks
     * reach observers on the main thread.
     */
    private val preparedImage =
        MutableLiveData<NorrilinImagePreparationResult>()
    private val mutableEvent =
        MutableLiveData<Event<IdVerificationActivityEvent>>()

    val image: LiveData<NorrilinImagePreparationResult>
        get() = preparedImage
    val event: LiveData<Event<IdVerificationActivityEvent>>
        get() = mutableEvent

    /**
     * Sets value directly rather than posting it, so this must be called on the main thread.
     */
    fun takeDocumentBackSidePhoto() {
        mutableEvent.value =
            Event(IdVerificationActivityEvent.DocumentBackSidePhotoScreen)
    }

    fun evaluateImage(path: String?) {
        // A null, empty or whitespace-only path such as "  " fails at once with code -1, and no
        // thread is started.
        if (path.isNullOrBlank()) {
            preparedImage.postValue(NorrilinImagePreparationResult.NorrilinImagePreparationError(Error(-1, "Image path is empty")))
            return
        }
        // Decoding and evaluation run off the main thread; results are posted back
        thread {
            // Catches any Throwable raised while decoding or while starting the evaluation, so a
            // failure on the worker thread still ends in an error result.
            try {
                // decodeFile returns null instead of throwing when the file is missing or is not a
                // decodable image, hence the null check below.
                val bitmap = BitmapFactory.decodeFile(path)
                if (bitmap == null) {
                    preparedImage.postValue(
                        NorrilinImagePreparationResult.NorrilinImagePreparationError(
                            Error(
                                -2,
                                "Unable to decode a bitmap"
                            )
                        )
                    )
                } else {
                    // The whole decoded bitmap is set as the image of a fresh CroppingData; no
                    // other cropping fields are set here.
                    val cropBounds = CroppingData()
                    cropBounds.image = bitmap

                    // The outcome arrives through the listener; the surrounding try covers only
                    // exceptions thrown synchronously from this call, not anything raised later
                    // inside the callbacks.
                    NorrilinImagePreparation.evaluateImage(
                        getApplication(),
                        cropBounds,
                        object : EvaluateImageListener {
                            override fun onError(error: Error) {
                                preparedImage.postValue(
                                    NorrilinImagePreparationResult.NorrilinImagePreparationError(error)
                                )
                            }

                            override fun onSuccess(image: NorrilinImage) {
                                preparedImage.postValue(
                                    NorrilinImagePreparationResult.NorrilinImagePreparationSuccess(image)
                                )
                            }
                        }
                    )
                }
            } catch (t: Throwable) {
                // Logs the throwable before converting it to an error result with code -1, the
                // same code used for a blank path.
                IceLogger.e("IdVerificationDocumentPhotoViewModel", "Failed to prepare image", t)
                preparedImage.postValue(
                    NorrilinImagePreparationResult.NorrilinImagePreparationError(
                        Error(
                            -1,
                            t.localizedMessage
                        )
                    )
                )
            }
        }
    }

    override fun onCleared() {
        // Releases anything added to the composite when the ViewModel is destroyed.
        subscriptions.clear()
    }

    sealed class IdVerificationActivityEvent {
        object DocumentBackSidePhotoScreen : IdVerificationActivityEvent()
    }

    /**
     * Every outcome of evaluateImage is reported as one of these two cases, so observers branch
     * only on error versus success.
     */
    sealed class NorrilinImagePreparationResult {
        data class NorrilinImagePreparationError(val error: Error) : NorrilinImagePreparationResult()
        data class NorrilinImagePreparationSuccess(val data: NorrilinImage) :
            NorrilinImagePreparationResult()
    }
}
