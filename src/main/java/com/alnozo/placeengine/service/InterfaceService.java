/*
 * Handles short background jobs delivered as intents: it shows a foreground notification on API
 * 26+, dispatches on the intent action only if the place engine is started, then removes the
 * notification and stops itself. A server response is turned into a PlengiResponse carrying the
 * echo code and location and passed to CloudResponseHandler. A provider announcement from another
 * package is recorded, and a standby check is delegated to EventReceiver.
 */
package com.alnozo.placeengine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alnozo.placeengine.EventReceiver;
import com.alnozo.placeengine.PlaceEngine;
import com.alnozo.placeengine.PlaceEngineBase;
import com.alnozo.placeengine.Plengi;
import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.cloud.CloudResponseHandler;
import com.alnozo.placeengine.cloud.ResponseMessage;

/* For small tasks running background*/

public class InterfaceService extends ForegroundService {
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the context for every handler below.
        appContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        if (PlaceEngineBase.isPlaceEngineStarted(appContext)) {
            // Unrecognised actions match no case and go straight to shutdown.
            switch (intent.getAction()) {
                case "com.alnozo.placeengine.event.server_response": {
                    ResponseMessage.SearchPlaceRes serverRes = intent.getParcelableExtra("consumer_res");
                    PlengiResponse consumerRes = new PlengiResponse();
                    consumerRes.echo_code = PlaceEngineBase.getEchoCode(appContext);
                    PlengiResponse.Location location = serverRes.getLocation();
                    // Without a server location, consumerRes keeps whatever location its
                    // constructor set.
                    if (location != null) consumerRes.location = location;
                    // The returned instance is not kept; the call runs before the listener is read
                    // from Plengi.
                    Plengi.getInstance(appContext);
                    new CloudResponseHandler(appContext);
                    CloudResponseHandler.handleResponse(serverRes, consumerRes, Plengi.getOnPlengiListener());
                }
                break;
                case "com.alnozo.placeengine.event.i_am_provider":
                    if (intent.hasExtra("src_pkg")) {
                        String packageName = intent.getStringExtra("src_pkg");
                        // Announcements from this app's own package are ignored; another package
                        // taking over makes it the provider and turns this app's provider mode
                        // off.
                        if (!getPackageName().equals(packageName)) {
                            EventReceiver.onProviderChanged();
                            PlaceEngine.setProviderPackage(appContext, packageName);
                            PlaceEngine.setFlagProviderMode(appContext, false);
                        }
                    }
                    break;
                case "com.alnozo.placeengine.event.standby_check":
                    EventReceiver.handleStandbyCheck(appContext, intent);
                    break;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForegroundNotification();
        }
        // Each command is handled once and the service ends; START_NOT_STICKY means the system
        // will not recreate it after being killed.
        stopSelf();
        return START_NOT_STICKY;
    }
}
