/*
 * Callback for a close control, given the view that was tapped.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.View;

public interface OnCloseClickListener {
	void onCloseClick(View v);
}
