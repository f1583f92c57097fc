package com.alnozo.placeengine.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that shows ServiceNotifications' notification while it works in the
 * foreground. Not bound.
 */
public class ForegroundService extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Needs API 26 for the channel; callers check the version first. */
    @TargetApi(26)
    public void startForegroundNotification() {
        ServiceNotifications.createChannel(this);
        startForeground(NOTIFICATION_ID, ServiceNotifications.getNotification(this));
    }

    @TargetApi(26)
    public void stopForegroundNotification() {
        stopForeground(STOP_FOREGROUND_REMOVE);
    }
}
