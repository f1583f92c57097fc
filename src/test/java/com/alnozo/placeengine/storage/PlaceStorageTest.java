/*
 * Runs PlaceStorage on both of its backends: a database, switched on by setUseDatabase(true), and
 * preferences, which are restored after each test. The tests cover how a merged place keeps its
 * coordinates, how places, footprints, visits and Wi-Fi scans are saved and read back, and how old
 * scans are removed. The preferences backend keeps a single place and does not key data by id.
 */
package com.alnozo.placeengine.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.alnozo.placeengine.PlaceEngineState;
import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A scan with one AP. scanB has two APs, on 5180 and 2437 MHz, so the tests can tell which
     * list was kept.
     */
    private final List<WifiType> scanA = Collections.singletonList(new WifiType("a", "net", -50, 2412));
    private final List<WifiType> scanB = Arrays.asList(new WifiType("b", "net", -60, 5180), new WifiType("c", "net", -70, 2437));

    /**
     * Sets lng equal to lat, so one number places the whole point.
     */
    static PlengiResponse.Place place(String name, double lat, float accuracy) {
        PlengiResponse.Place place = new PlengiResponse.Place();
        place.name = name;
        place.lat = lat;
        place.lng = lat;
        place.accuracy = accuracy;
        return place;
    }

    private static double lastLat() {
        return PlaceStorage.getLastPlace().lat;
    }

    @After
    public void backToPreferences() {
        // The database switch is static and stays set between tests, so every test starts back on
        // preferences.
        PlaceStorage.setUseDatabase(false);
    }

    @Test
    public void databaseKeepsPlacesAndScans() {
        PlaceStorage.setUseDatabase(true);
        PlaceStorage.getInstance(app);
        PlaceStorage.deleteAllPlaces();
        // The returned row id is the key for the merges that follow.
        long id = PlaceStorage.insertUnknownPlace();
        PlaceStorage.mergeAndUpdatePlace(id, place("first", 37.1, 50f));
        PlaceStorage.mergeAndUpdatePlace(id, place("less accurate", 37.2, 80f));
        assertEquals("less accurate", PlaceStorage.getLastPlace().name);
        // An accuracy of 80 is worse than the stored 50, so the name changes but the coordinates
        // stay at 37.1.
        assertEquals(37.1, lastLat(), 0);
        PlaceStorage.mergeAndUpdatePlace(id, place("more accurate", 37.3, 20f));
        // An accuracy of 20 is better than 50, so the coordinates move to 37.3.
        assertEquals(37.3, lastLat(), 0);
        PlaceStorage.mergeAndUpdatePlace(id, place("nowhere", 0, 5f));
        // A latitude of 0 is not taken, even with the best accuracy so far (5).
        assertEquals(37.3, lastLat(), 0);
        PlaceStorage.updatePlace(id, place("renamed", 1.0, 1f));
        // updatePlace leaves the stored accuracy at 20 even though the new place gives 1.
        assertEquals(20f, PlaceStorage.getLastPlace().accuracy, 0);
        PlaceEngineState.setCurrentPlaceId(app, id);
        // This acts on the place whose id PlaceEngineState holds as current, so that id must be
        // set first.
        PlaceStorage.updateCurrentPlaceLocation(37.4, 127.4, 10f, 0.5f);
        assertEquals(37.4, lastLat(), 0);
        PlaceStorage.insertPlace(place("other", 35.0, 30f));
        PlaceStorage.deleteAllPlaces();
        // Places added with insertPlace are deleted too.
        assertTrue(PlaceStorage.getAllPlaces().isEmpty());

        PlaceStorage.saveFootprint(scanB);
        PlaceStorage.saveFootprint(scanA);
        // Saving a footprint replaces the previous one; it does not append to it.
        assertEquals(scanA, PlaceStorage.getFootprint());
        ContentValues visit = new ContentValues();
        visit.put("placeid", id);
        visit.put("leave", 5000L);
        // The visit row is written straight into the my_visits table, and getVisits reads its
        // leave time back.
        PlaceDatabase.getInstance().dbHelper.getWritableDatabase().insert("my_visits", null, visit);
        assertEquals(5000L, PlaceStorage.getVisits().get(0).leave);

        // scan ids are scan times; the last 48 hours are kept, the boundary included
        long now = System.currentTimeMillis();
        // 48 hours is 172,800,000 ms before now.
        long limit = now - 48 * 3600 * 1000L;
        PlaceStorage.saveWifiScans(scanA, limit - 1);
        PlaceStorage.saveWifiScans(scanB, limit);
        // Only the newest scan id, limit, is returned.
        assertEquals(Collections.singletonList(limit), PlaceStorage.getLatestScanId());
        PlaceStorage.deleteOldWifiScans(now);
        assertTrue(PlaceStorage.getWifiScans(limit - 1).isEmpty());
        // The scan one millisecond older than the limit is gone, and the scan exactly at the limit
        // remains.
        assertEquals(scanB, PlaceStorage.getWifiScans(limit));
        PlaceStorage.saveSubwayApCandidates(scanB, 11);
        assertEquals(scanB, PlaceStorage.getSubwayApCandidates(11));
    }

    @Test
    public void preferencesKeepOnePlaceAndTheLists() {
        PlaceStorage.getInstance(app);
        PlaceStorage.insertPlace(place("first", 37.1, 50f));
        // Id 0 is accepted here. The worse accuracy (80 against 50) keeps latitude 37.1.
        PlaceStorage.mergeAndUpdatePlace(0, place("less accurate", 37.2, 80f));
        assertEquals(37.1, lastLat(), 0);
        // a match score (below 1) replaces a radius
        PlaceStorage.mergeAndUpdatePlace(0, place("scored", 37.3, 0.5f));
        assertEquals(37.3, lastLat(), 0);
        PlaceStorage.updateCurrentPlaceLocation(37.4, 127.4, 0.9f, 0.3f);
        assertEquals(37.4, lastLat(), 0);
        // Moving the current place's location keeps its name.
        assertEquals("scored", PlaceStorage.getLastPlace().name);
        PlaceStorage.updatePlace(99, place("replaced", 36.0, 0.5f));
        // Id 99 was never inserted, yet it replaces the one stored place.
        assertEquals(36.0, PlaceStorage.getAllPlaces().get(0).lat, 0);
        PlaceStorage.deleteAllPlaces();
        assertNull(PlaceStorage.getLastPlace());
        assertTrue(PlaceStorage.getVisits().isEmpty());

        PlaceStorage.saveFootprint(scanB);
        assertEquals(scanB, PlaceStorage.getFootprint());
        PlaceStorage.saveWifiScans(scanA, 123L);
        // This backend answers 0 instead of the saved id 123.
        assertEquals(Collections.singletonList(0L), PlaceStorage.getLatestScanId());
        PlaceStorage.deleteOldWifiScans(System.currentTimeMillis());
        assertTrue(PlaceStorage.getWifiScans(123L).isEmpty());
        PlaceStorage.saveSubwayApCandidates(scanA, 1L);
        // Candidates saved under id 1 are read back under id 2, because this backend ignores the
        // id.
        assertEquals(scanA, PlaceStorage.getSubwayApCandidates(2L));

        PlaceStorage.saveCurrentPlace(place("here", 37.5, 0.7f));
        PlaceStorage.saveTime(1234L);
        PlaceStorage.saveCount(5L);
        PlaceStorage.clearSavedTime();
        // Clearing the saved time does not touch the saved count, which stays 5 until it is
        // cleared on its own.
        assertEquals(0L, PlaceStorage.getSavedTime());
        assertEquals(5L, PlaceStorage.getSavedCount());
        PlaceStorage.clearSavedCount();
        assertEquals(0L, PlaceStorage.getSavedCount());
        // The current place is stored apart from the time and the count.
        assertEquals("here", PlaceStorage.getCurrentPlace().name);
    }
}
