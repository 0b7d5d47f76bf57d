/*
 * Constructing the object registers it with the Application, so it hears activity lifecycle events
 * from that point on. Each instance registers again.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Application;

/**
 * The ActivityAccess that the app installs: it follows the app's activities, so that app launches
 * are seen. IceLogger already logs the exceptions it is handed. The analytics service that the hooks could feed
 * is an outside service and is not part of this build; the hooks stay the no-ops of ActivityAccess.
 */
public class ActivityAccessAnalytics extends ActivityAccess {

	public ActivityAccessAnalytics(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}
}
