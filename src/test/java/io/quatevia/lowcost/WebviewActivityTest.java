/*
 * Robolectric tests that start WebviewActivity through Page and check what the web view loads: the
 * main page with the deep link's source and the FCM token, and an escaped javascript call for a
 * "router" extra. Other tests check that cdvStartInBackground moves the task back, that missing
 * location permission is requested, and that GPS fixes reach App.getLastGps even when the geocoder
 * throws IOException. Before each test the tracker singleton's fusedLocationClient field is set
 * back to null by reflection, so the activity started in that test sets it up again.
 */
package io.quatevia.lowcost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

import io.quatevia.lowcost.location.Gps;
import io.quatevia.lowcost.location.GpsLocationTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.cordova.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The app's screen: what its web view loads, and the location it keeps for the plugins. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    /**
     * The expected URL is this prefix, then the source, then "&fcm=" and the token, so without a
     * deep link it reads "...source=&fcm=<token>".
     */
    private static final String PAGE = "file:///android_asset/www/index.html/#/main?source=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetLastRunsTracker() throws Exception {
        // The tracker is a process-wide object: each test's app starts it again.
        Field client = GpsLocationTracker.class.getDeclaredField("fusedLocationClient");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the write
        // below go through. Without this reset, a client left by an earlier test would carry over
        // and the permission test's isInitialized check would no longer start from scratch.
        client.setAccessible(true);
        client.set(GpsLocationTracker.INSTANCE, null);
    }

    @Test
    public void loadsTheMainPageWithTheFcmToken() {
        Page page = Page.start();

        // A plain launcher intent has no data Uri, so the source part stays empty.
        assertEquals(PAGE + "&fcm=" + FirebaseInstanceId.getInstance().getToken(), page.loadedUrl());
    }

    @Test
    public void deepLinkNamesTheSource() {
        // The link's path /news:letter comes back as the source "newsletter", with the slash and
        // the colon gone, both in the toast and after source=.
        Page page = Page.start(new Intent(Intent.ACTION_VIEW, Uri.parse("quatevia://source/news:letter")));

        assertEquals("newsletter", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE + "newsletter&fcm=" + FirebaseInstanceId.getInstance().getToken(), page.loadedUrl());
    }

    @Test
    public void routerIntentLoadsThePayloadEscaped() {
        Page page = Page.start();

        // The extra holds {"path":"it's\\here"}, with two backslash characters. In the expected
        // URL the quote becomes \' and each backslash is doubled, two becoming four, so the
        // payload survives inside the single-quoted JS string.
        page.controller.newIntent(new Intent().putExtra("router", "{\"path\":\"it's\\\\here\"}"));

        assertEquals("javascript:loadPageWithPayload('{\"path\":\"it\\'s\\\\\\\\here\"}');", page.loadedUrl());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        Page page = Page.start(new Intent(Intent.ACTION_MAIN).putExtra("cdvStartInBackground", true));

        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
    }

    @Test
    public void withoutLocationPermissionItAsksForIt() {
        // Robolectric grants no permissions by default, so the activity asks for fine and then
        // coarse location in that order and leaves the tracker uninitialized.
        Page page = Page.start();

        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(GpsLocationTracker.INSTANCE.isInitialized());
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void locationFixesReachTheAppAlsoWithoutAGeocoderBackend() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is in place before the activity starts; the first waitFor expects App
        // to pick it up without any new location event.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(37.5665, 126.978));
        Page.start();

        Page.waitFor(() -> new Gps(37.5665, 126.978).equals(App.getInstance().getLastGps()));

        // simulateLocation delivers a second fix as a live update; the wait passes only once App's
        // last Gps equals it. Both waits run with every reverse lookup failing.
        shadowOf(manager).simulateLocation(fix(35.1796, 129.0756));
        Page.waitFor(() -> new Gps(35.1796, 129.0756).equals(App.getInstance().getLastGps()));
    }

    /** A geocoder whose backend can't be reached, as on a device offline. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    /**
     * A GPS-provider fix with the given coordinates, 5 m accuracy and the current wall-clock time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
