/*
 * Returns the device's last known location, preferring the Google Play Services fused client and
 * otherwise scanning every LocationManager provider. requestLastLocation checks permission, then
 * either hands the fused client's result to the callback asynchronously or calls it at once with
 * findBestLastLocation's pick when Play Services is unavailable or throws. findBestLastLocation
 * ranks provider fixes by age, then accuracy. hasLocationPermission gates both entry points.
 */
package com.alnozo.placeengine.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public final class LocationFetcher {
    @SuppressLint("MissingPermission")
    public static void requestLastLocation(Context context, final LastLocationCallback callback) {
        // Without permission the method returns and the callback is never invoked, so callers
        // cannot rely on a reply.
        if (!hasLocationPermission(context)) return;

        try {
            // Any status other than SUCCESS, such as missing or outdated Play Services, takes the
            // LocationManager path instead.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(context);
                // The listener runs only when the task succeeds, and a null location is passed to
                // the callback unchanged.
                fusedClient.getLastLocation().addOnSuccessListener(location -> {
                    if (location != null) {
                        long locationAge;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Age is measured on the monotonic elapsed-realtime clock, so
                            // wall-clock changes do not skew it; integer division truncates, e.g.
                            // 5,500,000,000 ns gives 5 seconds.
                            locationAge = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000000L;
                        } else {
                            // Before API 17 a fix has no elapsed-realtime stamp, so wall-clock
                            // milliseconds are used.
                            locationAge = (System.currentTimeMillis() - location.getTime()) / 1000L;
                        }


                        String info = location.getTime() + ", " + locationAge + "초, " +
                                location.getProvider() + ", " +
                                location.getLatitude() + ", " + location.getLongitude() +  ", " +
                                location.getAccuracy() + ", " +location.getAltitude();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            info += ", " + location.getVerticalAccuracyMeters();
                        }
                    }
                    callback.onLocation(location);
                });
            } else {
                callback.onLocation(findBestLastLocation(context));
            }
        } catch (Exception | Error e) {
            // Catching Error as well covers failures such as missing Play Services classes,
            // falling back to the provider scan.
            callback.onLocation(findBestLastLocation(context));
        }
    }

    // get last known location by any provider
    @SuppressLint("MissingPermission")
    public static Location findBestLastLocation(Context context) {
        // Returns null here, whereas a scan that finds no fix returns the placeholder below.
        if (!hasLocationPermission(context)) return null;

        // The placeholder provider name marks "no fix chosen yet"; if no provider has a fix, this
        // placeholder object itself is returned.
        Location best = new Location("dummy_provider");
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Every known provider is queried, and each one's cached fix competes with the current
            // best.
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                Location loc = locationManager.getLastKnownLocation(provider);
                if (loc != null) {
                    // The first real fix replaces the placeholder without comparison.
                    if (best == null || (best != null && best.getProvider().equals("dummy_provider")) ){
                        best = loc;
                    } else {
                        // Over a minute newer wins outright and over a minute older loses; within
                        // that window accuracy decides. E.g. best at 100000 ms and loc at 170000
                        // ms give a delta of 70000, so loc replaces best.
                        long timeDelta = loc.getTime() - best.getTime();
                        boolean isSignificantlyNewer = timeDelta > 60000;
                        boolean isSignificantlyOlder = timeDelta < -60000;
                        boolean isNewer = timeDelta > 0;

                        if (isSignificantlyNewer) {
                            best = loc;
                        } else if (!isSignificantlyOlder) {
                            // getAccuracy is a radius, so a positive delta means loc reports a
                            // larger radius than best. The cast to int drops fractions.
                            int accuracyDelta = (int) (loc.getAccuracy() - best.getAccuracy());
                            boolean isLessAccurate = accuracyDelta > 0;
                            boolean isMoreAccurate = accuracyDelta < 0;
                            // Example: loc accuracy 250.7 m and best 30.2 m give 220, which counts
                            // as significantly less accurate.
                            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                            // Null-safe comparison, so two fixes with null providers count as the
                            // same provider.
                            boolean isFromSameProvider = loc.getProvider() == null ? best.getProvider() == null
                                    : loc.getProvider().equals(best.getProvider());

                            // Determine location quality
                            boolean isBetterLocation = isMoreAccurate
                                    || isNewer && !isLessAccurate
                                    || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
                            // Since && binds tighter than ||, a fix wins if it is more accurate,
                            // or newer and no less accurate, or newer from the same provider and
                            // at most 200 m worse.
                            if (isBetterLocation) {
                                best = loc;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // An exception during the scan is swallowed and whatever had been chosen so far is
        // returned.
        return best;
    }

    public static boolean hasLocationPermission(Context context) {
        // Below API 23 location permissions are granted at install time, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Either fine or coarse permission is enough for both location paths.
        if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED) return true;
        if (context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_DENIED) return true;
        return false;
    }

    /**
     * Implementations may receive null when the fused client reports no fix or the scan lacks
     * permission.
     */
    public interface LastLocationCallback {
        void onLocation(Location location);
    }

}
