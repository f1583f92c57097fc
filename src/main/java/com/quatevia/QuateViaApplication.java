/*
 * Initializes the Plengi engine once at application start, before plugins call Plengi.getInstance.
 */
package com.quatevia;

import androidx.multidex.MultiDexApplication;

import com.alnozo.placeengine.Plengi;

public class QuateViaApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Plengi.getInstance(this).init("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", null);
    }
}
