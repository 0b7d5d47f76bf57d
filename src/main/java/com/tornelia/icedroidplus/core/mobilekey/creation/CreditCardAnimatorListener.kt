/*
 * Reacts to the credit card panel's animation lifecycle, reaching the fragment, its view model and
 * its reservation ID through the observer. On start it scrolls the page down; on end it restores
 * the panel's drawable background and reloads the reservation from the cache; on cancel it only
 * reloads.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.content.res.ResourcesCompat

import com.tornelia.icedroidplus.core.R

/**
 * Custom animator listener for the credit card panel.
 */
class CreditCardAnimatorListener(
    private val observer: ReservationStateObserver<*>
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator?) {
        // post defers the scroll to the view's message queue instead of running it inside the
        // start callback.
        observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView).post {
            // The target y is the ScrollView's own height, and smoothScrollTo clamps it to the
            // scroll range, so the view ends at the bottom.
            observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView)
                .smoothScrollTo(
                    0,
                    observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView).height
                )
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Replaces the plain color set frame by frame during the animation with the panel's
        // drawable; ?. skips this if the panel is not found.
        observer.fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel)
            ?.background =
            ResourcesCompat.getDrawable(
                observer.fragment.resources,
                R.drawable.bg_credit_card_panel,
                observer.fragment.requireActivity().theme
            )

        // Get the latest information about the reservation from the cache.
        observer.fragment.viewModel.getReservationFromCache(observer.fragment.reservationId)
    }

    /**
     * A cancelled animation still refreshes the reservation but leaves the last animated
     * background in place.
     */
    override fun onAnimationCancel(animation: Animator?) {
        // Get the latest information about the reservation from the cache.
        observer.fragment.viewModel.getReservationFromCache(observer.fragment.reservationId)
    }
}
