package com.alnozo.placeengine;

import android.content.Context;

import com.alnozo.placeengine.storage.PrefStore;

/**
 * The row id of the place the device is at, as PlaceStorage gave it when the place was answered.
 */
public class PlaceEngineState {

    public static long getCurrentPlaceId(Context context) {
        return PrefStore.getLong(context, "lhtibaq5ot47p0xrinly", "current_place_id", 0L);
    }

    public static void setCurrentPlaceId(Context context, long placeId) {
        PrefStore.putLong(context, "lhtibaq5ot47p0xrinly", "current_place_id", placeId);
    }
}
