/*
 * Guides the user through photographing an identity document with the Norrilin camera and
 * uploading it to the Norrilin document processor, first the front side and, when the
 * classification calls for it, the back side. Each camera result goes to the photo view model for
 * evaluation, comes back through its image LiveData, and is checked against sharpness and glare
 * thresholds before the user can confirm or retake it. A confirmed front image creates or reuses a
 * processor instance, and its ID is passed to a second instance of this fragment for the back side
 * so both sides go to the same instance. Once uploads finish, the processing result is stored in
 * the activity-scoped steps view model and the progress/result fragment is shown in the child
 * container. The host activity must implement ProgressListener, which every stage uses to show or
 * hide its progress indicator.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norrilin.acuantcamera.camera.NorrilinCameraActivity
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions
import com.norrilin.acuantcamera.constant.Constants
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.listeners.ProgressListener
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationDocumentPhotoViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel

class IdVerificationDocumentPhotoFragment : Fragment() {
    /**
     * Set in onAttach from the host context, so any call before attachment would throw because the
     * lateinit property is not yet set.
     */
    private lateinit var progressListener: ProgressListener

    /**
     * Scoped to the activity so the captured document, classification and processing result
     * outlive this fragment and reach later steps.
     */
    private val viewModel: IdVerificationStepsViewModel by lazy {
        requireActivity().run {
            ViewModelProvider(this).get(IdVerificationStepsViewModel::class.java)
        }
    }
    /**
     * Scoped to this fragment, so the front and back instances each evaluate and hold their own
     * image.
     */
    private val viewModelDocumentPhoto: IdVerificationDocumentPhotoViewModel by lazy {
        ViewModelProvider(this).get(IdVerificationDocumentPhotoViewModel::class.java)
    }
    /**
     * True only on the back-side instance, which observeEvents creates; it selects the back-side
     * texts in initialize.
     */
    private var backSideRequired = false
    /**
     * Decides which upload path a confirmed image takes: false means front (processFrontImage),
     * true means back (uploadBackImage).
     */
    private var frontCaptured = false
    /**
     * Set when a retry is requested through onActivityResult code 4 and cleared by the
     * failed-image retake button; it lets processFrontImage reuse an existing instance ID.
     */
    private var isRetrying = false
    /**
     * Processor instance ID shared by the front and back uploads and by getData; null until
     * createInstance succeeds or the value is inherited from the front instance.
     */
    private var documentInstanceID: String? = null
    /**
     * PDF417 barcode text from the latest camera result; only uploadBackImage sends it.
     */
    private var capturedBarcodeString: String? = null

    /**
     * Both start as true and are only overwritten in validateImage for a successful preparation
     * result.
     */
    private var isBlurry: Boolean = true
    private var hasGlare: Boolean = true

    private val iceAllatroLogger = IceAllatroLogger()

    companion object {
        private const val BACKSTACK_NAME = "DOCUMENT_PHOTO"
        private const val DOCUMENT_FRAGMENT_TAG = "DOCUMENT_FRAGMENT_TAG"
        private const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"

        // A glare score below this value counts as glare.
        private const val GLARE_THRESHOLD = 50
        // A sharpness score below this value counts as blurry.
        private const val SHARPNESS_THRESHOLD = 50
        // Only this request code is handled in onRequestPermissionsResult; any other code is
        // ignored.
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2

        private const val KEY_BACK_SIDE_REQUIRED = "KEY_BACK_SIDE_REQUIRED"
        private const val KEY_FRONT_CAPTURED = "KEY_FRONT_CAPTURED"
        private const val KEY_DOCUMENT_INSTANCE_ID = "KEY_DOCUMENT_INSTANCE_ID"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement ProgressListener.
        progressListener = context as ProgressListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each read falls back to the field's current value, so values assigned before the
        // fragment was added (as observeEvents does for the back side) stay when the bundle lacks
        // the key.
        savedInstanceState?.let {
            backSideRequired = it.getBoolean(KEY_BACK_SIDE_REQUIRED, backSideRequired)
            frontCaptured = it.getBoolean(KEY_FRONT_CAPTURED, frontCaptured)
            documentInstanceID = it.getString(KEY_DOCUMENT_INSTANCE_ID) ?: documentInstanceID
        }
    }

    /**
     * Only the side flags and the instance ID are saved; isRetrying and capturedBarcodeString
     * return to their defaults after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BACK_SIDE_REQUIRED, backSideRequired)
        outState.putBoolean(KEY_FRONT_CAPTURED, frontCaptured)
        outState.putString(KEY_DOCUMENT_INSTANCE_ID, documentInstanceID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_verification_document_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize calls requireView, so the screen can only be set up once the view exists and
        // camera access is granted; otherwise setup waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initialize()
            observeEvents()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION -> {
                // An empty result array, which happens when the request is interrupted, is treated
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize()
                    observeEvents()
                } else {
                    iceAllatroLogger.error("Norrilin Error", NorrilinException("Camera permission is denied"))
                    // On denial the activity's back stack is popped at once, leaving this step.
                    requireActivity().supportFragmentManager.popBackStackImmediate()
                }
            }
            else -> {

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner so the observer is dropped with the view; each evaluated
        // image hides the progress and is validated as front when frontCaptured is false.
        viewModelDocumentPhoto.image.observe(viewLifecycleOwner, Observer { prepResult ->
            progressListener.showProgress(false)
            validateImage(prepResult, !frontCaptured)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the camera started by takePhoto; with result code 1 the image URL is
        // handed to the view model, whose answer arrives through the image observer.
        if (requestCode == 1 && resultCode == 1) {
            capturedBarcodeString = data?.getStringExtra(Constants.NORRILIN_EXTRA_PDF417_BARCODE)
            // The progress text stays until the image observer hides it.
            progressListener.showProgress(true, getText("sdkCropImageAction"))
            viewModelDocumentPhoto.evaluateImage(data?.getStringExtra(Constants.NORRILIN_EXTRA_IMAGE_URL))
        } else if (requestCode == 3 && resultCode == 3) {
            // The "Confirmed" extra defaults to true, so only an explicit false relaunches the
            // camera; data!! throws if the result carries no intent.
            val confirmed = data!!.getBooleanExtra("Confirmed", true)
            if (!confirmed) {
                takePhoto()
            }
        } else if (requestCode == 4 && resultCode == 4) {
            isRetrying = true
            takePhoto()
        } else {
            progressListener.showProgress(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the host's progress indicator so it does not stay visible after this step is gone.
        progressListener.showProgress(false)
    }

    private fun initialize() {
        // The front and back screens differ only in their texts and in whether the back arrow is
        // shown.
        if (!backSideRequired) {
            setScreenFrontImage()
        } else {
            setScreenBackImage()
        }
    }

    private fun observeEvents() {
        // Events are read through contentIfNotHandled, so a delivered event is acted on once;
        // other event values are ignored.
        viewModelDocumentPhoto.event.observe(this, Observer {
            when(it?.contentIfNotHandled) {
                IdVerificationDocumentPhotoViewModel.IdVerificationActivityEvent.DocumentBackSidePhotoScreen -> {
                    // The back side gets its own fragment instance, which must inherit the
                    // document instance ID so both sides upload to the same Norrilin instance.
                    showFragment(IdVerificationDocumentPhotoFragment().apply {
                        // These assignments run before the new fragment is added, and its onCreate
                        // keeps them because its saved-state bundle is null.
                        backSideRequired = true
                        frontCaptured = true
                        this.documentInstanceID = this@IdVerificationDocumentPhotoFragment.documentInstanceID
                    })
                }
                else -> {}
            }
        })
    }

    private fun setScreenFrontImage() {
        val view = requireView()

        // All visible texts come from getText keys, so an empty string is shown when the fragment
        // is not added.
        view.findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).let {
            it.text = getText("documentFrontImageTitle")
        }

        view.findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).let {
            it.text = getText("documentFrontImageDescription")
        }

        view.findViewById<TextViewPlus>(R.id.shutterButton).let {
            it.text = getText("documentFrontImageShutterButton")
            it.setOnClickListener {
                // The progress opened here is closed either by the image observer after evaluation
                // or by onActivityResult for any other result.
                progressListener.showProgress(true, getText("sdkOpenCameraAction"))
                takePhoto()
            }
        }

        view.findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            // On the front screen the back arrow leaves the whole activity; the back screen hides
            // it, so the flow cannot be left halfway.
            requireActivity().finish()
        }
    }

    private fun setScreenBackImage() {
        val view = requireView()

        view.findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).let {
            it.text = getText("documentBackImageTitle")
        }

        view.findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).let {
            it.text = getText("documentBackImageDescription")
        }

        view.findViewById<TextViewPlus>(R.id.shutterButton).let {
            it.text = getText("documentBackImageShutterButton")
            it.setOnClickListener {
                progressListener.showProgress(true, getText("sdkOpenCameraAction"))
                takePhoto()
            }
        }

        view.findViewById<ImageView>(R.id.arrowBack).let {
            it.visibility = View.GONE
        }
    }

    private fun takePhoto() {
        // Auto-capture is off, so the user presses the shutter in the camera; the captured image
        // and any PDF417 barcode come back through onActivityResult with request code 1.
        val intent = Intent(requireContext(), NorrilinCameraActivity::class.java).apply {
            putExtra(
                Constants.NORRILIN_EXTRA_CAMERA_OPTIONS,
                NorrilinCameraOptions.DocumentCameraOptionsBuilder().setAllowBox(true).setAutoCapture(false).build()
            )
        }
        startActivityForResult(intent, 1)
    }

    private fun validateImage(prepResult: IdVerificationDocumentPhotoViewModel.NorrilinImagePreparationResult, isFrontImage: Boolean) {
        when (prepResult) {
            is IdVerificationDocumentPhotoViewModel.NorrilinImagePreparationResult.NorrilinImagePreparationSuccess -> {
                // Example: sharpness 70 and glare 80 give neither flag and lead to
                // successfulImage; sharpness 40 marks the image blurry and leads to failedImage
                // with the preview still shown.
                isBlurry = prepResult.data.sharpness < SHARPNESS_THRESHOLD
                hasGlare = prepResult.data.glare < GLARE_THRESHOLD

                if (!isBlurry && !hasGlare) {
                    successfulImage(prepResult.data.image, isFrontImage)
                } else {
                    failedImage(prepResult.data.image)
                }
            }
            is IdVerificationDocumentPhotoViewModel.NorrilinImagePreparationResult.NorrilinImagePreparationError -> {
                // The error code and description are logged, and the failed screen shows no
                // preview.
                iceAllatroLogger.error("Image processing failed [${prepResult.error.errorCode}:${prepResult.error.errorDescription}]")
                failedImage(null)
            }
            else -> failedImage(null)
        }
    }

    private fun successfulImage(preview: Bitmap?, isFrontImage: Boolean) {
        showResult()
        val view = requireView()
        // Uses safe calls, so layouts lacking these views are skipped instead of throwing.
        view.findViewById<LinearLayout>(R.id.buttons)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.layoutFailedPhoto)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.actionBarCapturedImage)?.visibility = View.VISIBLE

        view.findViewById<TextViewPlus>(R.id.button)?.let {
            it.text = getText("documentRetakeButton")
            it.setOnClickListener {
                // Retake relaunches the camera without touching isRetrying, unlike the retake
                // button on the failed screen.
                takePhoto()
            }
        }
        view.findViewById<TextViewPlus>(R.id.confirmButton)?.let {
            it.text = getText("documentContinueButton")
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                // isFrontImage was fixed in validateImage from frontCaptured, so Continue on the
                // back-side instance leads to uploadBackImage.
                confirm(isFrontImage)
            }
        }
        setImagePreview(preview)
    }

    private fun failedImage(preview: Bitmap?) {
        showResult()
        val view = requireView()
        // Unlike successfulImage, these lookups are not null-safe, so the layout must contain
        // these views.
        view.findViewById<LinearLayout>(R.id.actionBarCapturedImage).visibility = View.GONE
        view.findViewById<TextViewPlus>(R.id.shutterButton).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.buttons)?.visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.layoutFailedPhoto).visibility = View.VISIBLE

        view.findViewById<TextViewPlus>(R.id.retakePhotoTitle).let {
            it.text = getText("documentFailedTitle")
        }

        view.findViewById<TextViewPlus>(R.id.retakePhotoDescription).let {
            it.text = getText("documentFailedDescription")
        }

        view.findViewById<TextViewPlus>(R.id.retakeButton).let {
            it.text = getText("documentFailedRetakeButton")
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                // A retake after a failed capture is a fresh attempt, so a later front
                // confirmation creates a new processor instance instead of reusing the old ID.
                isRetrying = false
                takePhoto()
            }
        }

        setImagePreview(preview)
    }

    private fun showResult() {
        val view = requireView()
        // Switches the layout from the instructions screen to the captured-image screen; both the
        // success and failure paths call it first.
        view.findViewById<ImageView>(R.id.backgroundImg).setImageResource(R.drawable.id_verification_photo_confirmation_bg)
        view.findViewById<LinearLayout>(R.id.layoutDescription).visibility = View.GONE
        view.findViewById<ImageView>(R.id.arrowBack).visibility = View.GONE
    }

    private fun confirm(isFront: Boolean) {
        // The image is read again from the view model instead of being passed in, so it is always
        // the last evaluated result; anything other than a success yields null.
        val capturedFrontImage = when (val result = viewModelDocumentPhoto.image.value) {
            is IdVerificationDocumentPhotoViewModel.NorrilinImagePreparationResult.NorrilinImagePreparationSuccess -> result.data.image
            else -> null
        }
        if (capturedFrontImage == null) {
            progressListener.showProgress(false)
            error(
                getText("documentClassificationError"),
                getText("documentClassificationErrorDescription")
            )
            return
        }

        // Both branches receive the same bitmap; the variable name does not limit it to the front
        // side.
        if (isFront) {
            processFrontImage(capturedFrontImage)
        } else {
            uploadBackImage(capturedFrontImage)
        }
    }

    private fun processFrontImage(capturedFrontImage: Bitmap?) {
        progressListener.showProgress(true, getText("sdkClassifyImageAction"))

        val idOptions = IdOptions().apply {
            cardSide = CardSide.Front
            isHealthCard = false
            // Passes the fragment's retry flag to the processor options, not the options' own
            // property.
            isRetrying = this@IdVerificationDocumentPhotoFragment.isRetrying
        }
        val idData = IdData().apply {
            image = capturedFrontImage
        }

        // The front image is stored in the steps view model before any network call, so it is kept
        // even if the upload fails.
        viewModel.storeCapturedDocument(requireNotNull(capturedFrontImage))

        // A retry with a known instance ID uploads to that instance; every other case creates a
        // new instance first.
        if (isRetrying && documentInstanceID != null) {
            uploadFrontImage(requireNotNull(documentInstanceID), idData, idOptions)
        } else {
            NorrilinDocumentProcessor.createInstance(
                idOptions,
                object : CreateInstanceListener {
                    override fun instanceCreated(instanceID: String?, error: Error?) {
                        // A null ID without an error still counts as a failure; the message is the
                        // error description or an empty string.
                        if (error != null || instanceID == null) {
                            progressListener.showProgress(false)
                            error(getText("documentError"), error?.errorDescription ?: "")
                            return
                        }

                        // Stored before uploading so the back side and getProcessingResults use
                        // the same instance.
                        documentInstanceID = instanceID
                        uploadFrontImage(instanceID, idData, idOptions)
                    }
                }
            )
        }
    }

    private fun uploadFrontImage(instanceID: String, idData: IdData, idOptions: IdOptions) {
        progressListener.showProgress(true, getText("sdkUploadImageAction"))
        NorrilinDocumentProcessor.uploadImage(
            instanceID,
            idData,
            idOptions,
            object : UploadImageListener {
                override fun imageUploaded(error: Error?, classification: Classification?) {
                    if (error == null) {
                        // Example: a classification whose supported images include one with Light
                        // 0 and Side 1 stores the classification and moves to the back-side step;
                        // otherwise the results are fetched at once.
                        if (isBackSideRequired(classification)) {
                            viewModel.storeDocumentClassification(classification)
                            // observeEvents answers the DocumentBackSidePhotoScreen event by
                            // opening a new instance of this fragment for the back side.
                            viewModelDocumentPhoto.takeDocumentBackSidePhoto()
                        } else {
                            getProcessingResults()
                        }
                    } else {
                        progressListener.showProgress(false)
                        error(getText("documentError"), getText("documentErrorDescription"))
                    }
                }
            }
        )
    }

    private fun uploadBackImage(capturedBackImage: Bitmap?) {
        progressListener.showProgress(true, getText("sdkUploadImageAction"))

        // Back uploads never pass a retry flag, whatever isRetrying holds.
        val idOptions = IdOptions().apply {
            cardSide = CardSide.Back
            isHealthCard = false
            isRetrying = false
        }
        val idData = IdData().apply {
            image = capturedBackImage
            // The barcode from the back-side capture travels with the image.
            barcodeString = capturedBarcodeString
        }

        // documentInstanceID here is the value inherited from the front instance through
        // observeEvents or restored from saved state.
        NorrilinDocumentProcessor.uploadImage(
            documentInstanceID, idData, idOptions,
            object : UploadImageListener {
                override fun imageUploaded(error: Error?, classification: Classification?) {
                    if (error == null) {
                        getProcessingResults()
                    } else if (isAdded) {
                        progressListener.showProgress(false)
                        error(getText("documentError"), getText("documentErrorDescription"))
                    }
                }
            }
        )
    }

    private fun getProcessingResults() {
        // Called after the last upload, front only or front and back, to fetch the extracted data
        // for the shared instance.
        NorrilinDocumentProcessor.getData(
            documentInstanceID,
            false,
            object : GetDataListener {
                override fun processingResultReceived(result: ProcessingResult?) {
                    // A result arriving after the fragment is detached is ignored.
                    if (isAdded) {
                        // A null result or one carrying an error shows the error's description, or
                        // a fixed fallback text when there is none.
                        if (result?.error != null || result == null) {
                            progressListener.showProgress(false)
                            error(
                                getText("documentError"),
                                result?.error?.errorDescription
                                    ?: "Could not get connect image data"
                            )
                            return
                        }
                        // Only an IDResult with field references is accepted; anything else is
                        // reported as a generic document error.
                        if (result !is IDResult || result.fields == null || result.fields.dataFieldReferences == null) {
                            progressListener.showProgress(false)
                            error(getText("documentError"), getText("documentErrorDescription"))
                        }
                        else {
                            // Takes the value of the first reference with key "Photo" and type
                            // "uri"; with none, the face URI is null.
                            val faceUri =
                                result.fields.dataFieldReferences.filter { it.key == "Photo" && it.type == "uri" }
                                    .map { it.value }.firstOrNull()
                            progressListener.showProgress(false)
                            // The result, its origin and the face URI are stored in the
                            // activity-scoped view model for the progress/result fragment.
                            viewModel.idProcessingResult = result
                            viewModel.isFromDocument = true
                            viewModel.capturedFaceUri = faceUri
                            requireView().findViewById<LinearLayout>(R.id.actionBarCapturedImage).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.GONE
                            showFragment(IdVerificationProgressOrResultFragment())
                        }
                    }
                }
            }
        )
    }

    // A supported image with Light 0 on Side 1 means the back side has to be captured too.
    private fun isBackSideRequired(classification: Classification?): Boolean {
        // A null classification, type or list of supported images counts as not required.
        return classification?.type?.supportedImages?.any {
            it["Light"] == 0 && it["Side"] == 1
        } ?: false
    }

    private fun setImagePreview(bitmap: Bitmap?) {
        requireView().findViewById<ImageView>(R.id.confirmationImage).let { img ->
            img.scaleType = ImageView.ScaleType.FIT_CENTER
            requireView().findViewById<ImageView>(R.id.confirmationImage).setImageBitmap(bitmap)
            requireView().findViewById<ImageView>(R.id.confirmationImage).visibility = View.VISIBLE
        }
    }

    private fun error(title: String, message: String, callback: () -> Unit = {} ) {
        // Nothing is shown when the fragment is not added, since the child fragment manager and
        // texts need an attached fragment.
        if (isAdded) {
            val fragmentManager = childFragmentManager
            showError(fragmentManager, R.id.idVerificationFragment, ERROR_FRAGMENT_TAG, title, message) {
                callback.invoke()
                // The callback runs first, then the error screen is removed from the child back
                // stack.
                fragmentManager.popBackStackImmediate()
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        if (isAdded) {
            childFragmentManager.beginTransaction().replace(
                R.id.idVerificationFragment,
                fragment,
                DOCUMENT_FRAGMENT_TAG
            ).addToBackStack(BACKSTACK_NAME).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Returns an empty string when not added, because requireContext would throw for a detached
     * fragment reached through a late SDK callback.
     */
    private fun getText(key: String): String = if (isAdded) requireContext().getIceDescription(key) else ""

    interface IdVerificationDocumentFragmentListener {
        fun scanningInProgressDocumentPhoto(): Unit
        fun successDocumentPhoto(): Unit
        fun failDocumentPhoto(): Unit
    }
}
