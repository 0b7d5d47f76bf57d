/*
 * Holds small listener classes for the reservation-details and credit-card screens; each keeps a
 * reference to the screen it acts on. The two terms-of-stay listeners work as a pair on one colour
 * animation: the update listener paints each animated colour as the checkbox background, and the
 * end listener clears it. The time listener opens a picker preset to the current expedited window.
 * It writes the chosen time back and then refreshes the date-time view.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.checkbox.MaterialCheckBox
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

/**
 * Looked up from the fragment's current view each time. requireView throws if the view is gone
 * while the animation is still running.
 */
private val ReservationDetailsCheckInClickListener.termsOfStayCheckbox: MaterialCheckBox
    get() = fragment.requireView().findViewById(R.id.termsOfStayCheckbox)

/** Puts back the terms checkbox's own background once its red flash is over. */
internal class TermsOfStayAnimatorListener(private val clickListener: ReservationDetailsCheckInClickListener) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        clickListener.termsOfStayCheckbox.background = null
    }
}

/** Colours the terms checkbox as its red flash fades. */
internal class TermsOfStayColorUpdateListener(private val clickListener: ReservationDetailsCheckInClickListener) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is cast to Int, so the animation must produce integer colour values.
        clickListener.termsOfStayCheckbox.setBackgroundColor(animation.animatedValue as Int)
    }
}

/** Lets the guest pick the time of an expedited check-in on the arrival day. */
internal class TimeFiledClickListener(private val fragment: ReservationDetailsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val window = fragment.getExpeditedCheckInWindow()
        TimePickerDialog(fragment.requireContext(), { _, hour, minute ->
            fragment.setExpeditedCheckInWindow(window.withTime(hour, minute, 0, 0))
            fragment.updateExpeditedCheckInDateTimeView()
        }, window.hourOfDay, window.minuteOfHour, DateFormat.is24HourFormat(fragment.requireContext())).show()
    }
}

/** Shows the card that the payment form handed over, and the button that goes back with it. */
internal class TokenReceivedRunnable(
    private val activity: FragmentActivity,
    private val fragment: CreditCardFragment,
    private val last4Digits: String
) : Runnable {
    override fun run() {
        // The runnable may run after the fragment has left the screen. When the fragment has no
        // view, it does nothing.
        if (!fragment.isAdded || fragment.view == null) return
        fragment.requireView().findViewById<FrameLayout>(R.id.ccButtonPanel).visibility = View.VISIBLE
        fragment.requireView().findViewById<ActiveButtonPlus>(R.id.ccButton).text =
            getIceDescription(activity, "useCardLabel").replace("{last4}", last4Digits)
    }
}
