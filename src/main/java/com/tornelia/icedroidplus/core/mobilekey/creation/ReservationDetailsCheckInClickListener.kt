package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator

import com.google.android.material.checkbox.MaterialCheckBox
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.icedroidplus.core.R

import org.joda.time.DateTime

/**
 * Encapsulates logic for setting the click listener for the check-in btn.
 *
 * @property button The instance of [ButtonPlus] to which the click listener instance
 * is attached.
 */
internal class ReservationDetailsCheckInClickListener(
    val fragment: ReservationDetailsFragment,
    private val button: ButtonPlus,
    private val mobileCheckInEnabled: Boolean
) : View.OnClickListener {

    /**
     * Runs on every tap of the check-in button; the agreement checkbox decides whether the
     * check-in request is sent or an error animation plays instead.
     */
    override fun onClick(view: View) {
        // Hide the soft keyboard if necessary.
        fragment.hideNotesSoftInput()

        // Ensure the agreement checkbox is checked.
        val termsOfStayCheckbox = fragment.requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox)
        // A disabled checkbox does not block check-in, so a reservation whose terms can no longer
        // be toggled still proceeds.
        if (!termsOfStayCheckbox.isEnabled || termsOfStayCheckbox.isChecked) {

            // Disable panels and UI elements.
            fragment.requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled =
                false
            // Both panels are disabled before the request starts so they cannot be edited while
            // check-in is in flight.
            fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled =
                false

            // Start the check-in flow.
            fragment.viewModel.startTime = DateTime.now()
            // Mobile check-in needs only the reservation id; the expedited path also sends a
            // requested time and the guest's notes.
            if (mobileCheckInEnabled) {
                fragment.viewModel.requestMobileCheckIn(fragment.reservationId)
            } else {
                // Refreshes the displayed window first, so the shown time matches the value read
                // from expeditedCheckInWindow just below.
                fragment.updateExpeditedCheckInDateTimeView()
                fragment.viewModel.requestExpeditedCheckIn(
                    fragment.reservationId,
                    fragment.getExpeditedCheckInWindow().toDate(),
                    fragment.requireView().findViewById<EditTextPlus>(R.id.notesView).text?.toString()
                        ?: ""
                )
            }
        } else {
            // Render an animated error state to prompt the user to check the agreement box.
            fragment.configureTermsOfStayCheckbox(isRequired = true)
            // The error highlight fades from red to transparent, resolved against the activity
            // theme.
            val colorStart = ResourcesCompat.getColor(
                button.resources,
                R.color.red,
                fragment.requireActivity().theme
            )
            val colorFinish = ResourcesCompat.getColor(
                button.resources,
                android.R.color.transparent,
                fragment.requireActivity().theme
            )
            // Duration comes from the platform's long animation time; the listener classes receive
            // this object, not the animator.
            ValueAnimator.ofObject(ArgbEvaluator(), colorStart, colorFinish).also { animator ->

                // Set the duration.
                animator.duration =
                    button.resources.getInteger(android.R.integer.config_longAnimTime).toLong()

                // Add the listener that handles the animation's lifecycle events.
                animator.addListener(TermsOfStayAnimatorListener(this))

                // Add the listener that applies the animated color as the animation proceeds.
                animator.addUpdateListener(TermsOfStayColorUpdateListener(this))

                // Start the animation.
                animator.start()
            }
        }
    }
}
