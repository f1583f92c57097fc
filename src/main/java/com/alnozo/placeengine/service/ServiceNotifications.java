/*
 * Builds one cached notification and manages the "default" notification channel used for it on API
 * 26 and later. The channel's name and description are written to PrefStore by saveChannelNames
 * and read back into static fields when createChannel first needs them. createChannel creates the
 * channel only when absent, with lights, vibration, badge and sound off and hidden on the lock
 * screen. deleteChannelIfDefault removes it only while no custom name is stored, and deleteChannel
 * removes it unconditionally.
 */
package com.alnozo.placeengine.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.alnozo.placeengine.storage.PrefStore;

public final class ServiceNotifications {
    /**
     * Built on first request and reused afterwards, so later calls get the same object whatever
     * context they pass.
     */
    private static Notification notification;

    private static String channelName;
    private static String channelDescription;

    public static Notification getNotification(Context context) {
        if (notification == null) {
            // The channel id matches the one createChannel registers.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                    .setContentTitle("..")
                    .setContentText("..")
                    .setSmallIcon(android.R.drawable.ic_menu_myplaces)
                    .setAutoCancel(true);
            notification = builder.build();
        }
        return notification;
    }

    @TargetApi(26)
    public static void createChannel(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as is, so names saved after creation have no effect until
        // the channel is deleted and recreated.
        if (mgr.getNotificationChannel("default") == null) {
            // Name and description are read from storage and then cached; deleteChannelIfDefault may
            // have cached the name alone. A null description leaves the channel without one.
            if (channelName == null || channelDescription == null) {
                channelName = loadChannelName(context);

                // Key "71" holds the description and defaults to null when nothing was saved.
                channelDescription = PrefStore.getString(context, "lhtibaq5ot47p0xrinly", "71", null);
            }
            // Low importance means notifications on this channel make no sound.
            NotificationChannel channel = new NotificationChannel("default", channelName, NotificationManager.IMPORTANCE_LOW);
            if (channelDescription != null) {
                channel.setDescription(channelDescription);
            }
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mgr.createNotificationChannel(channel);
        }
    }

    @TargetApi(26)
    public static void deleteChannelIfDefault(Context context) {
        // Refreshes only the cached name; the cached description is left untouched.
        channelName = loadChannelName(context);

        // "default" is also loadChannelName's fallback, so this matches when no custom name was
        // saved.
        if ("default".equals(channelName)) {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr.getNotificationChannel("default") != null) {
                mgr.deleteNotificationChannel("default");
            }
        }
    }

    @TargetApi(26)
    public static void deleteChannel(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr.getNotificationChannel("default") != null) {
            mgr.deleteNotificationChannel("default");
        }
    }

    /**
     * Only storage is updated; values already cached in the static fields are not refreshed, so
     * createChannel keeps using them once both are set.
     */
    public static void saveChannelNames(Context context, String name, String description) {
        PrefStore.putString(context, "lhtibaq5ot47p0xrinly", "70", name, true);
        PrefStore.putString(context, "lhtibaq5ot47p0xrinly", "71", description, true);
    }

    public static String loadChannelName(Context context) {
        return PrefStore.getString(context, "lhtibaq5ot47p0xrinly", "70", "default");
    }
}
