package com.alnozo.placeengine.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.storage.PlaceStorage;

/**
 * GPS updates while the engine is in GPS mode. Each fix refines the current place's position
 * through PlaceStorage when it is the more accurate one.
 */
public final class LocationTracker {
    private static LocationTracker instance;
    private Context context;
    private LocationManager locationManager;
    private final LocationListener listener = this::onFix;

    private LocationTracker() {}

    /** Keeps the context of the latest caller. */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null)
            instance = new LocationTracker();
        instance.context = context;
        return instance;
    }

    /** Without location permission no updates come, and this does nothing. */
    @SuppressLint("MissingPermission")
    public void startGps() {
        stopGps();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            locationManager = null;
        }
    }

    public void stopGps() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager = null;
        }
    }

    private void onFix(Location location) {
        PlaceStorage.getInstance(context);
        PlengiResponse.Place current = PlaceStorage.getCurrentPlace();
        if (current != null) {
            PlaceStorage.updateCurrentPlaceLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), current.threshold);
        }
    }
}
