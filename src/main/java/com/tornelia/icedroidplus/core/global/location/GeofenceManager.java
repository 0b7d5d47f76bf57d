package com.tornelia.icedroidplus.core.global.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can help you create new geofences and remove them and check the
 * application specific settings.
 */
public class GeofenceManager
{
    public static final String TAG = "GeofenceManager";

    /** Key of the String extra holding the ICS url in the intent sent when a geofence event
     * occurs. The geofence receiver class must read the url with this same key.
     */
    public static final String ICS_KEY = "ICS_URL";

    public GeofenceManager() {
    }

    /**
     * Attempts to create a Geofence based on the parameters passed in.
     * @param context The application Context.
     * @param coordinate The coordinate of the user to create a geofence around.
     * @param id The request id to identify this geofence.
     */
    @SuppressWarnings("MissingPermission")
    public void createGeofence(final Context context, Location coordinate, String id) {
        // An empty or missing class name is only logged here; it later makes Class.forName throw,
        // and creation stops there.
        String geofenceServiceClassName = IceCache.get(context, "geofenceServiceName", "");
        if(Utility.isStringNullOrEmpty(geofenceServiceClassName)) {
            IceLogger.e(TAG, ">>> No Geofence Class Name found <<<");
        }
        else {
            IceLogger.d(TAG, "Geofence Service Name: " + geofenceServiceClassName);
        }

        if (coordinate != null) {

            // The geofence needs fine location; without it the method returns before anything is
            // registered.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                IceLogger.d(TAG, "Failed location permission check.");
                return;
            }

            // Geofence instance.
            Geofence.Builder builder = new Geofence.Builder();

            // Add the transitions to watch for so when the user leaves or dwells in the geofence we
            // are notified.
            builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);

            // At least 2min loitering (time waiting) before we consider it a dwell.
            builder.setLoiteringDelay(120000);

            // Do not use an expiration.
            builder.setExpirationDuration(-1);

            // ms, notification responsiveness.
            builder.setNotificationResponsiveness(60000);

            // The radius is the accuracy of the coordinate in metres, so a less precise fix gives
            // a larger fence; for example an accuracy of 50 gives a 50 m circle.
            builder.setCircularRegion(coordinate.getLatitude(),coordinate.getLongitude(),coordinate.getAccuracy());
            IceLogger.d(TAG, "Geofence location: (" + coordinate.getLatitude() + ", " + coordinate.getLongitude() + ")" + " radius: " + coordinate.getAccuracy());

            builder.setRequestId(id);

            List<Geofence> _geofenceList = new ArrayList<Geofence>();
            _geofenceList.add(builder.build());

            GeofencingRequest.Builder builder2 = new GeofencingRequest.Builder();
            builder2.addGeofences(_geofenceList);

            GeofencingRequest request = builder2.build();
            // Results arrive on task listeners and are only logged; callers get no notice of
            // success or failure.
            GeofencingClient geofencingClient = new GeofencingClient(context);

            Intent intent;
            try {
                intent = new Intent(context,Class.forName(geofenceServiceClassName));
            } catch (ClassNotFoundException e) {
                IceLogger.e(TAG, "Can't find geofence receiver class", e);
                return;
            }

            IceLogger.d(TAG, "Geofence ics url: " + GlobalSettings.getInstance().icsUrl);
            // You must know what key you used in your geofence service class!
            intent.putExtra(ICS_KEY, GlobalSettings.getInstance().icsUrl);

            // Request code 0 and the same receiver class make this the same PendingIntent that
            // removeGeofence rebuilds, and FLAG_UPDATE_CURRENT swaps in the current ICS url extra.
            PendingIntent geofencePendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            geofencingClient.addGeofences(request, geofencePendingIntent)
                    .addOnSuccessListener(_v ->
                            IceLogger.d(TAG, "Able to add geofence" ))
                    .addOnFailureListener(_e ->
                            IceLogger.e(TAG, "Unable to add geofence", _e));

        } else {
            // Without a location no geofence is created.
            IceLogger.d(TAG, "Failed location permission check.");
        }

    }

    /**
     * Removes the currently stored geofence.
     *
     * @param context The application Context.
     */
    @SuppressWarnings("MissingPermission")
    public void removeGeofence(final Context context) {
        // The same cache key as in createGeofence; if it is empty, removal is skipped after
        // logging.
        String geofenceServiceClassName = IceCache.get(context, "geofenceServiceName", "");

        Intent intent;
        try {
            intent = new Intent(context, Class.forName(geofenceServiceClassName));
        } catch (ClassNotFoundException e) {
            IceLogger.e(TAG, "Can't find geofence receiver class", e);
            return;
        }

        // This must match the PendingIntent from createGeofence, with the same class and request
        // code 0, or the registered geofences will not be found for removal.
        PendingIntent pendingIntentToRemove = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        GeofencingClient geofencingClient = new GeofencingClient(context);
        geofencingClient.removeGeofences(pendingIntentToRemove)
                .addOnSuccessListener(_v -> IceLogger.d(TAG, "Able to remove geofence"))
                .addOnFailureListener(_e -> IceLogger.e(TAG, "Unable to remove geofence", _e));
    }

    /**
     * This will provide a prompt to the user should location be disabled in the user's device.
     * @param activity The application's UI.
     * @param RESULT_CODE The requestCode to supply to startActivityForResult(). The
     * callback for the result will be delivered to onActivityResult().
     * @param callback A callback which will send back exceptions or errors if any occur.
     */
    public void requestEnableLocationService(Activity activity, final int RESULT_CODE, GeofenceManager.LocationSettingsCallback callback) {
        // Setup the required params for the request.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();

        // Prepare the settings client to send the request.
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> apiTask = settingsClient.checkLocationSettings(settingsRequest);

        // The listener is tied to the activity, so it is not delivered after that activity stops.
        apiTask.addOnCompleteListener(activity, _task -> {
            try {
                // Throws if the location settings are not satisfied.
                _task.getResult(ApiException.class);
            } catch (ApiException e) {
                switch (e.getStatusCode()) {
                    // Only a resolvable status triggers the system dialog; its outcome comes back
                    // to onActivityResult with RESULT_CODE.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Ask the user for permission to access the location data.
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(activity, RESULT_CODE);
                        } catch (IntentSender.SendIntentException | ClassCastException e1) {
                            // Send the exception out so the developer may handle it.
                            callback.locationEnablingError(e1);
                        }
                        break;
                    // Any status code other than these two is ignored, and the callback is not
                    // told.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // If this device's location is presently unavailable in settings, we know
                        // *that* and we send it up to the app that is using this class.
                        callback.locationEnablingError(null);
                        break;
                }
            }
        });
    }

    /**
     * Called with an exception when the resolution dialog cannot be started, or with null when
     * settings cannot be changed.
     */
    public interface LocationSettingsCallback {
        /**
         * Notifies the requestor whenever there is an error along the way.
         * @param e An exception, will be null if the location settings cannot be changed.
         */
        void locationEnablingError(Exception e);
    }

}
