/*
 * Keeps an integer mode in preferences and reacts to each change by starting or stopping GPS
 * tracking and reporting a status string through the cloud logger. A lazily created singleton
 * holds the Context. setMode reads the stored mode, saves the new one, then runs the side effect
 * tied to it.
 */
package com.alnozo.placeengine.mode;

import android.content.Context;
import android.os.Build;

import com.alnozo.placeengine.cloud.CloudLogger;
import com.alnozo.placeengine.location.LocationTracker;
import com.alnozo.placeengine.storage.PrefStore;

public final class ModeController {

    private static ModeController instance = null;
    private final long timeoutMillis = 60000L;
    public long timestamp;
    public long interval;
    public Context context;

    private ModeController(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized, and only the first caller's Context is kept; later Context arguments are
     * ignored.
     */
    public static ModeController getInstance(Context context) {
        if (instance == null) {
            instance = new ModeController(context);
        }
        return instance;
    }

    public final void setMode(int mode) {
        int currentMode = getMode();
        // mode 0 does not replace an active mode 1 or 2
        if (mode == 0 && (currentMode == 1 || currentMode == 2)) {
            return;
        }
        // if the state is changed,
        if (mode != currentMode) {
            // Saved before the side effects run, so calling again with the same mode does nothing.
            saveMode(mode);

            switch (mode) {
                case 0:
                    CloudLogger.reportStatus(context, "start");
                    break;
                case 1:
                case 2:
                    // Below Android M, modes 1 and 2 are still saved, but GPS is left untouched
                    // and no status is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mode == 2) {
                            LocationTracker.getInstance(context).stopGps();
                            CloudLogger.reportStatus(context, "gps_off");

                        } else if (mode == 1) {
                            LocationTracker.getInstance(context).startGps();
                            CloudLogger.reportStatus(context, "gps_on");
                        }
                    }
                    break;
                case 3:
                    CloudLogger.reportStatus(context, "stop");
                    break;
            }
        }
    }

    private void saveMode(int mode) {
        PrefStore.putInt(context, "lhtibaq5ot47p0xrinly", "7", mode);
    }

    private int getMode() {
        // Returns 3 when nothing is stored, so a first setMode(0) gets through and reports
        // "start".
        return PrefStore.getInt(context, "lhtibaq5ot47p0xrinly", "7", 3);
    }

    public static boolean isEnabled(Context context) {
        // Reads a separate flag under key "8" in the same store, defaulting to false; setMode
        // never consults it.
        return PrefStore.getBoolean(context, "lhtibaq5ot47p0xrinly", "8", false);
    }
}
