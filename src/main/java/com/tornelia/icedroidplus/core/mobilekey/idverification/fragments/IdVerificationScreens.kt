package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription

/** What ID verification asks of the guest, and the button that accepts it. */
class IdVerificationLandingFragment : Fragment(R.layout.fragment_id_verification_landing) {
    interface IdVerificationLandingFragmentListener {
        fun acceptIdValidationButtonClicked()
    }

    private lateinit var listener: IdVerificationLandingFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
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

/** The steps of ID verification: the document's photo first, in the container below. */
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
        view.findViewById<Button>(R.id.idvStepsFinishButton).apply {
            text = requireContext().getIceDescription("stepsFinishButton")
            setOnClickListener { listener.finishIdValidationButtonClicked() }
        }
        if (childFragmentManager.findFragmentById(R.id.idVerificationFragment) == null) {
            childFragmentManager.beginTransaction().replace(R.id.idVerificationFragment, IdVerificationDocumentPhotoFragment()).commit()
        }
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
            setOnClickListener { listener.configured() }
        }
    }
}
