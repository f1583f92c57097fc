/*
 * Checks that ModeController switches GPS location updates on and off as its mode changes and
 * reports each change to a local server. The mode sequence is chosen so that the test sees exactly
 * one GPS listener after mode 1, none after mode 2, and an ordered list of six reported statuses.
 */
package com.alnozo.placeengine.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import loopback.PlaceEngineServer;
import org.apache.cordova.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeControllerTest {

    @Test
    public void modesSwitchGpsAndReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        PlaceEngineServer server = PlaceEngineServer.start();
        // Points the engine's reports at this test's server, whose statuses list records each
        // status in the order it arrives.
        System.setProperty("quatevia.placeengine.url", server.url);
        // ModeController keeps the first context of the process, and each test has a new
        // Application: start over from this test's, with nothing stored
        Field instance = ModeController.class.getDeclaredField("instance");
        // The field is private and static, so it must be opened before it can be set, and null is
        // passed as the receiver.
        instance.setAccessible(true);
        instance.set(null, null);
        // The same preferences file InterfaceServiceTest reads as the engine's state is emptied,
        // so no mode stored by an earlier run carries over.
        app.getSharedPreferences("lhtibaq5ot47p0xrinly", 0).edit().clear().commit();
        ModeController modes = ModeController.getInstance(app);

        modes.setMode(0);
        modes.setMode(1);
        // Mode 1 registers exactly one listener with the GPS provider.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        modes.setMode(0);
        modes.setMode(2);
        // Going back to 0 and then to 2 leaves no GPS listener.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        modes.setMode(2);
        modes.setMode(1);
        modes.setMode(3);
        modes.setMode(7);
        modes.setMode(0);
        // Page.waitFor holds the test until the condition is true, so the whole list is there
        // before it is compared.
        Page.waitFor(() -> server.statuses.size() >= 6);
        // Nine setMode calls give these six statuses in this order.
        assertEquals(Arrays.asList("start", "gps_on", "gps_off", "gps_on", "stop", "start"), server.statuses);
    }
}
