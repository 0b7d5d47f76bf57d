/*
 * Receives session refresh outcomes; each method has an empty default, so implementers override
 * only needed events.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

public interface OnSessionUpdatedListener
{
	default void onSessionUpdated(boolean success){}
	default void onGuestUserUnavailable() {}
	default void onMenusUpdated(boolean success) {}
	default void onMessagesUpdated(boolean success, int count) {}
	default void onUserUpdated(boolean success) {}
}
