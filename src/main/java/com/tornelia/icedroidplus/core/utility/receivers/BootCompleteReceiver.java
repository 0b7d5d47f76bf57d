/*
 * Reacts to device boot, or to replacement of this app's package. On in-room devices it relaunches
 * the app; on other devices it re-registers the cached hotel geofence. Any other broadcast action
 * is ignored.
 */
package com.tornelia.icedroidplus.core.utility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tornelia.icedroidplus.core.activities.IceApplication;
import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

public class BootCompleteReceiver extends BroadcastReceiver {

	public static final String TAG = "BootCompleteReceiver";


	public BootCompleteReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) ||
			Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			IceLogger.d(TAG, "boot complete, receiver called");

			// init loads the settings from the context before the in-room flag is read, and that
			// flag picks which branch runs.
			if (GlobalSettings.getInstance().init(context).isInRoomDevice) {

				IceLogger.d(TAG, "this is an in-room device");

				//get a launch intent if one exists, otherwise fall back to the application class,
				//and start it in a new, cleared task
				PackageManager pm = context.getPackageManager();
				Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
				if (launchIntent == null) { launchIntent = new Intent(context, IceApplication.class); }
				// NEW_TASK is required to start an activity from a receiver's non-activity
				// context. CLEAR_TASK drops any existing task so the app starts fresh.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(launchIntent);

			} else {

				//create geofence
				float lat = IceCache.get(context, "hotelLat", -9999f);
				float lng = IceCache.get(context, "hotelLng", -9999f);
				float radius = IceCache.get(context, "hotelRad", 0f);

				GeofenceManager geofenceManager = new GeofenceManager();
				geofenceManager.createGeofence(context,
						IceLocationManager.getInstance().createLocation(lat, lng, radius),
						IceCache.get(context, "hotelName", ""));

			}
		}
	}

}
