package com.alnozo.placeengine;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alnozo.placeengine.cloud.CloudLogger;
import com.alnozo.placeengine.utils.PlaceMatcher;

/**
 * Handles the engine's events that InterfaceService receives from other apps and the system.
 */
public class EventReceiver {

    /**
     * Another app is the provider now and matches places for this one, so the stations this app
     * walked are dropped and PlaceMatcher matches nothing until new ones are set.
     */
    public static void onProviderChanged() {
        PlaceMatcher.stations = null;
        PlaceMatcher.stationsByKey = null;
        PlaceMatcher.placeKeys = null;
        PlaceMatcher.currentKey = null;
    }

    /**
     * Reports the app's standby bucket (API 28+), which decides how often the system lets the
     * engine run, as the status "standby_<bucket>". Below API 28 there is no bucket to report.
     */
    public static void handleStandbyCheck(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            CloudLogger.reportStatus(context, "standby_" + usm.getAppStandbyBucket());
        }
    }
}
