/*
 * Three screens of the ID-verification flow: the landing text with an accept button, a waiting
 * screen with a continue button, and a steps screen that swaps document-photo and selfie fragments
 * into a child container. Each screen casts its host activity to its own listener interface in
 * onAttach, so the host must implement all three. The steps screen and its steps share one
 * IdVerificationStepsViewModel through the activity's ViewModelProvider. The steps screen reacts
 * to its state, and the finish button shows only once the selfie has passed. All texts are read by
 * key through getIceDescription.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel.IdVerificationStepsState

/** What ID verification asks of the guest, and the button that accepts it. */
class IdVerificationLandingFragment : Fragment(R.layout.fragment_id_verification_landing) {
    interface IdVerificationLandingFragmentListener {
        fun acceptIdValidationButtonClicked()
    }

    private lateinit var listener: IdVerificationLandingFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the interface fails here with a ClassCastException, before
        // any view exists; the lateinit listener is therefore always set when a button is clicked.
        listener = context as IdVerificationLandingFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.idvLandingTitle).text = requireContext().getIceDescription("landingSubtitle")
        view.findViewById<TextView>(R.id.idvLandingText).text = requireContext().getIceDescription("landingText")
        view.findViewById<Button>(R.id.idvLandingButton).apply {
            text = requireContext().getIceDescription("landingButton")
            setOnClickListener { listener.acceptIdValidationButtonClicked() }
        }
    }
}

/** The steps of ID verification, one at a time in the container below: the document's photo, then the selfie. */
class IdVerificationStepsFragment : Fragment(R.layout.fragment_id_verification_steps) {
    interface IdVerificationStepsFragmentListener {
        fun finishIdValidationButtonClicked()
    }

    private lateinit var listener: IdVerificationStepsFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as IdVerificationStepsFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.idvStepsTitle).text = requireContext().getIceDescription("stepsTitle")
        val finish = view.findViewById<Button>(R.id.idvStepsFinishButton).apply {
            text = requireContext().getIceDescription("stepsFinishButton")
            // The button starts hidden; the state observer below makes it visible only for
            // SCANNING_SELF_PHOTO_SUCCESS.
            visibility = View.GONE
            setOnClickListener { listener.finishIdValidationButtonClicked() }
        }
        // After recreation the fragment manager has already restored the current step, so a new
        // document step is added only when the container is empty.
        if (childFragmentManager.findFragmentById(R.id.idVerificationFragment) == null) {
            showStep(IdVerificationDocumentPhotoFragment())
        }
        // a step that passes leads to the next (the document, the selfie, then the finish); one that fails is taken again
        ViewModelProvider(requireActivity())[IdVerificationStepsViewModel::class.java].state.observe(viewLifecycleOwner) { state ->
            finish.visibility = if (state == IdVerificationStepsState.SCANNING_SELF_PHOTO_SUCCESS) View.VISIBLE else View.GONE
            // LiveData hands the last state to a new view, so after recreation a state such as
            // SCANNING_DOCUMENT_PHOTO_SUCCESS puts a fresh selfie step in place of the restored
            // one. The success of the selfie and any other state leave the container as it is.
            when (state) {
                IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_FAIL -> showStep(IdVerificationDocumentPhotoFragment())
                IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_SUCCESS, IdVerificationStepsState.SCANNING_SELF_PHOTO_FAIL ->
                    showStep(IdVerificationSelfPhotoFragment())
                else -> {}
            }
        }
    }

    private fun showStep(step: Fragment) {
        // Replacing, rather than adding, keeps one step in the container. Allowing state loss lets
        // a state change after the state is saved still swap the step, though that swap may then
        // be missing on restore.
        childFragmentManager.beginTransaction().replace(R.id.idVerificationFragment, step).commitAllowingStateLoss()
    }
}

/** Shown while the ID verification is being set up; continues to the steps. */
class IdVerificationTempFragment : Fragment(R.layout.fragment_id_verification_temp) {
    interface IdVerificationTempFragmentListener {
        fun configured()
    }

    private lateinit var listener: IdVerificationTempFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as IdVerificationTempFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.idvTempButton).apply {
            text = requireContext().getIceDescription("tempContinueButton")
            // configured is the only way on from this screen; the host decides what follows.
            setOnClickListener { listener.configured() }
        }
    }
}
