/*
 * The same menu handling as IMenuClickListener, but driven by clicks on adapter items instead of a
 * single view.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.widget.AdapterView;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

public interface IMenuItemClickListener extends AdapterView.OnItemClickListener {
	boolean onItemClick(GenericMenu menu);

	boolean determineMenuAction(GenericMenu menu, boolean pinVerified);
}
