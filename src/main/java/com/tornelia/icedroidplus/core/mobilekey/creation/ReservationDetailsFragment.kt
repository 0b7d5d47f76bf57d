/*
 * Shows one reservation's details and drives its check-in, key and check-out actions. It reads the
 * reservation id from the fragment arguments and requires the host context to implement
 * ReservationDetailsFragmentListener. onViewCreated styles the views, fills the labels and starts
 * with every check-in panel hidden and the progress bar showing. Reservation data then comes from
 * the view model: the cached value is applied in onActivityCreated, and screenState is observed
 * from then on. The observer calls the public setup and button methods below. onResume chooses
 * between a network load and a cache load, using a flag that onStop and requestCheckout set.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity
import com.tornelia.icedroidplus.core.mobilekey.countNightsUntil
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlowActivity
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.printPeriodStringTo
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.joda.time.DateTime

/**
 * Fragment with a fixed layout; create it through createForReservationWithId so that onCreate
 * finds the id argument, and attach it only to a context that implements
 * ReservationDetailsFragmentListener, or onAttach throws.
 */
class ReservationDetailsFragment : Fragment(R.layout.fragment_reservation_details) {

    /**
     * Lazy because requireContext only works once the fragment is attached; first use must come
     * after onAttach.
     */
    private val theme: IceThemeUtils by lazy { IceThemeUtils(requireContext()) }
    val viewModel by lazy { viewModelInitializer(ReservationDetailsViewModel::class) }
    /**
     * Starts true so the first onResume loads from the network; onStop sets it back to true, while
     * onResume and requestCheckout clear it so the next resume reads the cache instead.
     */
    private var requestUpdateReservation = true
    lateinit var reservationId: String
    lateinit var listener: ReservationDetailsFragmentListener
    lateinit var logger: Logger
    private var popupWindow: PopupWindow? = null

    // region Lifecycle callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument is a programming error, so this fails fast rather than showing an
        // empty screen.
        reservationId = arguments?.getString(ARGS_RESERVATION_ID)
                ?: throw IllegalStateException("Can't show reservation details without reservation id")

        // The logger comes from the application-wide IceApp glue object, which is reachable only
        // once a context exists, so it is set here rather than at construction.
        logger = IceApp.get(requireContext()).iceAllatroGlue.logger
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The action button and the progress bar get the same rounded active-colour background, so
        // swapping them in show/hideActionProgress keeps the bottom panel looking the same.
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
            background = theme.rectRoundCornerActiveColor(context)
        }
        requireView().findViewById<LinearLayout>(R.id.creditCardPanel).apply {
            setOnClickListener {
                listener.showCreditCardForm(reservationId)
            }
        }
        // Tapping the label text toggles the checkbox as well, but only while the checkbox is
        // enabled, so a disabled checkbox cannot be ticked through its label; links in the label
        // still go through CustomLinkMovementMethod.
        requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).apply {
            movementMethod = CustomLinkMovementMethod(view.context)
            setOnClickListener {
                val chb = requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox)
                if (chb.isEnabled) {
                    requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).toggle()
                }
            }
        }
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).setOnClickListener {
            listener.showReservationFolio(reservationId)
        }
        // Transparent rounded rectangle with a 1 dp stroke in the active text colour; the cast
        // assumes the theme returns a GradientDrawable and throws ClassCastException if it returns
        // another drawable type.
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).apply {
            val drawable = theme.rectRoundCornerTrans(context)
            (drawable as GradientDrawable).setStroke(IceThemeUtils.dpToPx(context, 1), theme.getActiveTextColor())
            background = drawable
        }
        requireView().findViewById<ProgressBar>(R.id.actionProgressBar).apply {
            background = theme.rectRoundCornerActiveColor(context)
        }

        // Both the time label and the value open the same time picker listener, which is already
        // built here because property initializers run during construction.
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel).setOnClickListener(timeFiledClickListener)
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView).setOnClickListener(timeFiledClickListener)
        // Losing focus on the notes field closes the keyboard, so it does not stay open over the
        // rest of the screen.
        requireView().findViewById<EditTextPlus>(R.id.notesView).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) hideNotesSoftInput()
        }

        // Split lines color
        val separators = arrayOf(
                requireView().findViewById<View>(R.id.separator0),
                requireView().findViewById(R.id.separator1),
                requireView().findViewById(R.id.separator2),
                requireView().findViewById(R.id.separator3),
                requireView().findViewById(R.id.separator4),
                requireView().findViewById(R.id.separator5),
                requireView().findViewById(R.id.separator6),
                requireView().findViewById(R.id.separator7),
                requireView().findViewById(R.id.separator8),
                requireView().findViewById(R.id.separator9))

        // All ten separators take the theme colour once; the visibility helpers below later hide
        // separators 6 to 9 together with their panels.
        separators.forEach {
            it.setBackgroundColor(theme.getSeparatorBgColor())
        }

        // Order matters: texts are set first, then every conditional panel is hidden, and the
        // screen starts in the progress state until the observer calls hideActionProgress and the
        // setup methods.
        setIceDescriptions()
        hideAllCheckInPanels()
        showActionProgress()
    }

    /**
     * Safe-call on the view and the manager means a missing view or service just skips the hide;
     * flag 0 requests no special hide behaviour.
     */
    fun hideNotesSoftInput() {
        requireView().findViewById<EditTextPlus>(R.id.notesView)?.apply {
            val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(applicationWindowToken, 0)
        }
    }

    private fun setIceDescriptions() {
        // Every label text comes from the description lookup by key, so copy can change without
        // touching the layout.
        requireView().findViewById<TextViewPlus>(R.id.reservationStatusLabel).apply { this.text = getIceDescription(context, "stayLabel") }
        requireView().findViewById<TextViewPlus>(R.id.roomNumberLabel).apply { this.text = getIceDescription(context, "roomLabel") }
        requireView().findViewById<TextViewPlus>(R.id.guestNameLabel).apply { this.text = getIceDescription(context, "guestLabel") }
        requireView().findViewById<TextViewPlus>(R.id.stayDurationLabel).apply { this.text = getIceDescription(context, "nightLabel") }
        requireView().findViewById<TextViewPlus>(R.id.notesLabel).apply { this.text = getIceDescription(context, "expeditedCheckInNotes") }
        // Hint is shown in a smaller text size
        requireView().findViewById<EditTextPlus>(R.id.notesView).apply {
            val newHint: String = getIceDescription(context, "expeditedCheckInNotesHint")
            val spannedHint = SpannableString(newHint)
            // The span is applied only to a non-empty hint, which shows the hint at 80 percent of
            // the field's text size.
            if (spannedHint.isNotEmpty()) {
                spannedHint.setSpan(RelativeSizeSpan(0.8f), 0, spannedHint.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            this.hint = spannedHint
        }
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel).apply { this.text = getIceDescription(context, "expeditedCheckInTime") }
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).apply { this.text = getIceDescription(context, "reviewFolioActionButton") }
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInHeaderTitle).apply { this.text = getIceDescription(context, "expeditedCheckInNoticeTitle") }
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInHeaderDescription).apply { this.text = getIceDescription(context, "expeditedCheckInNoticeDescription") }
        // These two prerequisite labels use a two-part section and key lookup instead of
        // getIceDescription.
        requireView().findViewById<TextViewPlus>(R.id.creditCardPrerequisiteLabel).setText(IceDescriptions.get(requireContext(), "creditCardInput", "creditCardRequirementLabel"))
        requireView().findViewById<TextViewPlus>(R.id.idVerificationPrerequisiteLabel).setText(IceDescriptions.get(context, "idVerification", "idVerificationRequiredLabel"))
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInPrerequisites).apply { this.text = getIceDescription(context, "checkInRequirements") }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Shows the last known reservation before subscribing, so a recreated view is filled
        // immediately instead of waiting for the next emission.
        viewModel.reservationState.value?.apply { updateReservationDetails(this) }
        // Observing with viewLifecycleOwner ties the subscription to the view, so onDestroyView
        // ends it and a recreated view subscribes again.
        viewModel.screenState.observe(viewLifecycleOwner, ReservationStateObserver(this))
    }

    /**
     * Clears the refresh flag so the resume that follows the checkout request reads the cache
     * rather than forcing a network reload; startTime is stamped before the request is sent.
     */
    fun requestCheckout() {
        requestUpdateReservation = false
        viewModel.startTime = DateTime.now()
        viewModel.requestMobileCheckOut(reservationId)
    }

    fun isExpeditedCheckInAllowedNow(): Boolean {
        return viewModel.isExpeditedCheckInAllowedNow()
    }

    fun getHotelCheckInDateTime(): DateTime? {
        return viewModel.getHotelCheckInDateTime()
    }

    /**
     * The check-in window lives in the view model, so the chosen time survives view recreation;
     * these accessors are what the time picker and updateExpeditedCheckInDateTimeView use.
     */
    fun getExpeditedCheckInWindow(): DateTime {
        return viewModel.expeditedCheckInWindow
    }

    fun setExpeditedCheckInWindow(dateTime: DateTime) {
        viewModel.expeditedCheckInWindow = dateTime
    }

    /**
     * Resets the check-in area to its collapsed state: expedited fields, prerequisites header,
     * card panel, ID panel and terms checkbox all hidden.
     */
    fun hideAllCheckInPanels() {
        setExpeditedCheckInFieldslVisibility(false)
        setCheckinPrerequesitesPanelVisibility(false)
        setCreditCardPanelVisibility(false)
        setIdVerificationPanelVisibility(false)
        configureTermsOfStayCheckbox(false)
    }

    /**
     * The header is shown when check-in is possible and the card state is anything other than
     * NotRequired, or whenever ID verification is needed, even if check-in is not yet possible.
     */
    fun setupPrerequesitesHeader(reservation: Reservation) {
        setCheckinPrerequesitesPanelVisibility(
                (reservation.canCheckIn && reservation.creditCardState != CreditCardState.NotRequired) || reservation.idVerificationIsNeeded)
    }

    private fun setCheckinPrerequesitesPanelVisibility(isVisible: Boolean)
    {
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInPrerequisites).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
    }

    /**
     * Separators 6 and 7 belong to the expedited block and are toggled with it so that no orphan
     * lines remain when it is hidden.
     */
    fun setExpeditedCheckInFieldslVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.expeditedCheckInHeader).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<EditTextPlus>(R.id.notesView).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<TextViewPlus>(R.id.notesLabel).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<View>(R.id.separator6).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        requireView().findViewById<View>(R.id.separator7).apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
    }

    /**
     * The ID panel appears only when verification is needed; its click starts the verification
     * flow, whose result arrives in onActivityResult.
     */
    fun setupIdVerificationPanel(reservation: Reservation) {
        setIdVerificationPanelVisibility(reservation.idVerificationIsNeeded)

        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).apply {
            setOnClickListener { startIdVerificationFlowActivity() }
        }
        requireView().findViewById<TextViewPlus>(R.id.idVerificationPrerequisiteStateView).apply {
            if (reservation.idVerified) {
                text = IceDescriptions.get(context, "idVerification", "isVerified")
                setTextColor(ResourcesCompat.getColor(resources, R.color.green, requireActivity().theme))
            } else {
                text = IceDescriptions.get(context, "idVerification", "idNotVerified")
                setTextColor(ResourcesCompat.getColor(resources, R.color.red, requireActivity().theme))
            }
        }

        // A verified ID or a running check-in makes the panel inert; the state text above still
        // shows green for verified and red otherwise.
        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled = !reservation.idVerified && !reservation.isCheckInInProgress
    }

    fun setupCreditCardPanel(reservation: Reservation) {
        // Local helper that sets visibility, the attached/not-attached text and its green/red
        // colour, and whether the panel is clickable, all in one place for every card state.
        fun updateCreditCardPanel (hasPrerequisitePanelVisibilityCriteria: Boolean, isVerified: Boolean, isClickable: Boolean) {
            setCreditCardPanelVisibility(hasPrerequisitePanelVisibilityCriteria)

            requireView().findViewById<TextViewPlus>(R.id.creditCardPrerequisiteStateView).text =
                    if (isVerified) {
                        IceDescriptions.get(requireContext(), "creditCardInput", "creditCardAttached")
                    }
                    else {
                        IceDescriptions.get(requireContext(), "creditCardInput", "creditCardNotAttached")
                    }

            requireView().findViewById<TextViewPlus>(R.id.creditCardPrerequisiteStateView).setTextColor(
                    ResourcesCompat.getColor(
                            resources,
                            if (isVerified) {
                                R.color.green
                            } else {
                                R.color.red
                            }
                            , requireActivity().theme
                    )
            )

            requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = isClickable
        }

        val creditCardState = reservation.creditCardState

        // The branches have no else, so a state that matches none of them leaves the panel as it
        // was. NotRequired hides it outright; every other branch shows it only when the
        // reservation can check in.
        when {
            creditCardState == CreditCardState.NotRequired -> {
                setCreditCardPanelVisibility(false)
            }

            creditCardState == CreditCardState.CcIsNotOnFileAndManualEntryDenied -> {
                updateCreditCardPanel(
                        hasPrerequisitePanelVisibilityCriteria = reservation.canCheckIn,
                        isVerified = false,
                        isClickable = false
                )
            }

            creditCardState == CreditCardState.CcIsOnFileAndManualEntryDenied -> {
                updateCreditCardPanel(
                        hasPrerequisitePanelVisibilityCriteria = reservation.canCheckIn,
                        isVerified = true,
                        isClickable = false
                )
            }

            creditCardState == CreditCardState.CcIsNotOnFileAndManualEntryAllowed -> {
                updateCreditCardPanel(
                        hasPrerequisitePanelVisibilityCriteria = reservation.canCheckIn,
                        isVerified = false,
                        isClickable = true
                )
            }

            // Uses type checks (is) where the branches above compare with ==, so these two states
            // are matched by class.
            creditCardState is CreditCardState.CcIsOnFileAndManualEntryAllowed -> {
                updateCreditCardPanel(
                        hasPrerequisitePanelVisibilityCriteria = reservation.canCheckIn,
                        isVerified = true,
                        isClickable = false
                )
            }
            creditCardState is CreditCardState.ManualCcEntryIsSet -> {
                updateCreditCardPanel(
                        hasPrerequisitePanelVisibilityCriteria = reservation.canCheckIn,
                        isVerified = true,
                        isClickable = true
                )
            }
        }

        // A running check-in overrides the branch above, so a panel made clickable by its card
        // state is still disabled until the request ends.
        if (reservation.isCheckInInProgress) {
            requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the ID verification flow
        when (requestCode) {
            // 1000 is the request code passed in startIdVerificationFlowActivity; only result code
            // 2000 from that flow triggers a fresh network load, and any other result changes
            // nothing.
            1000 -> {
                when (resultCode) {
                    2000 -> {
                        // Update reservation data
                        viewModel.getReservationFromNetwork(reservationId)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reports to the shared event handler each time the screen becomes visible, before any
        // data is loaded.
        MobileKeyEventHandler.getInstance().onReservationDetailsScreen(requireActivity())

        // First resume, or any resume after onStop, fetches from the network and clears the flag;
        // a resume without a stop in between, such as the one after requestCheckout, uses the
        // cache.
        if (requestUpdateReservation) {
            requestUpdateReservation = false
            viewModel.getReservationFromNetwork(reservationId, true, false)
        } else {
            // Do default screen behaviour - it'll try to load from cache
            viewModel.getReservationFromCache(reservationId)
        }
    }

    override fun onStop() {
        super.onStop()
        // Coming back from the background should show fresh data, so the next onResume goes to the
        // network.
        requestUpdateReservation = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses a still-open popup so it does not outlive the view, then resets the view
        // model's screen state for the next view.
        popupWindow?.dismiss()

        viewModel.resetScreenState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Host contexts that do not implement the listener are rejected at attach time, before any
        // click handler can use the lateinit listener.
        listener = if (context is ReservationDetailsFragmentListener) {
            context
        } else throw RuntimeException("$context must implement ReservationDetailsFragmentListener")
    }

    // endregion

    // region Public API

    companion object {
        private const val ARGS_RESERVATION_ID = "ARGS_RESERVATION_ID"
        const val FRAGMENT_TAG = "RESERVATION_DETAILS_FRAGMENT_TAG"

        /**
         * Only way to supply the id that onCreate requires; the key stays private to this class.
         */
        fun createForReservationWithId(reservationId: String): ReservationDetailsFragment {
            val fragment = ReservationDetailsFragment()
            fragment.arguments = Bundle().apply { putString(ARGS_RESERVATION_ID, reservationId) }
            return fragment
        }
    }

    // endregion

    // region Internals

    fun updateExpeditedCheckInDateTimeView() {
        // Clamps the window to at least the hotel check-in time and then to at least the current
        // trimmed time. Example: window 10:00, hotel check-in 15:00 and now 16:20 give 15:00, then
        // 16:20, which is printed.
        val hotelCheckIn = getHotelCheckInDateTime()
        if (hotelCheckIn != null && getExpeditedCheckInWindow().isBefore(hotelCheckIn)) {
            setExpeditedCheckInWindow(hotelCheckIn)
        }
        val currentTime = IceCalendarManager.getTrimmedInstance()
        if (getExpeditedCheckInWindow().isBefore(currentTime)) {
            setExpeditedCheckInWindow(currentTime)
        }
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView).text = IceCalendarManager.printTimeWithLocale(requireContext(), getExpeditedCheckInWindow())
    }

    fun showActionProgress() {
        // Switches the bottom panel to loading: both buttons hidden, progress shown, and the terms
        // checkbox hidden and disabled.
        configureTermsOfStayCheckbox(false)

        requireView().findViewById<LinearLayout>(R.id.bottomButtonKeyPanel).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.GONE
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.VISIBLE
    }

    fun hideActionProgress() {
        configureTermsOfStayCheckbox(false)

        requireView().findViewById<LinearLayout>(R.id.bottomButtonKeyPanel).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.VISIBLE
        // The checkout button appears only when a reservation is loaded and allows checkout;
        // without data it stays hidden.
        val reservation = viewModel.reservationState.value
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).visibility = if (reservation != null && reservation.canCheckOut) View.VISIBLE else View.GONE
        requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.GONE
    }

    fun configureTermsOfStayCheckbox(isRequired: Boolean) {
        // Starts from the caller's wish and is forced to false when no reservation is loaded, the
        // terms URL is null or empty, or the label has no bracket pair.
        var isRequired = isRequired
        viewModel.reservationState.value?.let {
            it.hotelTosUrl.let { tosUrl ->
                if (!tosUrl.isNullOrEmpty()) {
                    // The literal "Hotel Name" placeholder, quotes included, is swapped for the
                    // reservation's hotel name before the brackets are searched.
                    val spannedText = SpannableStringBuilder(getIceDescription(context, "tosLabel").replace("\"Hotel Name\"", it.hotelName))

                    // The bracketed text becomes the link. Example: "Accept [terms]" has '[' at 7
                    // and ']' at 13; the span covers 7 to 13, then ']' is deleted before '[' so
                    // index 7 stays valid. The span shrinks to 7 to 12, exactly "terms".
                    val linkStart = spannedText.indexOfFirst { x -> x == '[' }.let { s -> if (s < spannedText.length) s else -1 }
                    val linkEnd = spannedText.indexOfLast { x -> x == ']' }

                    if (linkStart >= 0 && linkEnd >= 0) {
                        spannedText.setSpan(URLSpan(tosUrl), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannedText.delete(linkEnd, linkEnd + 1)
                        spannedText.delete(linkStart, linkStart + 1)

                        requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).text = spannedText
                    }
                    else {
                        isRequired = false
                    }
                }
                else {
                    isRequired = false
                }
            }
        } ?: run { isRequired = false }

        // Enabled state and visibility both follow the final isRequired, so a hidden checkbox is
        // also never enabled.
        requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).apply {
            isEnabled = isRequired
        }

        if (isRequired) {
            requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).apply {
                visibility = View.VISIBLE
            }
        }
        else {
            requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).apply {
                visibility = View.GONE
            }
            requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Every as...Button helper makes the given button visible, sets its text and click action, and
     * returns that same button.
     */
    fun asRequestCheckInButton(button: ButtonPlus, mobileCheckInEnabled: Boolean) = with(button) {
        apply {
            visibility = View.VISIBLE
            text = getIceDescription(context, "requestCheckInActionButton")
            // The click handling is delegated to ReservationDetailsCheckInClickListener, which
            // receives the fragment, the button and the mobile check-in flag.
            setOnClickListener(ReservationDetailsCheckInClickListener(this@ReservationDetailsFragment, this, mobileCheckInEnabled))
        }
    }

    fun asRefreshReservationButton(button: ButtonPlus) = with(button) {
        apply {
            visibility = View.VISIBLE
            text = getIceDescription(context, "refreshReservationActionButton")
            // Refresh goes through updateReservation and does not set the resume flag.
            setOnClickListener { viewModel.updateReservation(reservationId) }
        }
    }

    fun asTryAgainButton(button: ButtonPlus) = with(button) {
        apply {
            visibility = View.VISIBLE
            text = getIceDescription(context, "tryAgainActionButton")
            setOnClickListener {
                // Both prerequisite panels are disabled before the check-in retry, so their
                // details cannot be changed while the request runs.
                requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled = false
                requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = false
                viewModel.requestMobileCheckIn(reservationId)
            }
        }
    }

    fun asActivateKeyButton(button: ButtonPlus) = with(button) {
        apply {
            visibility = View.VISIBLE
            text = getIceDescription(context, "activateKeyActionButton")
            setOnClickListener {
                // startTime is stamped just before the key is requested, as in requestCheckout.
                viewModel.startTime = DateTime.now()
                viewModel.createKey(reservationId)
            }
        }
    }

    fun asAccessKeyButton(button: ButtonPlus, isAssaAbloyLock: Boolean, roomNumber: String) = with(button) {
        apply {
            visibility = View.VISIBLE
            text = getIceDescription(context, "accessKeyActionButton")
            setOnClickListener {
                // Opens DigitalKeyActivity for this reservation, passing the lock type and room
                // number it was given.
                val startIntent = DigitalKeyActivity.startActivityIntent(requireContext(), reservationId, isAssaAbloyLock, roomNumber)
                startActivity(startIntent)
            }
        }
    }

    private fun setCreditCardPanelVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        // Separator 8 follows the card panel so that no divider is left without its row.
        requireView().findViewById<LinearLayout>(R.id.creditCardPanel).visibility = visibility
        requireView().findViewById<View>(R.id.separator8).visibility = visibility
    }

    private fun setIdVerificationPanelVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        // Separator 9 follows the ID panel in the same way.
        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).visibility = visibility
        requireView().findViewById<View>(R.id.separator9).visibility = visibility
    }

    fun updateReservationDetails(reservation: Reservation) {
        // Fills the static reservation fields; the visibility of the check-in panels is handled
        // separately by the setup methods.
        requireView().findViewById<TextViewPlus>(R.id.stayTime).apply {
            text = reservation.checkInTime.printPeriodStringTo(reservation.checkOutTime, requireContext())
        }
        requireView().findViewById<TextViewPlus>(R.id.hotelNameView).apply { text = reservation.hotelName }
        requireView().findViewById<TextViewPlus>(R.id.hotelCityView).apply { text = reservation.hotelCity }

        // Number and description are joined with a space, skipping null or blank parts: "204" with
        // null gives "204", and "204" with "Suite" gives "204 Suite". The row is shown only for
        // checked-in reservations with a non-blank result.
        arrayOf(reservation.roomNumber, reservation.roomDescription).filter {
            !it.isNullOrBlank()
        }.joinToString(" ").let {
            if (it.isNotBlank() && reservation.state == AllatroReservationState.CHECKED_IN) {
                requireView().findViewById<Group>(R.id.roomSection).visibility = View.VISIBLE
                requireView().findViewById<TextViewPlus>(R.id.roomNumberView).text = it
            } else {
                requireView().findViewById<Group>(R.id.roomSection).visibility = View.GONE
            }
        }

        requireView().findViewById<TextViewPlus>(R.id.guestNameView).apply { text = reservation.fullGuestName }

        // Update night count
        val numberOfNights = reservation.checkInTime.countNightsUntil(
                reservation.checkOutTime
        )
        // The night count between check-in and check-out is shown as a plain number.
        requireView().findViewById<TextViewPlus>(R.id.stayDurationView).apply { text = numberOfNights.toString() }

        // Re-clamps and reprints the check-in time each time new data arrives, since the hotel
        // check-in time may have changed.
        updateExpeditedCheckInDateTimeView()

    }

    /**
     * Success banners use a green background with white text; the error banners below use orange
     * with 75 percent black text.
     */
    fun showInitSuccessSnackbar() {
        listener.showSnackbar(getIceDescription(context, "bannerSuccessTitle"), R.color.green, R.color.white)
    }

    fun showCheckInSuccessSnackbar() {
        listener.showSnackbar(getIceDescription(context, "bannerSuccessCheckIn"), R.color.green, R.color.white)
    }

    fun showCheckOutSuccessSnackbar() {
        listener.showSnackbar(getIceDescription(context, "bannerCheckOutSuccess"), R.color.green, R.color.white)
    }

    fun showCheckInErrorSnackbar() {
        listener.showSnackbar(getIceDescription(context, "bannerErrorFrontDeskTitle"), R.color.orange, R.color.black_75_percent)
    }

    fun showCheckOutErrorSnackbar() {
        listener.showSnackbar(getIceDescription(context, "bannerCheckOutErrorFrontDesk"), R.color.orange, R.color.black_75_percent)
    }

    /**
     * The progress and failure flags are checked in order before the state, so a check-in in
     * progress wins over CHECKED_IN. A state outside the listed groups is printed by name, and a
     * null state prints "null".
     */
    fun getStateDisplayText(
        state: AllatroReservationState? = null,
        isCheckInInProgress: Boolean = false,
        isCheckInFailed: Boolean = false,
        isCheckOutInProgress: Boolean = false,
        isCheckOutFailed: Boolean = false): String = when {

        isCheckInInProgress -> getIceDescription(context, "statusCheckInRequested")
        isCheckInFailed -> getIceDescription(context, "statusCheckInFailed")
        isCheckOutInProgress -> getIceDescription(context, "statusCheckOutRequested")
        isCheckOutFailed -> getIceDescription(context, "statusCheckOutFailed")

        else -> when (state) {
            AllatroReservationState.RESERVED,
            AllatroReservationState.PRE_CHECKED_IN,
            AllatroReservationState.PENDING -> getIceDescription(context, "statusNotCheckedIn")

            AllatroReservationState.CHECKED_IN -> getIceDescription(context, "statusCheckedIn")

            AllatroReservationState.ARCHIVED,
            AllatroReservationState.CHECKED_OUT,
            AllatroReservationState.CANCELED -> getIceDescription(context, "statusCheckedOut")

            else -> "$state"
        }
    }

    /**
     * The reservation id travels in the "reservation_id" extra, and request code 1000 must match
     * the check in onActivityResult.
     */
    private fun startIdVerificationFlowActivity() {
        startActivityForResult(
                Intent(requireContext(), IdVerificationFlowActivity::class.java).putExtra("reservation_id", reservationId),
                1000
        )
    }

    /**
     * Although declared near the end, this is set during construction, so onViewCreated can attach
     * it.
     */
    private val timeFiledClickListener = TimeFiledClickListener(this)

    /**
     * Implemented by the host context and checked in onAttach; every navigation and banner request
     * from this fragment goes through it.
     */
    interface ReservationDetailsFragmentListener {
        fun showCreditCardForm(reservationId: String)
        fun keyWasCreated(reservationId: String, isAssaAbloyLock: Boolean, roomNumber: String?)
        fun keyCreationError()
        fun reservationCheckedOutError()
        fun showSnackbar(text: String, @ColorRes backgroundColorRes: Int,  @ColorRes textColorRes: Int)
        fun showReservationFolio(reservationId: String)
    }

    // endregion
}
