/*
 * Starts InterfaceService with action intents and checks what each action changes. A failed server
 * answer reaches the listener registered through Plengi, but only while the engine's preferences
 * are not cleared. A provider event from another package is stored in those preferences and clears
 * PlaceMatcher's current key. A standby check sends the app's standby bucket to a local server.
 * The service also runs in the foreground on a low-importance "default" notification channel.
 */
package com.alnozo.placeengine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alnozo.placeengine.OnPlengiListener;
import com.alnozo.placeengine.Plengi;
import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.cloud.ResponseMessage;
import com.alnozo.placeengine.utils.PlaceMatcher;

import java.util.ArrayList;
import java.util.List;

import loopback.PlaceEngineServer;
import org.apache.cordova.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InterfaceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The engine's preferences, where the service stores the provider package and provider_mode.
     * Clearing them makes the service drop server answers.
     */
    private final SharedPreferences engine = app.getSharedPreferences("lhtibaq5ot47p0xrinly", 0);
    /**
     * Holds every response passed to onFail, in order. Its size shows whether a later answer was
     * delivered.
     */
    private final List<PlengiResponse> failures = new ArrayList<>();

    @Before
    public void listen() {
        // the app's way of setting the listener; without permission no request is made
        Plengi.getInstance(app).TEST_refreshPlace_foreground(new OnPlengiListener() {
            public void onSuccess(PlengiResponse plengiResponse) {}

            public void onFail(PlengiResponse plengiResponse) {
                failures.add(plengiResponse);
            }
        });
    }

    private ServiceController<InterfaceService> start(Intent intent) {
        // setClass turns the action-only intent into an explicit one for this service.
        // startCommand(0, 1) runs onStartCommand once with no flags and start id 1.
        return Robolectric.buildService(InterfaceService.class, intent.setClass(app, InterfaceService.class)).create().startCommand(0, 1);
    }

    private Intent failedAnswer() {
        ResponseMessage.SearchPlaceRes res = new ResponseMessage.SearchPlaceRes();
        res.result = "FAIL";
        res.reason = "no place here";
        // The failed search result travels as the "consumer_res" extra of the server_response
        // action.
        return new Intent("com.alnozo.placeengine.event.server_response").putExtra("consumer_res", res);
    }

    @Test
    public void serverResponseReachesTheListenerInTheForeground() {
        ServiceController<InterfaceService> service = start(failedAnswer());
        // The answer's reason arrives as the listener's errorReason.
        assertEquals("no place here", failures.get(0).errorReason);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        // After handling the answer, the service has left the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        InterfaceService idle = Robolectric.buildService(InterfaceService.class).create().get();
        // A service that was created but never given a start command still posts its notification
        // on the "default" channel.
        idle.startForegroundNotification();
        assertEquals("default", shadowOf(idle).getLastForegroundNotification().getChannelId());

        // dropped while the engine is not started
        engine.edit().clear().commit();
        assertTrue(shadowOf(start(failedAnswer()).get()).isStoppedBySelf());
        // The second answer was dropped, so the first failure is still the only one.
        assertEquals(1, failures.size());
    }

    @Test
    public void eventsOfOtherAppsAndTheSystem() throws Exception {
        PlaceMatcher.setCurrentKey("station");
        start(new Intent("com.alnozo.placeengine.event.i_am_provider").putExtra("src_pkg", app.getPackageName()));
        // A provider event naming this app's own package leaves the current key unchanged.
        assertEquals("station", PlaceMatcher.currentKey);
        start(new Intent("com.alnozo.placeengine.event.i_am_provider").putExtra("src_pkg", "org.example.provider"));
        assertEquals("org.example.provider", engine.getString("provider_package", null));
        assertFalse(engine.getBoolean("provider_mode", true));
        // Another package is stored as the provider, provider_mode is written as false, and the
        // current key is cleared.
        assertNull(PlaceMatcher.currentKey);

        PlaceEngineServer server = PlaceEngineServer.start();
        System.setProperty("quatevia.placeengine.url", server.url);
        shadowOf(app.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
        start(new Intent("com.alnozo.placeengine.event.standby_check"));
        // The bucket is reported as "standby_" followed by its number.
        Page.waitFor(() -> server.statuses.contains("standby_" + UsageStatsManager.STANDBY_BUCKET_RARE));
    }
}
