/*
 * Tests the QuateVia page plugin's getCurrentLocation under Robolectric: each case sets a shadowed
 * Wi-Fi scan and GPS location, calls the action through a Cordova Page, and checks the answer.
 * locate sends the request to the place engine and waits for the app to start the engine's service
 * with the server's answer. It then runs InterfaceService on that intent itself, so the page's
 * callback completes. The engine finds the server only through the quatevia.placeengine.url system
 * property.
 */
package com.quatevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alnozo.placeengine.service.InterfaceService;
import com.alnozo.placeengine.storage.PlaceStorage;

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

@RunWith(RobolectricTestRunner.class)
public class QuateViaLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void engineServer() throws Exception {
        // Runs before every test, so the unreachable URL that failuresAnswerTheEnginesReason sets
        // never carries into the next test.
        System.setProperty("quatevia.placeengine.url", PlaceEngineServer.start().url);
    }

    /** The device sees these APs (bssid, level pairs on 2.4 GHz) and was last fixed at lat, lng. */
    private Page.Result locate(double lat, double lng, Object... aps) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<ScanResult> scan = new ArrayList<>();
        // aps holds pairs, so i steps by two: ("aa:00:00:00:00:01", -47) becomes one ScanResult
        // with that BSSID and level -47. aps must have an even length, or aps[i + 1] throws.
        for (int i = 0; i < aps.length; i += 2) {
            ScanResult ap = new ScanResult();
            ap.BSSID = (String) aps[i];
            ap.SSID = "net";
            ap.level = (Integer) aps[i + 1];
            ap.frequency = 2412;
            scan.add(ap);
        }
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setScanResults(scan);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(25f);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Page page = Page.start();
        String id = page.exec("QuateVia", "getCurrentLocation");
        // the host starts the engine's service with the server's answer
        Intent[] answer = new Intent[1];
        // Robolectric records started services instead of running them, so each poll scans every
        // recorded start for the server_response action.
        Page.waitFor(() -> {
            for (Intent started : shadowOf(app).getAllStartedServices())
                if ("com.alnozo.placeengine.event.server_response".equals(started.getAction())) answer[0] = started;
            return answer[0] != null;
        });
        // Clearing the record means a second locate call in the same test scans only its own
        // starts, as failuresAnswerTheEnginesReason needs.
        shadowOf(app).clearStartedServices();
        // Creates InterfaceService with the captured intent and delivers it as start id 1 with no
        // flags; the page's result is read only after this hands the answer to the engine.
        Robolectric.buildService(InterfaceService.class, answer[0]).create().startCommand(0, 1);
        return page.result(id);
    }

    @Test
    public void answersThePlaceOfTheWifiScan() {
        Page.Result r = locate(37.5011, 127.0395, "aa:00:00:00:00:01", -47, "aa:00:00:00:00:02", -62, "ff:00:00:00:00:09", -80);
        assertTrue(r.ok);
        assertEquals("{\"name\":\"Bluebell Cafe\",\"placeName\":\"Bluebell Cafe Riverside\",\"type\":\"place\",\"alnozo_id\":1001,"
                + "\"tags\":\"coffee,dessert\",\"floor\":1,\"category\":\"cafe\"}", r.payload);
        // the engine keeps the answered place
        PlaceStorage.getInstance(app);
        // The stored place's loplatid equals the alnozo_id 1001 in the answer above.
        assertEquals(1001, PlaceStorage.getCurrentPlace().loplatid);
    }

    @Test
    public void answersTheAreaAroundTheFixWhenNoPlaceMatches() {
        // Only the unknown AP ff:00:00:00:00:09 is seen, so the answer is the area holding the
        // location 37.5005, 127.0385, reported at 37.5, 127.038.
        Page.Result r = locate(37.5005, 127.0385, "ff:00:00:00:00:09", -50);
        assertTrue(r.ok);
        assertEquals("{\"name\":\"Riverside Station Area\",\"lat\":37.5,\"lng\":127.038,\"type\":\"area\",\"tag\":\"station\"}", r.payload);
    }

    @Test
    public void failuresAnswerTheEnginesReason() {
        Page.Result r = locate(35.1, 129.0, "ff:00:00:00:00:09", -50);
        assertFalse(r.ok);
        assertEquals("no place matches the wifi scan and no area holds the location", r.text());

        // Port 1 on the loopback address reaches no server, so the answer's text starts with
        // "server not reached".
        System.setProperty("quatevia.placeengine.url", "http://127.0.0.1:1/");
        r = locate(37.5011, 127.0395, "aa:00:00:00:00:01", -47);
        assertFalse(r.ok);
        assertTrue(r.text(), r.text().startsWith("server not reached"));
    }

    @Test
    public void withoutPermissionTheEngineIsNotAsked() {
        // Unlike locate, this grants no location permission, so the action fails with the plugin's
        // permission message.
        Page page = Page.start();
        Page.Result r = page.result(page.exec("QuateVia", "getCurrentLocation"));
        assertFalse(r.ok);
        assertEquals("no has permission", r.text());
    }
}
