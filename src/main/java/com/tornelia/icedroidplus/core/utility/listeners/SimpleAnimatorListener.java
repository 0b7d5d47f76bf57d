/*
 * Empty bodies for all four AnimatorListener callbacks, including cancel, so subclasses override
 * only the events they care about.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.animation.Animator;

public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
