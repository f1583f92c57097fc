package com.alnozo.placeengine;

import android.content.Context;

import com.alnozo.placeengine.storage.PrefStore;

/**
 * Provider mode: one app on the device serves places for the others. These record which package
 * announced itself as the provider and whether this app still is one.
 */
public class PlaceEngine {

    public static void setProviderPackage(Context context, String packageName) {
        PrefStore.putString(context, "lhtibaq5ot47p0xrinly", "provider_package", packageName, true);
    }

    public static void setFlagProviderMode(Context context, boolean providerMode) {
        PrefStore.putBoolean(context, "lhtibaq5ot47p0xrinly", "provider_mode", providerMode);
    }
}
