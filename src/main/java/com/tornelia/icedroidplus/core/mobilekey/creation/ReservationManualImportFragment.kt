/*
 * Shows a form for a confirmation code and a last name, and sends each import attempt to a view
 * model that is rebuilt from saved state. Screen states from that view model's
 * `reservationImportState` drive the UI: the root view stays hidden until the first state arrives,
 * and the outcomes go to the host activity through `ReservationImportFragmentListener`. The order
 * matters: `onAttach` sets the listener, `onCreate` registers the observer, `onCreateView` creates
 * the root view, and `onActivityCreated` asks for pre-filled fields. Each field edit sends both
 * current values to the view model, and the button or the keyboard action starts the import.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.hideKeyboard
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class ReservationManualImportFragment :  Fragment() {

    /**
     * Callbacks the host activity must implement; `onAttach` rejects any host that doesn't.
     */
    interface ReservationImportFragmentListener {
        fun foundUpcomingReservation()
        fun foundActiveReservation(reservationId: String)
        fun reservationImportFailed(error : Throwable)
    }

    /**
     * Lazy, so `context` is read on first use and not at construction, when the fragment has no
     * context yet.
     */
    private val theme: IceThemeUtils by lazy { IceThemeUtils(context) }

    /**
     * Built on first use. `ViewModelProvider` returns the same instance for this fragment while
     * its store lives, so the factory only runs when no instance exists yet. `requireActivity()`
     * throws if this runs while the fragment is detached.
     */
    private val viewModel: ReservationManualImportViewModel by lazy {
        // Passing `arguments` to the saved-state factory makes them the default values in the
        // `SavedStateHandle` the view model receives.
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                @Suppress("UNCHECKED_CAST")
                return ReservationManualImportViewModel(requireActivity().application,
                        handle,
                        IceApp.get(requireActivity().application).iceAllatroGlue.mobileKeyStatePersister
                ) as T
            }
        }).get(ReservationManualImportViewModel::class.java)
    }

    /**
     * Set in `onAttach`, which runs before `onCreate`, so the observer below can rely on it.
     */
    private lateinit var listener: ReservationImportFragmentListener
    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the fragment as lifecycle owner means states are delivered only while it
        // is at least started, which is after `onCreateView` has set `mView`.
        viewModel.reservationImportState.observe(this, Observer {
            // A null wrapper or a null `contentIfNotHandled` result skips the update entirely.
            it?.contentIfNotHandled?.let { screenState ->
                when(screenState){
                    ReservationManualImportViewModel.ReservationImportScreenState.ThereIsUpcomingReservation -> {
                        mView.visibility = View.VISIBLE
                        listener.foundUpcomingReservation()
                    }
                    is ReservationManualImportViewModel.ReservationImportScreenState.ThereIsActiveReservation -> {
                        mView.visibility = View.VISIBLE
                        listener.foundActiveReservation(screenState.reservationId)
                    }
                    is ReservationManualImportViewModel.ReservationImportScreenState.UserInfoLoadedForPreFill -> {
                        mView.visibility = View.VISIBLE

                        // A missing confirmation number leaves the field unchanged. The last name
                        // is always written. Either `setText` fires the text watchers, so the view
                        // model also receives the pre-filled pair.
                        screenState.confirmationNumber?.let {
                            requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).setText(it)
                        }
                        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).setText(screenState.lastName)
                    }
                    ReservationManualImportViewModel.ReservationImportScreenState.ReservationImportInProgress -> {
                        mView.visibility = View.VISIBLE
                        showReservationImportProgress()
                    }
                    ReservationManualImportViewModel.ReservationImportScreenState.ReservationImportUnsuccessful -> {
                        mView.visibility = View.VISIBLE
                        // No error object comes with this state, so the listener gets a new, empty
                        // `Throwable`.
                        listener.reservationImportFailed(Throwable())
                    }
                    is ReservationManualImportViewModel.ReservationImportScreenState.Error -> {
                        listener.reservationImportFailed(screenState.error)
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs each time the view is created. It keeps this fragment instance across activity
        // recreation.
        retainInstance = true

        mView = inflater.inflate(R.layout.fragment_reservation_manual_import, container, false)
        // Stays hidden until the view model reports a screen state
        mView.visibility = View.GONE

        return mView
    }

    override fun onResume() {
        super.onResume()
        // `activity` is null if the fragment is detached, and then the event is skipped.
        activity?.let { MobileKeyEventHandler.getInstance().onReservationManualImportScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()

        // The click hides the keyboard before starting the import.
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            setOnClickListener {
                hideKeyboard(view)
                importReservation()
            }
            background = theme.rectRoundCornerActiveColor(context)
        }

        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText)
                .setOnEditorActionListener { _, actionId, event ->
                    if(actionId == EditorInfo.IME_ACTION_GO || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                        importReservation()
                    }

                    return@setOnEditorActionListener false
                }

        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Each watcher reads both fields, so the view model always sees the whole
                        // form. For example, typing "S" into the last name while the code reads
                        // "A1" sends ("A1", "S").
                        val invoiceId = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).text.toString()
                        val lastName = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text.toString()
                        viewModel.onFieldsUpdated(invoiceId, lastName)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val invoiceId = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).text.toString()
                        val lastName = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text.toString()
                        viewModel.onFieldsUpdated(invoiceId, lastName)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })

        // The calendar icon is passed through the theme helper before it is shown.
        requireView().findViewById<ImageView>(R.id.importIcon).setImageDrawable(theme.iconInfoScreen(context, R.drawable.ic_calendar_import))
    }

    /**
     * Every label, hint and button text on this screen comes from `getIceDescription` by key; none
     * is set from the layout here.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.manualImportTitle).text = getIceDescription(context, "reservationManualImportHeaderTitle")
        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle).text = getIceDescription(context, "reservationManualImportHelp")
        requireView().findViewById<TextViewPlus>(R.id.confirmationNumberLabel).text = getIceDescription(context, "reservationManualImportInviteCodeLabel")
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).hint = getIceDescription(context, "reservationManualImportInviteCodeHint")

        requireView().findViewById<TextViewPlus>(R.id.lastNameLabel).text = getIceDescription(context, "reservationManualImportLastNameLabel")
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).hint = getIceDescription(context, "reservationManualImportLastNameHint")

        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).text = getIceDescription(context, "reservationManualImportSubmitButtonLabel")
    }

    /**
     * Swaps the button for the progress bar. Nothing in this class reverses the swap.
     */
    private fun showReservationImportProgress() {
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).visibility = View.GONE
    }

    /**
     * Reports the import event first, then sends the raw, untrimmed field text to the view model.
     * The result comes back later as a screen state through the observer.
     */
    private fun importReservation() {
        MobileKeyEventHandler.getInstance().onImportReservation()
        val invoiceId = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).text.toString()
        val lastName = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text.toString()
        viewModel.tryToImportReservation(invoiceId, lastName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Asks the view model to pre-fill the form. It answers with `UserInfoLoadedForPreFill`
        // through the observer.
        viewModel.tryToPreFillFields()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity itself must be the listener. Any other host throws here, before
        // `onCreate` can use the listener.
        if(context is ReservationImportFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationImportFragmentListener")
        }
    }

}
