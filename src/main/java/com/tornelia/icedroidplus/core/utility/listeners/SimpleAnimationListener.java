/*
 * Empty bodies for all three AnimationListener callbacks, so subclasses override only what they
 * need; it is abstract though nothing is left to implement.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
