/*
 * Renders each reservation-details screen state onto the fragment's views and reports check-in,
 * check-out and key-creation timings to the MobileKeyEventHandler singleton. The observer reads an
 * event's contentIfNotHandled, casts it to
 * ReservationDetailsViewModel.ReservationDetailsScreenState and walks one if/else chain. The three
 * Loaded states redraw the status text, the panels and the bottom action and checkout buttons from
 * the reservation. The action states adjust progress, snackbars and buttons, and most of them then
 * ask fragment.viewModel to reload the reservation from network or cache. Every view lookup goes
 * through fragment.requireView(), so events must only be delivered while the fragment has a view;
 * the observer's sole state is its fragment reference.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator

import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceDescriptions

import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * Although generic in T, the observer handles only ReservationDetailsScreenState content, so T is
 * effectively fixed by the cast in onChanged; the public fragment reference is also what
 * this@ReservationStateObserver passes to the credit card animation listeners.
 */
class ReservationStateObserver<T>(
    val fragment: ReservationDetailsFragment
) : Observer<Event<T>> {
    /**
     * Each call handles exactly one state, and branches do not share setup, so every branch must
     * set all the views it depends on itself rather than rely on what an earlier state left
     * behind.
     */
    override fun onChanged(event: Event<T>?) {
        // A null event, or a null contentIfNotHandled, makes the whole call a no-op: nothing is
        // logged and no view changes.
        event?.contentIfNotHandled?.let {
            // The cast is unchecked with respect to T: content of any other type throws
            // ClassCastException here, before the state is logged.
            val state = it as ReservationDetailsViewModel.ReservationDetailsScreenState
            // Every dispatched state is logged first, including states that match none of the
            // branches below and therefore change nothing else.
            fragment.logger.info("Got state $state")
            // Data-carrying states are matched with is and read their payload, while the
            // parameterless states further down are compared with ==.
            if (state is ReservationDetailsViewModel.ReservationDetailsScreenState.ReservedReservationLoaded) {
                // Each branch that ends an action hides the progress shown by ActionIsInProgress;
                // KeyWasCreated is the one branch that leaves it as it is.
                fragment.hideActionProgress()
                val reservation = state.reservation
                val statusView: TextViewPlus =
                    fragment.requireView().findViewById(R.id.reservationStatusView)
                // The two progress flags come straight from the reservation, while the third and
                // fifth arguments stay false here; they are set to true only in the check-in error
                // and check-out error branches respectively.
                statusView.text =
                    fragment.getStateDisplayText(
                        reservation.state, reservation.isCheckInInProgress,
                        false, reservation.isCheckOutInProgress, false
                    )

                val thankYouForStayingSection: Group =
                    fragment.requireView().findViewById(R.id.thankYouForStayingSection)
                // A reserved reservation never shows the thank-you section, which only
                // CheckedOutReservationLoaded makes visible.
                thankYouForStayingSection.visibility = View.GONE

                // Prerequisite header, credit card and ID verification panels are set up from the
                // reservation before the button logic below, which reads the same credit card and
                // ID flags to decide whether the action button is enabled.
                fragment.setupPrerequesitesHeader(reservation)
                fragment.setupCreditCardPanel(reservation)
                fragment.setupIdVerificationPanel(reservation)

                val noCheckinCheckoutInProgress = !reservation.isCheckInInProgress &&
                        !reservation.isCheckOutInProgress
                // This call passes true only when neither check-in nor check-out is running; two
                // branches below call configureTermsOfStayCheckbox again, and because they run
                // later their value is the one that stands.
                fragment.configureTermsOfStayCheckbox(noCheckinCheckoutInProgress)

                val checkoutBtnView: ActiveButtonPlus =
                    fragment.requireView().findViewById(R.id.checkoutBtn)
                // Checkout is never offered before check-in, so the checkout button is hidden on
                // every reserved render.
                checkoutBtnView.visibility = View.GONE

                // While a check-in or check-out request is running, the only action offered is a
                // refresh, and it is always enabled regardless of credit card or ID state.
                if (reservation.isCheckInInProgress || reservation.isCheckOutInProgress) {
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                        fragment.asRefreshReservationButton(this)
                        isEnabled = true
                    }
                } else {
                    // NOTE: This will only run when the reservation is not checked in
                    val isIdVerificationNeededAndNotVerified =
                        reservation.idVerificationIsNeeded && !reservation.idVerified

                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    // Sub-branches are tried in order: regular check-in when canCheckIn is true,
                    // else expedited check-in if the fragment allows it now, else a refresh
                    // button.
                    if (state.reservation.canCheckIn) {
                        val isNoCreditCardWithManualAllowed =
                            state.reservation.creditCardState == CreditCardState.CcIsNotOnFileAndManualEntryAllowed
                        val isNoCreditCardWithManualDenied =
                            state.reservation.creditCardState == CreditCardState.CcIsNotOnFileAndManualEntryDenied
                        // Both not-on-file credit card states block check-in, whether or not
                        // manual entry is allowed; any other creditCardState leaves the decision
                        // to the ID check.
                        val isAnyNoCreditCard =
                            isNoCreditCardWithManualAllowed || isNoCreditCardWithManualDenied
                        fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn)
                            .apply {
                                fragment.asRequestCheckInButton(
                                    this, true
                                )
                                // The button is enabled only if there is a card on file and ID is
                                // either not needed or already verified; for example
                                // CcIsNotOnFileAndManualEntryAllowed with verified ID still gives
                                // false.
                                isEnabled =
                                    if (isAnyNoCreditCard || isIdVerificationNeededAndNotVerified)
                                        false else true
                            }
                        // Regular check-in hides the expedited fields, so they are shown only by
                        // the next branch.
                        fragment.setExpeditedCheckInFieldslVisibility(false)
                    } else if (fragment.isExpeditedCheckInAllowedNow()) {
                        fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn)
                            .apply {
                                fragment.asRequestCheckInButton(
                                    this,
                                    false
                                )
                                // Terms of stay and the expedited fields are configured inside
                                // apply on the button, so they are updated in the same step as the
                                // button itself.
                                fragment.configureTermsOfStayCheckbox(true)
                                fragment.setExpeditedCheckInFieldslVisibility(true)
                                isEnabled = !isIdVerificationNeededAndNotVerified
                            }
                    } else {
                        // Neither regular nor expedited check-in is possible now, so the expedited
                        // fields and terms checkbox are turned off, overriding the true passed to
                        // configureTermsOfStayCheckbox above.
                        fragment.setExpeditedCheckInFieldslVisibility(false)
                        fragment.configureTermsOfStayCheckbox(false)
                        // The bottom panel was already made visible for this branch before the
                        // canCheckIn test, so this lookup repeats that setting.
                        val bottomButtonKeyPanel: LinearLayout =
                            fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                        bottomButtonKeyPanel.visibility = View.VISIBLE
                        fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn)
                            .apply {
                                fragment.asRefreshReservationButton(this)
                                isEnabled = true
                            }
                    }
                }

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                // The label text is loaded from the ice descriptions on every reserved render,
                // whether or not the label is then shown.
                requestInProgressInfo.text =
                    getIceDescription(fragment.context, "descriptionBottomLabelReservationDetail")
                // This looks up the same view id as the label above, so text and visibility end up
                // on one view, visible only while check-in is in progress.
                val requestInProgress: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgress.visibility =
                    if (state.reservation.isCheckInInProgress) View.VISIBLE else View.GONE

                // Remaining reservation details are filled in last, after all button and panel
                // decisions.
                fragment.updateReservationDetails(reservation)

            } else if (state is ReservationDetailsViewModel.ReservationDetailsScreenState.CheckedInReservationLoaded) {
                fragment.hideActionProgress()

                val reservation = state.reservation
                val thankYouForStayingSection: Group =
                    fragment.requireView().findViewById(R.id.thankYouForStayingSection)
                thankYouForStayingSection.visibility = View.GONE

                // Display the checked-in state
                val statusView: TextViewPlus =
                    fragment.requireView().findViewById(R.id.reservationStatusView)
                // Only the state is passed here, unlike the five-argument call used for reserved
                // reservations.
                statusView.text =
                    fragment.getStateDisplayText(reservation.state)

                // For a checked-in reservation exactly one of four action setups applies, in
                // priority order: check-out in progress gives a refresh button, otherwise an
                // existing key gives the access key button, otherwise a present lock gives
                // activate key, otherwise the key buttons are hidden.
                if (reservation.isCheckOutInProgress) {
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    val actionBtnContainer: FrameLayout =
                        fragment.requireView().findViewById(R.id.actionBtnContainer)
                    actionBtnContainer.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                        // Unlike the reserved branches, isEnabled is not set here, so the button
                        // keeps whatever enabled state it already had.
                        fragment.asRefreshReservationButton(this)
                    }
                } else if (reservation.isKeyCreated) {
                    // Display Access Key button
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    val actionBtnContainer: FrameLayout =
                        fragment.requireView().findViewById(R.id.actionBtnContainer)
                    actionBtnContainer.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                        // The lock type and room number are passed on so the access key button can
                        // open the matching key.
                        fragment.asAccessKeyButton(this, reservation.isAssaAbloyLock, reservation.roomNumber)
                    }
                } else if (reservation.isLockPresent) {
                    // Lock present - show Activate Key button
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    val actionBtnContainer: FrameLayout =
                        fragment.requireView().findViewById(R.id.actionBtnContainer)
                    actionBtnContainer.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                        fragment.asActivateKeyButton(this)
                    }
                } else {
                    // No lock present - hide the key buttons
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    // Panel, container and the action button itself are all hidden when there is
                    // no lock and no key.
                    bottomButtonKeyPanel.visibility = View.GONE
                    val actionBtnContainer: FrameLayout =
                        fragment.requireView().findViewById(R.id.actionBtnContainer)
                    actionBtnContainer.visibility = View.GONE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                        visibility = View.GONE
                    }
                }

                // Runs after the key-button decision and may re-show the panel and container
                // hidden just above; for example canCheckOut true with no lock gives a visible
                // panel and checkout button while the action button stays GONE.
                if (reservation.canCheckOut && !reservation.isCheckOutInProgress) {
                    // Show Checkout button
                    val bottomButtonKeyPanel: LinearLayout =
                        fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                    bottomButtonKeyPanel.visibility = View.VISIBLE
                    val actionBtnContainer: FrameLayout =
                        fragment.requireView().findViewById(R.id.actionBtnContainer)
                    actionBtnContainer.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn)
                        .apply {
                            visibility = View.VISIBLE
                        }
                } else {
                    // Checkout is hidden whenever the reservation cannot check out or a check-out
                    // request is already running.
                    fragment.requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn)
                        .apply {
                            visibility = View.GONE
                        }
                }


                // Check-in panels are hidden last because they are irrelevant once the guest has
                // checked in.
                fragment.hideAllCheckInPanels()
                fragment.updateReservationDetails(reservation)

            } else if (state is ReservationDetailsViewModel.ReservationDetailsScreenState.CheckedOutReservationLoaded) {
                fragment.hideActionProgress()

                val reservation = state.reservation

                val thankYouForStayingSection: Group =
                    fragment.requireView().findViewById(R.id.thankYouForStayingSection)
                // Only the checked-out state shows the thank-you section, and its message text is
                // loaded from the ice descriptions on every render.
                thankYouForStayingSection.visibility = View.VISIBLE

                val thankYouForStayingLabel: TextViewPlus =
                    fragment.requireView().findViewById(R.id.thankYouForStayingLabel)
                thankYouForStayingLabel.text =
                    getIceDescription(fragment.context, "thankYouMessage")

                val statusView: TextViewPlus =
                    fragment.requireView().findViewById(R.id.reservationStatusView)
                statusView.text =
                    fragment.getStateDisplayText(reservation.state)

                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                // After check-out no bottom action or checkout button is offered.
                bottomButtonKeyPanel.visibility = View.GONE

                fragment.hideAllCheckInPanels()
                fragment.updateReservationDetails(reservation)

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.ActionIsInProgress) {
                // Progress is only shown here; every later branch except KeyWasCreated hides it
                // again when the action ends.
                fragment.showActionProgress()
            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInIsInitiated) {
                // Records the check-in request with the event handler before the UI is updated.
                MobileKeyEventHandler.getInstance().onRequestCheckIn()
                fragment.hideActionProgress()
                fragment.showInitSuccessSnackbar()

                val creditCard: LinearLayout =
                    fragment.requireView().findViewById(R.id.creditCardPanel)
                // Credit card and ID panels are disabled so their data cannot be edited while the
                // check-in request is pending.
                creditCard.isEnabled = false
                val idVerification: LinearLayout =
                    fragment.requireView().findViewById(R.id.idVerificationPanel)
                idVerification.isEnabled = false

                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).apply {
                    visibility = View.GONE
                }
                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                bottomButtonKeyPanel.visibility = View.VISIBLE
                // The pending request is followed up with an enabled refresh button rather than
                // another check-in button.
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                    fragment.asRefreshReservationButton(this)
                    isEnabled = true
                }
            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInCreditCardIsNeeded) {
                // The toast text is read from the creditCardInput group of the ice descriptions.
                val toastMsg = IceDescriptions.get(
                    fragment.requireContext(),
                    "creditCardInput", "creditCardIsNeededToast"
                )
                Toast.makeText(
                    fragment.requireContext(),
                    toastMsg,
                    Toast.LENGTH_SHORT
                ).show()

                fragment.hideActionProgress()

                // The check-in button is restored with the same second argument as regular
                // check-in, so the user can retry once a card is entered.
                fragment.configureTermsOfStayCheckbox(true)
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                    fragment.asRequestCheckInButton(this, true)
                }
                val creditCard: LinearLayout =
                    fragment.requireView().findViewById(R.id.creditCardPanel)
                // The credit card panel is re-enabled, undoing the disable applied when a check-in
                // is initiated, so a card can be entered.
                creditCard.isEnabled = true

                // Both colors are resolved against the activity theme; the animation runs from red
                // to transparent to draw attention to the credit card panel.
                val orig: Int = ResourcesCompat.getColor(
                    fragment.resources,
                    R.color.red, fragment.requireActivity().theme
                )
                val end: Int = ResourcesCompat.getColor(
                    fragment.resources,
                    android.R.color.transparent, fragment.requireActivity().theme
                )
                // ArgbEvaluator interpolates the two ARGB colors channel by channel; applying each
                // animated value to the panel is left to the update listener, which receives this
                // observer.
                ValueAnimator.ofObject(ArgbEvaluator(), orig, end).apply {
                    // Duration is the platform's long animation time resource, converted to Long
                    // because ValueAnimator takes milliseconds as a Long.
                    this.duration = fragment.resources.getInteger(
                        android.R.integer.config_longAnimTime
                    ).toLong()
                    this.addListener(CreditCardAnimatorListener(this@ReservationStateObserver))
                    this.addUpdateListener(CreditCardColorUpdateListener(this@ReservationStateObserver))
                    // The animator is started immediately, with both listeners attached beforehand
                    // so no frame or lifecycle callback is missed.
                    start()
                }
            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.ExpeditedCheckInSuccess ||
                state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInSuccess
            ) {
                // Expedited and mobile check-in success share this path; both record a successful
                // check-in and its duration.
                MobileKeyEventHandler.getInstance().apply {
                    onSuccessfulCheckIn()
                    // Duration is measured from viewModel.startTime to now in whole seconds,
                    // truncated; for example a start at 10:00:00.000 and a success at 10:00:42.900
                    // reports 42.
                    val checkInTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onCheckInTime(checkInTime)
                }
                fragment.setExpeditedCheckInFieldslVisibility(false)
                fragment.hideActionProgress()
                // The in-progress label is hidden because the request has finished, and the
                // reservation is then fetched again from the network.
                fragment.showCheckInSuccessSnackbar()

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgressInfo.visibility = View.GONE

                fragment.viewModel.getReservationFromNetwork(
                    fragment.reservationId, true, true
                )

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInError) {
                // A failed mobile check-in still reports its duration, but does not call
                // onSuccessfulCheckIn.
                MobileKeyEventHandler.getInstance().apply {
                    val checkInTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds

                    onCheckInTime(checkInTime)
                }
                fragment.hideActionProgress()
                fragment.showCheckInErrorSnackbar()

                val statusView: TextViewPlus =
                    fragment.requireView().findViewById(R.id.reservationStatusView)
                // Passing null for the state and true for the third flag selects the check-in
                // error text.
                statusView.text = fragment.getStateDisplayText(
                    null,
                    false, true, false, false
                )

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgressInfo.visibility = View.GONE

                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                bottomButtonKeyPanel.visibility = View.VISIBLE
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                    // The action button becomes a try-again button before the reservation is
                    // refetched from the network.
                    fragment.asTryAgainButton(this)
                }

                fragment.viewModel.getReservationFromNetwork(
                    fragment.reservationId, true, true
                )

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.ExpeditedCheckInError) {
                // Unlike a mobile check-in error, an expedited check-in error leaves the status
                // text and action button unchanged and reloads from cache instead of the network.
                MobileKeyEventHandler.getInstance().apply {
                    val checkInTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onCheckInTime(checkInTime)
                }
                fragment.hideActionProgress()
                fragment.showCheckInErrorSnackbar()

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgressInfo.visibility = View.GONE

                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                bottomButtonKeyPanel.visibility = View.VISIBLE

                fragment.viewModel.getReservationFromCache(fragment.reservationId)

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutIsInitiated) {
                // Records the check-out request, then hides check-in panels and the checkout
                // button so check-out cannot be requested twice.
                MobileKeyEventHandler.getInstance().onRequestCheckOut()
                fragment.hideActionProgress()
                fragment.hideAllCheckInPanels()
                fragment.showInitSuccessSnackbar()

                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).apply {
                    visibility = View.GONE
                }
                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                bottomButtonKeyPanel.visibility = View.VISIBLE
                // While check-out is pending the only action is an enabled refresh button.
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
                    fragment.asRefreshReservationButton(this)
                    isEnabled = true
                }
            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutSuccess) {
                // Mirrors check-in success, but records the check-out and its duration with the
                // check-out callbacks.
                MobileKeyEventHandler.getInstance().apply {
                    onSuccessfulCheckOut()
                    val checkOutTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onCheckOutTime(checkOutTime)
                }
                fragment.hideActionProgress()
                fragment.showCheckOutSuccessSnackbar()

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgressInfo.visibility = View.GONE

                fragment.viewModel.getReservationFromNetwork(
                    fragment.reservationId, true, true
                )

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutError) {
                MobileKeyEventHandler.getInstance().apply {
                    val checkOutTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onCheckOutTime(checkOutTime)
                }
                fragment.hideActionProgress()
                fragment.showCheckOutErrorSnackbar()

                val statusView: TextViewPlus =
                    fragment.requireView().findViewById(R.id.reservationStatusView)
                // Passing null for the state and true for the fifth flag selects the check-out
                // error text.
                statusView.text = fragment.getStateDisplayText(
                    null,
                    false, false, false, true
                )

                val requestInProgressInfo: TextViewPlus =
                    fragment.requireView().findViewById(R.id.requestInProgressInfo)
                requestInProgressInfo.visibility = View.GONE

                val bottomButtonKeyPanel: LinearLayout =
                    fragment.requireView().findViewById(R.id.bottomButtonKeyPanel)
                bottomButtonKeyPanel.visibility = View.VISIBLE
                // The checkout button is shown again so the user can retry check-out; the
                // reservation is then refetched from the network.
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).apply {
                    visibility = View.VISIBLE
                }

                fragment.viewModel.getReservationFromNetwork(
                    fragment.reservationId, true, true
                )

            } else if (state is ReservationDetailsViewModel.ReservationDetailsScreenState.KeyWasCreated) {
                // Key creation time is measured from the same viewModel.startTime as check-in and
                // check-out.
                MobileKeyEventHandler.getInstance().apply {
                    val keyCreationTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onKeyCreationTime(keyCreationTime)
                }
                // The new key's reservation id, lock type and room number are handed to the
                // fragment's listener; this branch changes no views itself.
                fragment.listener.keyWasCreated(state.reservationId, state.isAssaAbloy, state.roomNumber)

            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.KeyCreationError) {
                // Reports the duration even on failure, then notifies the listener and reloads the
                // reservation from cache.
                MobileKeyEventHandler.getInstance().apply {
                    val keyCreationTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onKeyCreationTime(keyCreationTime)
                }
                fragment.hideActionProgress()

                fragment.listener.keyCreationError()

                fragment.viewModel.getReservationFromCache(fragment.reservationId)
            } else if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.KeyCreationErrorCheckedOut) {
                // Key creation failed because the reservation is already checked out, so the
                // bottom panel is hidden before the listener is told and the cached reservation is
                // reloaded.
                MobileKeyEventHandler.getInstance().apply {
                    val keyCreationTime = Seconds.secondsBetween(
                        fragment.viewModel.startTime,
                        DateTime.now()
                    ).seconds
                    onKeyCreationTime(keyCreationTime)
                }
                fragment.hideActionProgress()

                fragment.requireView().findViewById<LinearLayout>(R.id.bottomButtonKeyPanel)
                    .visibility = View.GONE

                fragment.listener.reservationCheckedOutError()

                fragment.viewModel.getReservationFromCache(fragment.reservationId)
            }
        }
    }
}
