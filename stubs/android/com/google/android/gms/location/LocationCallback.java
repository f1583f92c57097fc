// Stand-in for Play services' LocationCallback (the Play services app is not on this host): what
// the fused-location stand-in calls with each fix that LocationManager delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
