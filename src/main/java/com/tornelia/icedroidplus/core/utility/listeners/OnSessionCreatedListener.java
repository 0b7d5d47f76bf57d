/*
 * Reports only whether creating a session succeeded, with no further detail.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

public interface OnSessionCreatedListener {
	void onSessionCreated(boolean success);
}
