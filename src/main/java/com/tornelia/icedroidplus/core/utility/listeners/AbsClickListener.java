/*
 * Subclasses call isSafeToHandleClick before acting. Each listener instance keeps its own last
 * time, so the limit applies per listener.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.os.SystemClock;

/**
 * Base of the menu click listeners. A second click on a listener that arrives within MIN_CLICK_INTERVAL_MS of
 * the last handled one is refused, so a double tap opens a screen once.
 */
public abstract class AbsClickListener {

	private static final long MIN_CLICK_INTERVAL_MS = 600;

	private long lastClickTime = 0;

	protected boolean isSafeToHandleClick() {
		long now = SystemClock.elapsedRealtime();
		// For example, after a click handled at 10000 ms, one at 10400 ms is refused and
		// lastClickTime stays put, while one at 10600 ms passes. The clock is elapsedRealtime, so
		// changes to the wall clock don't matter.
		if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
