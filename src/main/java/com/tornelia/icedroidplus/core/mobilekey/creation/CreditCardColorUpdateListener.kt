package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator
import android.widget.LinearLayout

import com.tornelia.icedroidplus.core.R

/**
 * Custom [ValueAnimator.AnimatorUpdateListener] that implements the animated error
 * state for the credit card panel.
 */
class CreditCardColorUpdateListener(
    private val observer: ReservationStateObserver<*>
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * animatedValue is cast to Int, so the driving animator must produce ARGB ints, as an
     * ArgbEvaluator does.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Animate the color of the credit card panel as the animation
        // changes.
        observer.fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel)
            ?.setBackgroundColor(animation.animatedValue as Int)
    }
}
