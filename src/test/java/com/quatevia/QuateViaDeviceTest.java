/*
 * Calls QuateVia plugin actions through Page.exec and checks each result. The actions fetch a
 * page's HTML, open a URL in the browser, report build, store, locale and notification facts,
 * return a kept advertising id, check the camera and location permissions, and open the app's
 * settings. For permission requests, answer plays the Android dialog by returning chosen results
 * to the page's activity.
 */
package com.quatevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;

import loopback.Loopback;

import org.apache.cordova.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QuateVia's device actions, called from the app's start as the web page calls them. */
@RunWith(RobolectricTestRunner.class)
public class QuateViaDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getWebHtmlWithUrlAnswersThePageAndAnErrorForABadUrl() throws Exception {
        // Loopback.serve returns a base URL, and "item" is appended to it; every request gets the
        // same HTML page.
        String url = Loopback.serve(exchange -> Loopback.reply(exchange, 200, "text/html",
                "<html><head><title>Price</title></head><body><p>1,500</p></body></html>"));
        Page page = Page.start();

        Page.Result html = page.result(page.exec("QuateVia", "getWebHtmlWithUrl", url + "item"));
        assertTrue(html.ok);
        // The result text is the fetched page, so its paragraph can be found in it.
        assertTrue(html.text(), html.text().contains("<p>1,500</p>"));

        Page.Result bad = page.result(page.exec("QuateVia", "getWebHtmlWithUrl", "not a url"));
        // A string that is not a URL gives an error result.
        assertFalse(bad.ok);
    }

    @Test
    public void openSystemBrowserViewsTheUrlAndRefusesAnEmptyOne() {
        Page page = Page.start();

        page.exec("QuateVia", "openSystemBrowser", "https://shop.example/item/7");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is opened with a VIEW intent carrying it as data.
        assertEquals("https://shop.example/item/7", view.getDataString());

        Page.Result empty = page.result(page.exec("QuateVia", "openSystemBrowser", ""));
        assertFalse(empty.ok);
        // An empty URL is refused with this exact text.
        assertEquals("no inputed URL", empty.text());
    }

    @Test
    public void answersDeviceFacts() {
        Page page = Page.start();

        assertEquals("1.0.0", page.result(page.exec("QuateVia", "getBuildVersion")).text());
        assertEquals("G", page.result(page.exec("QuateVia", "getStoreName")).text());
        // The answer is the language of the resources' configuration locale.
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(),
                page.result(page.exec("QuateVia", "getLanguaeLocacle")).text());
        assertEquals("notification enabled : true", page.result(page.exec("QuateVia", "isNotificationEnable")).text());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The text follows the notification manager's enabled flag.
        assertEquals("notification enabled : false", page.result(page.exec("QuateVia", "isNotificationEnable")).text());
    }

    @Test
    public void getAdidAnswersTheKeptAdvertisingId() {
        Page page = Page.start();

        Page.Result first = page.result(page.exec("QuateVia", "getAdid"));
        assertTrue(first.ok);
        assertFalse(first.text().isEmpty());
        // A second call returns the same non-empty id.
        assertEquals(first.text(), page.result(page.exec("QuateVia", "getAdid")).text());
    }

    @Test
    public void permissionChecksAnswerAtOnceWhenGranted() {
        // The permissions are granted before the page starts, so both checks answer at once
        // without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Page page = Page.start();

        assertTrue(page.result(page.exec("QuateVia", "doCheckPhotoPermission")).ok);
        assertTrue(page.result(page.exec("QuateVia", "doCheckLocationPermission")).ok);
    }

    @Test
    public void permissionChecksAskAndAnswerWithTheUsersChoice() {
        Page page = Page.start();
        answer(page, PackageManager.PERMISSION_DENIED); // the screen's own location request comes first

        String photo = page.exec("QuateVia", "doCheckPhotoPermission");
        // The check waits for the dialog and does not answer until then.
        assertFalse(page.answered(photo));
        // The camera permission is asked first, and granting it answers the check with success.
        assertEquals(Manifest.permission.CAMERA, answer(page, PackageManager.PERMISSION_GRANTED));
        assertTrue(page.result(photo).ok);

        String location = page.exec("QuateVia", "doCheckLocationPermission");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(page, PackageManager.PERMISSION_DENIED));
        // Denying fine location answers the check with an error.
        assertFalse(page.result(location).ok);
    }

    /** Plays the user at Android's permission dialog; returns the first permission it asked. */
    private static String answer(Page page, int grant) {
        // Permission requests start a dialog activity for a result, and its intent lists the
        // permissions asked.
        Intent dialog = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[asked.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(grants, grant);
        // Sending the names and results back as the activity result answers the page's pending
        // check.
        shadowOf(page.activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        return asked[0];
    }

    @Test
    public void doOpenSettingOpensTheAppsDetails() {
        Page page = Page.start();

        page.exec("QuateVia", "doOpenSetting");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings opens on this app's package details.
        assertEquals("package:quatevia.lowcost", settings.getDataString());
    }
}
