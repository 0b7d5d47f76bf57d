/*
 * A view click listener that can also act on a GenericMenu; determineMenuAction is told whether a
 * PIN was already verified.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.View;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

public interface IMenuClickListener extends View.OnClickListener {
	boolean onItemClick(GenericMenu menu);

	boolean determineMenuAction(GenericMenu menu, boolean pinVerified);
}
