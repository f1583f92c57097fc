/*
 * Checks LocationFetcher against Robolectric's shadow location manager. requestLastLocation
 * delivers nothing until a location permission is granted. findBestLastLocation returns null
 * without permission, then picks among the last known fixes by age and accuracy. The fields hold
 * the test application and its location manager, whose shadow supplies the fixes.
 */
package com.alnozo.placeengine.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    /**
     * Fixes differ only by latitude and are timed at 1,000,000,000 ms less their age, so ages
     * compare directly.
     */
    private Location fix(String provider, long ageSeconds, float accuracy, double lat) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(127.0);
        location.setAccuracy(accuracy);
        location.setTime(1_000_000_000L - ageSeconds * 1000);
        return location;
    }

    @Test
    public void requestLastLocationNeedsPermission() {
        List<Location> got = new ArrayList<>();
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 30, 5f, 37.1));
        LocationFetcher.requestLastLocation(app, got::add);
        // Runs what is queued on the main looper, so a posted callback has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationFetcher.requestLastLocation(app, got::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37.1, got.get(0).getLatitude(), 0);
    }

    @Test
    public void findBestLastLocationWeighsAgeAndAccuracy() {
        assertNull(LocationFetcher.findBestLastLocation(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission but no fix set, the result's provider is dummy_provider.
        assertEquals("dummy_provider", LocationFetcher.findBestLastLocation(app).getProvider());

        // within 60 s the smaller radius wins, whichever provider is read first
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50, 8f, 37.1));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10, 300f, 37.2));
        // The gps fix is 40 s older but 8 m against 300 m, so latitude 37.1 is chosen.
        assertEquals(37.1, LocationFetcher.findBestLastLocation(app).getLatitude(), 0);

        // more than 60 s newer wins over any accuracy
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 100, 8f, 37.1));
        // The gps fix is now 90 s older than the network fix, so the network's 37.2 wins despite
        // its 300 m.
        assertEquals(37.2, LocationFetcher.findBestLastLocation(app).getLatitude(), 0);
    }
}
