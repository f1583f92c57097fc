package com.alnozo.placeengine;

import android.content.Context;

import com.alnozo.placeengine.storage.PrefStore;

/**
 * What Plengi.init records: that the engine was started, and the echo code (the user id the app
 * passed), which goes back with each answer.
 */
public class PlaceEngineBase {

    static void setStarted(Context context, String echoCode) {
        PrefStore.putString(context, "lhtibaq5ot47p0xrinly", "echo_code", echoCode, true);
        PrefStore.putBoolean(context, "lhtibaq5ot47p0xrinly", "started", true);
    }

    public static boolean isPlaceEngineStarted(Context context) {
        return PrefStore.getBoolean(context, "lhtibaq5ot47p0xrinly", "started", false);
    }

    public static String getEchoCode(Context context) {
        return PrefStore.getString(context, "lhtibaq5ot47p0xrinly", "echo_code", null);
    }
}
