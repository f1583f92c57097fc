/*
 * Drives PlaceMatcher through its static state: placeKeys in order, stationsByKey, and currentKey.
 * matchPlace compares the query's Wi-Fi scan with station fingerprints, starting at the current
 * key and checking at most three keys in a row. It returns the best station scoring 0.3 or more,
 * or null when none does.
 */
package com.alnozo.placeengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.cloud.ResponseMessage;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceMatcherTest {

    private static ResponseMessage.Station station(String name, WifiType... fingerprint) {
        ResponseMessage.Station station = new ResponseMessage.Station();
        station.placename = name;
        // client_code is derived from the name, so the tests can check that it is copied onto the
        // matched place.
        station.client_code = "code-" + name;
        station.lat = 37.5;
        station.scanned_fp = Arrays.asList(fingerprint);
        return station;
    }

    private static PlengiResponse.Place match(String currentKey, List<WifiType> scan, ResponseMessage.Station... stations) {
        // Both collections are replaced, so no station from an earlier call remains. Keys keep the
        // order of the arguments.
        PlaceMatcher.placeKeys = new ArrayList<>();
        PlaceMatcher.stationsByKey = new HashMap<>();
        for (ResponseMessage.Station s : stations) {
            PlaceMatcher.placeKeys.add(s.placename);
            PlaceMatcher.stationsByKey.put(s.placename, s);
        }
        return matchAgain(currentKey, scan);
    }

    private static PlengiResponse.Place matchAgain(String currentKey, List<WifiType> scan) {
        // Only the current key and the scan change here; the stations set by the last match stay
        // in place.
        PlaceMatcher.currentKey = currentKey;
        PlaceMatcher.LocationQuery query = new PlaceMatcher.LocationQuery();
        query.wifiScans = new ArrayList<>(scan);
        query.latitude = 37.5;
        query.longitude = 127.0;
        return PlaceMatcher.matchPlace(query);
    }

    private static WifiType ap(String bssid, int level) {
        return new WifiType(bssid, "net", level, 2412);
    }

    @Test
    public void walksAtMostThreeStationsFromTheCurrentKey() {
        List<WifiType> here = Arrays.asList(ap("d1", -50), ap("d2", -60));
        ResponseMessage.Station a = station("a", ap("a1", -50));
        ResponseMessage.Station b = station("b", ap("b1", -50));
        ResponseMessage.Station c = station("c", ap("c1", -50));
        ResponseMessage.Station d = station("d", ap("d1", -50), ap("d2", -60));

        PlengiResponse.Place place = match("b", here, a, b, c, d);
        assertEquals("d", place.getName());
        assertEquals("code-d", place.client_code);
        // From b, the walk checks b, c and d. Only d holds both scanned APs, and the place reports
        // 0.3 as its threshold.
        assertEquals(0.3f, place.getThreshold(), 0f);
        // from a the walk ends at c and never reaches d
        assertNull(match("a", here, a, b, c, d));
        // the last key ends the walk after itself
        assertEquals("d", match("d", here, a, b, c, d).getName());
        // on equal scores the earlier station is kept
        ResponseMessage.Station twin = station("twin", ap("d1", -50), ap("d2", -60));
        // d and twin score the same; d comes first, so d is kept.
        assertEquals("d", match("d", here, d, twin).getName());
        // a current key without a station goes on to the next key's
        PlaceMatcher.stationsByKey.remove("d");
        // Key d remains in placeKeys without a station, so the walk moves on to twin.
        assertEquals("twin", matchAgain("d", here).getName());
    }

    @Test
    public void matchesFromAScoreOfPointThree() {
        // scores 0.30001 and 0.29999: one AP both scans hold, one each alone
        ResponseMessage.Station above = station("above", ap("x", -79), ap("y", -36));
        // 0.30001 reaches the threshold, so the station matches.
        assertEquals("above", match("above", Arrays.asList(ap("x", -79), ap("z", -53)), above).getName());
        ResponseMessage.Station below = station("below", ap("x", -87), ap("y", -85));
        // 0.29999 falls short, and the result is null.
        assertNull(match("below", Arrays.asList(ap("x", -87), ap("z", -62)), below));
    }
}
