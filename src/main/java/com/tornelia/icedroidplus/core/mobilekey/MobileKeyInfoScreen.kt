/*
 * Shows one of three fixed notices of the mobile-key flow, chosen by an enum whose name travels in
 * the fragment arguments. The companion factories store that name, and onViewCreated reads it
 * back. The title, message and button text come from description nodes, and the button reports
 * back to the hosting activity. The host must implement the listener interface, since onAttach
 * casts the context to it.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R

/**
 * A full-screen notice of the mobile-key flow: the key is ready, there is no internet, or the
 * reservation could not be imported. Its button hands the notice back to the activity.
 */
class MobileKeyInfoScreen : Fragment(R.layout.fragment_mobile_key_info) {

    interface MobileKeyInfoScreenListener {
        fun infoScreenOnDismiss(screenType: MobileKeyInfoScreenType)
        fun keySuccessScreenOnDismiss()
    }

    enum class MobileKeyInfoScreenType(val titleNode: String, val messageNode: String) {
        KEY_ACTIVATION_SUCCESS("keyActivatedTitle", "keyActivatedText"),
        NO_INTERNET_CONNECTION("noInternetTitle", "noInternetText"),
        RESERVATION_IMPORT_ERROR("reservationImportErrorTitle", "reservationImportErrorText")
    }

    /**
     * Assigned in onAttach, before any view exists. A host that does not implement the listener
     * fails there with a ClassCastException.
     */
    private lateinit var listener: MobileKeyInfoScreenListener

    /**
     * Parsed from the arguments on every read. It assumes the fragment was built through create,
     * because a missing or unknown name fails here.
     */
    private val screenType: MobileKeyInfoScreenType
        get() = MobileKeyInfoScreenType.valueOf(requireArguments().getString(ARG_TYPE)!!)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as MobileKeyInfoScreenListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.infoTitle).text = getIceDescription(requireContext(), screenType.titleNode)
        view.findViewById<TextView>(R.id.infoMessage).text = getIceDescription(requireContext(), screenType.messageNode)
        view.findViewById<Button>(R.id.infoButton).apply {
            text = getIceDescription(requireContext(), "okLabel")
            setOnClickListener {
                // The activation-success notice has its own callback, which takes no type. The
                // other two notices go to infoScreenOnDismiss with their type.
                if (screenType == MobileKeyInfoScreenType.KEY_ACTIVATION_SUCCESS) listener.keySuccessScreenOnDismiss()
                else listener.infoScreenOnDismiss(screenType)
            }
        }
    }

    companion object {
        const val TAG = "MobileKeyInfoScreen"
        private const val ARG_TYPE = "type"

        /**
         * Stores the enum's name rather than the enum itself, so the type survives in the argument
         * Bundle and valueOf can rebuild it.
         */
        private fun create(type: MobileKeyInfoScreenType) =
            MobileKeyInfoScreen().apply { arguments = Bundle().apply { putString(ARG_TYPE, type.name) } }

        fun createKeyActivationSuccessFragment() = create(MobileKeyInfoScreenType.KEY_ACTIVATION_SUCCESS)

        fun createNoInternetConnectionFragment() = create(MobileKeyInfoScreenType.NO_INTERNET_CONNECTION)

        fun createReservationImportErrorFragment() = create(MobileKeyInfoScreenType.RESERVATION_IMPORT_ERROR)
    }
}
