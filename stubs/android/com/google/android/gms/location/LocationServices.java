// Stand-in for Play services' LocationServices (the Play services app is not on this host): hands
// out the fused-location stand-in, which is built on Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
