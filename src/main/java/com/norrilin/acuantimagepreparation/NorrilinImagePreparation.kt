package com.norrilin.acuantimagepreparation

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.util.Log

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.background.EvaluationTask
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener

object NorrilinImagePreparation {

    /**
     * Gates cropMrz, detectMrz and threshold. Those methods check only this flag, not
     * isInitialized, so they work whenever the Ozone authorization is granted.
     */
    private var isOzoneAllowed = false
    internal var isInitialized = false
    internal var isInitializing = false

    /**
     * This method is used to start an image evaluation task to evaluate the image quality.
     * @param context Context using this class.
     * @param croppingData data of the image to evaluate.
     * @param listener listener to be notified when evaluation of image quality is finished.
     * @return a AsyncTask
     */
    fun evaluateImage(
        context: Context,
        croppingData: CroppingData,
        listener: EvaluateImageListener
    ): AsyncTask<String, String, String> {
        // Every non-Ozone operation requires init to have set isInitialized first; otherwise it
        // throws before any image work starts.
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        // The task is already started when returned; keep the reference to cancel it or query its
        // status.
        return EvaluationTask(context, croppingData, listener).execute()
    }

    /**
     * Takes in a CroppingData object, returns a cropped image.
     *
     * Note: This method crops the image on the calling thread.
     * We advise to use this method in the background thread or non UI thread to crop the image.
     */
    fun crop(data: CroppingData?): Image {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        // The processing mode is read from the current Credential on every call, so a change to it
        // affects the next crop.
        return ImageProcessing.crop(data, Credential.get().auth.processingMode)
    }

    /**
     * Takes in a CroppingData object, returns a cropped image and the time it took to process it.
     *
     * Note: This method crops the image on the calling thread.
     * We advise to use this method in the background thread or non UI thread to crop the image.
     */
    internal fun cropDetailed(data: CroppingData?): Pair<Image, Long> {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.cropDetailed(data, Credential.get().auth.processingMode)
    }

    /**
     * Takes in a CroppingData object, and the result returned from crop, returns a cropped Mrz region of the passport
     * image that can be used in optical character recognition (OCR).
     *
     * Note: This method crops the image on the calling thread.
     * We advise to use this method in the background thread or non UI thread to crop the image.
     */
    fun cropMrz(data: CroppingData?, image: Image?): Image {
        // A missing authorization throws instead of returning an empty image, so callers must
        // catch IllegalStateException.
        if (isOzoneAllowed)
            return ImageProcessing.cropMrz(data, image)
        throw IllegalStateException("Not authorized for Ozone")
    }

    /**
     * Takes in a CroppingData object, returns a preview of the image from the data provided.
     * That can be used to show the crop preview on screen.
     *
     * Note: This method detects the image on the calling thread.
     * We advise to use this method in the background thread or non UI thread to detect the image.
     */
    fun detect(data: CroppingData?): Image {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.detect(data)
    }

    /**
     * Takes in a CroppingData object, returns a preview of the Mrz
     * region of the passport image that can be used to show the crop preview on screen.
     *
     * Note: This method detects the image on the calling thread.
     * We advise to use this method in the background thread or non UI thread to detect the image.
     */
    fun detectMrz(data: CroppingData?): Image {
        if(isOzoneAllowed)
            return ImageProcessing.detectMrz(data)
        throw IllegalStateException("Not authorized for Ozone")
    }

    /**
     * Takes in a image Bitmap, returns a threshold processed Mrz region of the passport
     * image that can be used in optical character recognition (OCR).
     */
    fun threshold(data: Bitmap?): Bitmap {
        if (isOzoneAllowed)
            return ImageProcessing.threshold(data)
        throw IllegalStateException("Not authorized for Ozone")
    }

    /**
     * Takes in a image Bitmap, returns a Bitmap scaled to targetWidth.
     */
    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.resize(bitmap, targetWidth)
    }

    /**
     * Takes in a image Bitmap, returns a sharpness score.
     */
    fun sharpness(image: Bitmap?): Int {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScore(image)
    }

    /**
     * Takes in a image Bitmap, returns a sharpness score and the time it took to process it.
     */
    internal fun sharpnessDetailed(image: Bitmap?): Pair<Int, Long> {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScoreDetailed(image)
    }

    /**
     * Takes in a image Bitmap, returns a glare score.
     */
    fun glare(image: Bitmap?): Int {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.glareScore(image)
    }

    /**
     * Takes in a image Bitmap, returns a glare score and the time it took to process it.
     */
    internal fun glareDetailed(image: Bitmap?): Pair<Int, Long> {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.glareScoreDetailed(image)
    }

    /**
     * Takes in a image Bitmap, returns a pair containing the moire pattern result.
     */
    internal fun moire(image: Bitmap?): Pair<Int, Int> {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScore(image)
    }

    /**
     * Takes in a image Bitmap, returns a pair containing the moire pattern result.
     * The second value in the outer pair is the time it took to process the image.
     */
    internal fun moireDetailed(image: Bitmap?): Pair<Pair<Int, Int>, Long> {
        if(!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScoreDetailed(image)
    }

    /**
     * Unlike the other methods, this does not require initialization.
     */
    internal fun getCvmlVersion(): String {
        return ImageProcessing.getCvmlVersion()
    }

    internal fun init(secureAuthorizations: SecureAuthorizations) {
        // Both flags are overwritten on every call, so a later call whose authorizations lack
        // basicAuth turns initialization off again for every guarded method.
        isOzoneAllowed = secureAuthorizations.ozoneAuth
        isInitialized = secureAuthorizations.basicAuth
    }

    /**
     * Pass in a Credential with the id endpoint set in credential.endpoints.
     * The listener is notified through InitializationListener.initializationFinished when initialization ends.
     *
     * Note: Deprecated. Use ImageProcessorInitializer along with norrilinCommon init method.
     */
    @Deprecated("Should not be used, Instead use the ImageProcessorInitializer along with acuantcommons " +
            "init methods")
    @Synchronized
    fun init(credential: Credential?, listener: InitializationListener) {
        // Only an uninitialized object starts a network initialization. Once initialized, the
        // listener is answered at once without contacting the endpoint again.
        if (!this.isInitialized) {
            if (credential != null) {
                this.isInitializing = true
                val endpoints = credential.endpoints
                this.intialize(credential, endpoints, listener)
            }
        } else if (this.isInitializing) {
            // Error code -4 tells the caller an initialization is still in progress rather than
            // finished.
            listener.initializationFinished(Error(-4, "Initialization not finished"))
        } else {
            listener.initializationFinished(null)
        }
    }

    private fun intialize(credential: Credential, endpoints: Endpoints, listener: InitializationListener) {
        val initialize = ConnectInitializationWS(
            credential.username,
            credential.password,
            credential.subscription,
            endpoints.idEndpoint
        )
        initialize.listener = IntializeNetworkListener(listener, credential)
        // executeOnExecutor exists only from API 11. There the thread pool lets this request run
        // alongside other AsyncTasks instead of queuing behind them on the default serial
        // executor.
        if (Build.VERSION.SDK_INT >= 11) {
            initialize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            initialize.execute()
        }
    }

    internal fun callListener(listener: InitializationListener?, error: Error?) {
        // Cleared before the listener runs, so the listener may call init again and will not be
        // answered with the "not finished" error.
        this.isInitializing = false
        if (error != null) {
            // A null error means success, so only failures are logged.
            Log.e(
                "Error Exception:",
                String.format(
                    "Failed to initialize, code: %d, description: %s",
                    error.errorCode,
                    error.errorDescription
                )
            )
        }
        // The listener may be null; the state reset above still happens in that case.
        listener?.initializationFinished(error)
    }
}
