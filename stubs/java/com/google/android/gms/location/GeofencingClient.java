/*
 * Stand-in of Play services location (a device host that Robolectric does not have): the members
 * the app calls. Geofences are kept, with the intent they fire, instead of being watched; the
 * device's location settings are taken as on.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeofencingClient {
    /** The device's fences, by the intent each fires. */
    public static final Map<PendingIntent, List<Geofence>> FENCES = new ConcurrentHashMap<>();

    public GeofencingClient(Context context) {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        FENCES.computeIfAbsent(intent, key -> new ArrayList<>()).addAll(request.geofences);
        // Succeeds at once, where the real task completes later and can fail, as when location
        // permission is missing.
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        FENCES.remove(intent);
        return Tasks.forResult(null);
    }
}
