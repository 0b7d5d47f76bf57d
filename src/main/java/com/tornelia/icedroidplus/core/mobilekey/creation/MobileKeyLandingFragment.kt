/*
 * Shows the landing screen's texts from description nodes and passes its one button click to the
 * host activity. The host must implement the listener interface, because onAttach casts the
 * context to it.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

/**
 * The first screen of the mobile-key flow: what the mobile key is, and the button that starts it.
 */
class MobileKeyLandingFragment : Fragment(R.layout.fragment_mobile_key_landing) {

    interface MobileKeyLandingFragmentListener {
        fun startKeyCreationButtonClicked()
    }

    private lateinit var listener: MobileKeyLandingFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cast once on attach. A host without the interface fails here with a ClassCastException
        // rather than on the first click.
        listener = context as MobileKeyLandingFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.landingTitle).text = getIceDescription(requireContext(), "landingTitle")
        view.findViewById<TextView>(R.id.landingText).text = getIceDescription(requireContext(), "landingText")
        view.findViewById<Button>(R.id.landingButton).apply {
            text = getIceDescription(requireContext(), "landingButton")
            // The click carries no data; the activity chooses the next step.
            setOnClickListener { listener.startKeyCreationButtonClicked() }
        }
    }
}
