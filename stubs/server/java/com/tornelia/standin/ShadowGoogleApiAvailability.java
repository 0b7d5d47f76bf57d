/*
 * Host shim for Robolectric: the device's Play services (a host that Robolectric does not have)
 * stand in as present, so the screens that check for them go on to the maps stand-in. Tests and
 * the start command install it with @Config(shadows = ...).
 */
package com.tornelia.standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Always reports SUCCESS and ignores the context, unlike GoogleApiAvailability, which checks the
 * device.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
