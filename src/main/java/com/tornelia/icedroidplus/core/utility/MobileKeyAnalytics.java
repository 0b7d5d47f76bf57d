/*
 * The context parameter is ignored; construction goes straight to MobileKeyEventHandler's
 * no-argument constructor.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;

import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler;

/**
 * The MobileKeyEventHandler that the app installs. The analytics service that its events could
 * feed is an outside service and is not part of this build, so the events stay the no-ops of
 * MobileKeyEventHandler.
 */
public class MobileKeyAnalytics extends MobileKeyEventHandler {

	public MobileKeyAnalytics(Context context) {
	}
}
