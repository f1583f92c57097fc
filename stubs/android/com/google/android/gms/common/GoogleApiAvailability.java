// Stand-in for Play services' GoogleApiAvailability (the Play services app is not on this host):
// the location stand-ins beside it in com.google.android.gms.location provide the services here,
// on top of Android's own LocationManager, so they are always there to use.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
