/*
 * Shows a reservation's folio and lets the guest e-mail it or ask for check-out. The reservation
 * id comes from the arguments that the companion factory sets. A view model scoped to this
 * fragment loads the folio and sends the e-mail. Its screen state drives the progress bar, the
 * folio rows and a single message line. Check-out is left to the host activity through the
 * listener.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.viewModelOf

/**
 * The folio of a reservation, day by day with the current balance; it can be sent by e-mail,
 * and check-out can be asked for from here.
 */
class ReservationFolioFragment : Fragment(R.layout.fragment_reservation_folio) {

    interface ReservationFolioFragmentListener {
        fun requestCheckout()
    }

    private lateinit var listener: ReservationFolioFragmentListener

    /**
     * Read lazily because the arguments are set after construction. A fragment not made by
     * createForReservationWithId has no id and fails on first use.
     */
    private val reservationId by lazy { requireArguments().getString(ARG_RESERVATION_ID)!! }

    private val viewModel by lazy {
        // Scoped to this fragment, so the folio state outlives a configuration change but not the
        // fragment itself.
        viewModelOf(this) {
            ReservationFolioViewModel(requireActivity().application, IceApp.get(requireContext()).iceAllatroGlue.mobileKeyStatePersister)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as ReservationFolioFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val email = view.findViewById<EditText>(R.id.folioEmail)
        email.hint = getIceDescription(requireContext(), "emailFolioHint")
        view.findViewById<Button>(R.id.folioEmailButton).apply {
            text = getIceDescription(requireContext(), "emailFolioLabel")
            setOnClickListener { viewModel.emailFolio(reservationId, email.text.toString()) }
        }
        view.findViewById<Button>(R.id.folioCheckoutButton).apply {
            text = getIceDescription(requireContext(), "checkOutLabel")
            setOnClickListener { listener.requestCheckout() }
        }
        viewModel.screenState.observe(viewLifecycleOwner, Observer { state ->
            view.findViewById<ProgressBar>(R.id.folioProgress).visibility = if (state.isLoading()) View.VISIBLE else View.GONE
            state.folioLoadResult?.getContentIfNotHandled()?.let { result ->
                result.folio?.let { showFolio(view, it) }
                // A load result can carry both a folio and an error. The folio is still shown, and
                // the error message is added.
                if (result.error != null) showMessage(view, "folioLoadErrorText")
            }
            state.emailFolioResult?.getContentIfNotHandled()?.let { result ->
                if (!result.isLoading) showMessage(view, if (result.error == null) "emailFolioSentText" else "emailFolioErrorText")
            }
        })
        // Requested again on every view creation, so coming back to this screen refreshes the
        // folio.
        viewModel.reloadFolio(reservationId)
    }

    private fun showFolio(view: View, folio: ReservationFolioViewModel.SectionedFolio) {
        val sections = view.findViewById<LinearLayout>(R.id.folioSections)
        // Cleared first, so a reload replaces the rows instead of adding to them.
        sections.removeAllViews()
        for (section in folio.sections) {
            // Each section starts with its date in the user's medium date format, followed by one
            // row for each bill item.
            sections.addView(TextView(requireContext()).apply { text = DateFormat.getMediumDateFormat(context).format(section.date) })
            for (item in section.billItems) {
                sections.addView(TextView(requireContext()).apply { text = "${item.description}  ${item.amount}" })
            }
        }
        view.findViewById<TextView>(R.id.folioBalance).text =
            "${getIceDescription(requireContext(), "currentBalanceLabel")} ${folio.currentBalance}"
    }

    private fun showMessage(view: View, node: String) {
        view.findViewById<TextView>(R.id.folioMessage).text = getIceDescription(requireContext(), node)
    }

    companion object {
        private const val ARG_RESERVATION_ID = "reservationId"

        fun createForReservationWithId(reservationId: String) =
            ReservationFolioFragment().apply { arguments = Bundle().apply { putString(ARG_RESERVATION_ID, reservationId) } }
    }
}
