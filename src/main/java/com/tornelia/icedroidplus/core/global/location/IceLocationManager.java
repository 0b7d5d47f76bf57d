package com.tornelia.icedroidplus.core.global.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides access to location and some other useful methods related to location.
 */
public class IceLocationManager {
    public static final String TAG = "IceLocationManager";
    public static final double AVG_EARTH_RAD_KM = 6371;
    public static final double AVG_EARTH_RAD_MI = 3958.76;


    private static IceLocationManager instance;
    private OnLocationRetrievedListener locationRetrievedListener;
    private LocationManager locationManager;
    private Timer getLocationTimer;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    /**
     * Use this method to get a reference to the singleton class.
     *
     * @return The instance of this class which is ready to handle calls.
     */
    public static IceLocationManager getInstance() {
        // Lazy creation with no locking, so this should be called from a single thread.
        if (instance == null) {
            instance = new IceLocationManager();
        }

        return instance;
    }

    /**
     * Create a location which you can then use in other functions of the location api.
     *
     * @param latitude  A value which must be between -90.00 and 90.00
     * @param longitude A value which must be between -180.00 and 180.00
     * @param accuracy  A value with how accurate the coordinate is.
     * @return The Location object you have created or null if the parameters weren't complete or valid.
     */
    public Location createLocation(double latitude, double longitude, float accuracy) {
        if (validCoordinate(latitude, longitude, accuracy)) {
            // Any location with an invalid latitude, longitude or accuracy of zero or less gives
            // null instead.
            Location location = new Location("flp");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(accuracy);
            return location;
        }

        return null;
    }

    /**
     * Retrieves the user location.
     * @param context The application Context.
     * @param locationRetrievedListener The callback to send the location retrieval progress to the
     * calling class.
     * @return True if location services are enabled; false if not.
     */
    @SuppressWarnings("MissingPermission")
    public boolean getLocation(Context context, OnLocationRetrievedListener locationRetrievedListener) {
        // A later call replaces the listener, so an earlier caller whose request is still pending
        // gets results meant for the new one.
        this.locationRetrievedListener = locationRetrievedListener;

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){
                // Without the permission the provider counts as disabled, so it is never queried
                // or requested.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }else{
                gpsEnabled = false;
            }
        } catch (Exception _ex) {
            IceLogger.d(TAG, "GPS is disabled for this device.");
        }

        try {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }else{
                networkEnabled = false;
            }
        } catch (Exception _ex) {
            IceLogger.d(TAG, "Network is disabled for this device.");
        }

        // Both providers are requested at once; the first fix from either cancels the timer and
        // the other listener.
        if (gpsEnabled || networkEnabled) {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
            }

            // This runs only when no fix arrived within the delay; it falls back to the last known
            // fix of each enabled provider.
            TimerTask getLocationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // .removeUpdates() can't hurt to call more than once.
                    locationManager.removeUpdates(gpsLocationListener);
                    locationManager.removeUpdates(networkLocationListener);

                    Location location = null;
                    Location location2 = null;
                    try {
                        if (gpsEnabled) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        if (networkEnabled) {
                            location2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    } catch (SecurityException _ex) {
                        IceLogger.e(TAG, "Error getting location", _ex);
                    }

                    if (locationRetrievedListener == null) {
                        return;
                    }

                    // When both exist, the newer fix by timestamp wins; if they are equal the
                    // network fix is used.
                    if (location != null && location2 != null) {
                        // go with latest
                        if (location.getTime() > location2.getTime()) {
                            locationRetrievedListener.locationRetrieved(location);
                        } else {
                            locationRetrievedListener.locationRetrieved(location2);
                        }
                    } else if (location != null) {
                        locationRetrievedListener.locationRetrieved(location);
                    } else if (location2 != null) {
                        locationRetrievedListener.locationRetrieved(location2);
                    } else {
                        // The listener still gets a call with null, so callers must handle a
                        // missing location.
                        locationRetrievedListener.locationRetrieved(null);
                    }
                }
            };

            // A new Timer is made on every call; any older one is cancelled first.
            if (getLocationTimer != null) {
                getLocationTimer.cancel();
            }
            getLocationTimer = new Timer(); // cancelled by the location listeners once a location arrives.
            // In 10 seconds if we haven't found a location give up and have it timeout
            getLocationTimer.schedule(getLocationTimerTask, 10000);
            return true;
        }
        else {
            // No provider is available, notify the listener so it is not left waiting.
            if (locationRetrievedListener != null) {
                locationRetrievedListener.locationRetrieved(null);
            }
        }
        return false;
    }

    /**
     * You should get the distance between two coordinates usually by using the device's location
     * as one argument and a coordinate from a specific location you want to get the distance from.
     *
     * @param context         The application Context, used to read the distance unit setting.
     * @param latStart        The start latitude.
     * @param lonStart        The start longitude.
     * @param latEnd          The end latitude.
     * @param lonEnd          The end longitude.
     * @return The distance in either kilometres or miles depending on units.
     */
    public int calculateDistance(Context context, double latStart, double lonStart, double latEnd, double lonEnd) {
        // A true value, which is the default, selects kilometres; false selects miles.
        boolean isMetric = IceCache.get(context, "distanceUnit", true);
        // Haversine formula.
        double earthRadius;
        if (isMetric) {
            earthRadius = AVG_EARTH_RAD_KM;
        } else {
            earthRadius = AVG_EARTH_RAD_MI;
        }

        // The difference is taken start minus end; the sign does not matter because each delta is
        // only used squared.
        double dLatRad = Math.toRadians(latStart - latEnd);
        double dLonRad = Math.toRadians(lonStart - lonEnd);

        double a = Math.sin(dLatRad / 2) * Math.sin(dLatRad / 2) +
                Math.cos(Math.toRadians(latStart)) * Math.cos(Math.toRadians(latEnd)) *
                        Math.sin(dLonRad / 2) * Math.sin(dLonRad / 2);

        // c is the central angle in radians; for example, points 1 degree of latitude apart give
        // about 0.01745 rad, which is about 111 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // The result is rounded to a whole unit, so distances under half a km or mile come out as
        // 0.
        return (int) (Math.round(earthRadius * c));
    }

    /**
     * This checks if the device's location providers are enabled. If they disabled GPS but are using
     * network location this method will return true.
     *
     * @return boolean Returns true if location is enabled on the device.
     */
    public boolean isLocationEnabledInDevice(Context context) {
        // Getting LocationManager object from System Service LOCATION_SERVICE
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // No permission check here, unlike getLocation; a thrown exception keeps the flag from
            // the last call.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception _ex) {
            IceLogger.d(TAG, "GPS is disabled for this device.");
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception _ex) {
            IceLogger.d(TAG, "Network is disabled for this device.");
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * A check on the validity of all the coordinate values. Latitude must be between:
     * [-90.000000, 90.000000]
     * Longitude must be between:
     * [-180.000000, 180.000000]
     *
     * @param latitude  Latitude must be between:
     *                  [-90.000000, 90.000000]
     * @param longitude Longitude must be between:
     *                  [-180.000000, 180.000000]
     * @param accuracy  Accuracy must be more than 0.
     * @return Whether or not the coordinate values are within their valid ranges.
     */
    public boolean validCoordinate(double latitude, double longitude, float accuracy) {
        // The bounds are inclusive, so the poles and the line at 180 degrees are valid, but an
        // accuracy of exactly 0 is not.
        return ((latitude >= -90.000000 && latitude <= 90.000000) &&
                (longitude >= -180.000000 && longitude <= 180.000000) && accuracy > 0);
    }

    /**
     * Interface for events coming from the location class such as retrieval notification when the
     * user calls the getLocation() method.
     */
    public interface OnLocationRetrievedListener {
        /**
         * It fires when the user's location has been retrieved.
         *
         * @param location The user's retrieved location Object. It will be null if location could not found.
         */
        void locationRetrieved(Location location);
    }

    /**
     * A listener to receive notifications when the device location changes.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // This assumes getLocation set the timer before any update can arrive; the cancel
            // stops the timeout from sending a second result.
            getLocationTimer.cancel();
            locationRetrievedListener.locationRetrieved(location);
            // .removeUpdates() can't hurt to call more than once.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            getLocationTimer.cancel();
            locationRetrievedListener.locationRetrieved(location);
            // Both listeners are removed so that the other provider does not deliver a second
            // result for the same request.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };
}
