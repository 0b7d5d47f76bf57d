/*
 * Shows the progress and then the outcome of one ID-verification step for the reservation of the
 * host IdVerificationFlowActivity, which is either a selfie match or a document check.
 * onViewCreated registers observers and then calls viewModel.inProgress(). The RESULT_IN_PROGRESS
 * state sets the titles and, unless the connectionDown setting is on, shows a grayscale preview
 * and asks the result view model to validate. The backend answer comes back as an event, and
 * startProcess forwards it to viewModel.success() or fail(). The RESULT_SUCCESS and RESULT_FAIL
 * states then drive the success() and fail() handlers. The activity-scoped
 * IdVerificationStepsViewModel is the shared state: it supplies isFromDocument and the captured
 * image paths, and it is told which step passed or failed.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlowActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getSetting
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationResultViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel
import com.squareup.picasso.Picasso

import java.io.File

internal class IdVerificationProgressOrResultFragment : Fragment() {

    companion object{
        const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"
    }

    /**
     * Copied from viewModelSteps in verifyProcessingResults; validateFace reads it with !!, so
     * that copy must happen first.
     */
    private var capturedSelfieImagePath: String? = null
    /**
     * Set only by validateFace and never reset here, so success() reports a selfie success once a
     * face match was requested, and a document success otherwise.
     */
    private var continueToCheckIn: Boolean = false

    /**
     * The result view model is built lazily on first access and receives the application and the
     * app logger.
     */
    private val viewModel by lazy {
        viewModelInitializer<IdVerificationResultViewModel> { IdVerificationResultViewModel(requireActivity().application, IceApp.get(requireContext()).iceAllatroGlue.logger) }
    }

    /**
     * Scoped to the activity, so this instance is shared with the other fragments of the flow and
     * keeps their step data.
     */
    private val viewModelSteps by lazy {
        requireActivity().let {
            ViewModelProvider(it).get(IdVerificationStepsViewModel::class.java)
        }
    }

    /**
     * Casts the host activity, so this fragment works only inside IdVerificationFlowActivity; any
     * other host throws ClassCastException.
     */
    private fun getReservationId(): String {
        return (requireActivity() as IdVerificationFlowActivity).reservationId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_id_verification_progress_or_result,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed;
        // only after they are in place does inProgress() start the flow.
        observeEvents()
        observeStates()
        viewModel.inProgress()
    }

    private fun observeEvents() {
        viewModel.event.observe(viewLifecycleOwner, { event: Event<IdVerificationResultViewModel.IdVerificationBackendResult>? ->
            event?.contentIfNotHandled?.let {
                // VerificationResult passes viewModel.result to startProcess; VerificationError
                // opens the backend error dialog, whose callback pops this fragment.
                when(it){
                    IdVerificationResultViewModel.IdVerificationBackendResult.VerificationResult -> startProcess(viewModel.result)
                    IdVerificationResultViewModel.IdVerificationBackendResult.VerificationError -> error(getIceDescription(requireContext(), "resultBackendError"), getIceDescription(requireContext(), "resultBackendErrorMessage"))
                }
            }
        })
    }

    private fun observeStates() {
        viewModel.state.observe(viewLifecycleOwner, { state: IdVerificationResultViewModel.IdVerificationResultState? ->
            state?.let { id ->
                when(id){
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_IN_PROGRESS -> {
                        // Selfie mode changes only the title, while document mode also fills in
                        // the subtitle and makes it visible.
                        if (!viewModelSteps.isFromDocument) {
                            requireView().findViewById<TextViewPlus>(R.id.idvTitle).text = getIceDescription(requireContext(), "resultSelfImageTitle")
                        } else {
                            requireView().findViewById<TextViewPlus>(R.id.idvTitle).text = getIceDescription(requireContext(), "resultDocumentImageTitle")
                            requireView().findViewById<TextViewPlus>(R.id.idvDescription).apply {
                                text = getIceDescription(requireContext(), "resultDocumentImageSubtitle")
                                visibility = View.VISIBLE
                            }
                        }
                        // When connectionDown is set, the connectivity dialog replaces validation
                        // entirely and the activity finishes from its done callback.
                        if(!verifyConectivity())
                            verifyProcessingResults()
                    }
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_SUCCESS -> success()
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_FAIL -> fail()
                }
            }
        })
    }

    private fun verifyProcessingResults() {
        // Stops work from late callbacks after the fragment is detached, where requireContext
        // would throw.
        if (!isAdded) return //If the fragment is not added, don't process
        if (!viewModelSteps.isFromDocument) {

            capturedSelfieImagePath = viewModelSteps.capturedSelfieUri
            // A null or empty selfie path ends in an error dialog, and no match request is sent.
            if (TextUtils.isEmpty(capturedSelfieImagePath)) {
                error(getIceDescription(requireContext(), "resultError"), getIceDescription(requireContext(), "resultSelfError"))
                return
            }

            setImagePreview(viewModelSteps.capturedSelfieUri!!)
            validateFace()

        } else {
            // Document mode expects capturedDocumentUri to be set; a null value throws here.
            setImagePreview(viewModelSteps.capturedDocumentUri!!)
            validateDocument()
        }
    }

    private fun setImagePreview(imageUri: String) {
        val matrix = ColorMatrix()
        // Saturation 0 draws the preview in grayscale while processing runs, and success() clears
        // the filter to bring back the colour.
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)

        requireView().findViewById<ImageView>(R.id.scannedImage).colorFilter = filter
        // Loads the local file, scaled to the ImageView bounds and center-cropped.
        Picasso.get()
            .load(File(imageUri))
            .fit()
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.scannedImage))
    }

    private fun validateDocument() {
        // requireNotNull throws IllegalArgumentException when no idProcessingResult is stored;
        // otherwise its instanceID goes with the reservation id to checkLastName.
        viewModel.checkLastName(getReservationId(), requireNotNull(viewModelSteps.idProcessingResult).instanceID)
    }

    private fun validateFace(){
        // Set before the request so that a later success() calls selfPhotoSuccess instead of
        // documentPhotoSuccess.
        continueToCheckIn = true
        val reservationId = getReservationId()
        viewModel.matchSelfieWithDocument(reservationId, capturedSelfieImagePath!!)
    }

    private fun startProcess(isValid : Boolean){
        // Only forwards the boolean; the UI changes come later, from the state observer.
        if(isValid) viewModel.success() else viewModel.fail()
    }

    private fun success() {
        // Restores colour to the preview and swaps the running spinner for the done indicator.
        requireView().findViewById<ImageView>(R.id.scannedImage).clearColorFilter()
        requireView().findViewById<ProgressBar>(R.id.scanningProgress).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.scanningDone).visibility = View.VISIBLE
        requireView().findViewById<TextViewPlus>(R.id.idvTitle).text  = getIceDescription(requireContext(), "resultSuccess")
        requireView().findViewById<TextViewPlus>(R.id.idvDescription).apply {
            text  = getIceDescription(requireContext(), "resultSuccessDescription")
            visibility = View.VISIBLE
        }

        // The success callback is chosen by continueToCheckIn rather than by isFromDocument.
        if(continueToCheckIn) viewModelSteps.selfPhotoSuccess()
        else viewModelSteps.documentPhotoSuccess()

        requireView().findViewById<TextViewPlus>(R.id.continueButton).apply {
            text  = getIceDescription(requireContext(), "resultContinueButton")
            visibility = View.VISIBLE
            setOnClickListener {
                // Continue pops the activity back stack at once and returns to the previous step.
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    private fun fail() {
        requireView().findViewById<TextViewPlus>(R.id.idvTitleError).text = getIceDescription(requireContext(), "resultError")
        // The title is the same for both modes; only the description text depends on
        // isFromDocument.
        if (!viewModelSteps.isFromDocument) {
            requireView().findViewById<TextViewPlus>(R.id.idvDescriptionError).text = getIceDescription(requireContext(), "resultSelfError")
        } else {
            requireView().findViewById<TextViewPlus>(R.id.idvDescriptionError).text = getIceDescription(requireContext(), "resultDocumentError")
        }
        // Hides the success layout and shows the error layout in its place.
        requireView().findViewById<LinearLayout>(R.id.successLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE

        requireView().findViewById<TextViewPlus>(R.id.continueButton).apply {
            visibility = View.VISIBLE
            text = getIceDescription(requireContext(), "resultErrorButton")
            setOnClickListener {
                // Pops this fragment first, then reports the failed step to the shared steps view
                // model.
                requireActivity().supportFragmentManager.popBackStackImmediate()
                if (viewModelSteps.isFromDocument) {
                    viewModelSteps.documentPhotoFail()
                } else {
                    viewModelSteps.selfPhotoFail()
                }
            }
        }
    }


    private fun error(title:String, message:String) {
        // Shows the dialog through the child fragment manager in the idVerificationFragment
        // container; its callback pops this fragment off the activity back stack.
        showError(childFragmentManager, R.id.idVerificationFragment, ERROR_FRAGMENT_TAG, title, message){
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }

    }

    /**
     * Returns true after showing the dialog when connectionDown is set, and the caller then skips
     * validation; returns false with no side effect otherwise.
     */
    private fun verifyConectivity() : Boolean{
        val connectionDown = getSetting(requireContext(), "connectionDown", false)
        if(connectionDown) {
            showError(childFragmentManager, R.id.idVerificationFragment, "ERROR_TAG", getIceDescription(requireContext(), "resultConectivityError"), getIceDescription(requireContext(), "resultConectivityErrorMessage"), onDone = {
                requireActivity().finish()
            })
        }
        return connectionDown
    }


}
