/*
 * Opens the price camera through the Cordova "QuateVia" plugin and drives it with PreviewDevice,
 * which is registered as a shadow and writes words into the preview, captures and drags.
 * startCostCam stores its arguments in CameraFragment statics and leaves its callback open. The
 * callback is later answered with JSON holding the words read inside the focus box and the last
 * GPS fix, or with an error on back. Other tests cover the barcode product popup, the not-found
 * screen and the question button.
 */
package com.quatevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

import loopback.ProductServer;
import loopback.VisionServer;

import org.apache.cordova.Page;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import io.quatevia.lowcost.App;
import io.quatevia.lowcost.location.Gps;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.Fragment.CameraFragment;
import quatevia.lowcost.PreviewDevice;
import quatevia.lowcost.R;

/** The price camera, started from the page through Cordova as the page starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewDevice.class)
public class QuateViaCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh vision server URL, and camera and location are granted so no
        // permission dialog opens.
        System.setProperty("quatevia.vision.url", VisionServer.start());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void startCostCamAnswersTheWordsDraggedOverInTheFocusBox() throws Exception {
        Page page = Page.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        // This fix, not the coordinates given to startCostCam, is what the answer later reports as
        // gps.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // These callbacks are registered before the camera starts. onCameraCapture is answered
        // when a picture is taken, and onLogUpdate with a Base64 PNG.
        String capture = page.exec("QuateVia", "onCameraCapture");
        String log = page.exec("QuateVia", "onLogUpdate");
        // The arguments are the FCM token, an empty adid, latitude and longitude.
        String cam = page.exec("QuateVia", "startCostCam", "fcm-1", "", "37.5", "127.25");
        assertEquals("fcm-1", CameraFragment.fcmToken);
        // An empty adid is stored as null.
        assertNull(CameraFragment.adid);
        assertEquals(127.25, CameraFragment.lng, 0);
        // No place name was passed, so none is stored.
        assertNull(CameraFragment.placeName);

        ocrActivity activity = PreviewDevice.open(page);
        // the preview took the back camera's 4:3 size
        assertEquals(470 * 3 / 4, activity.findViewById(R.id.texture).getWidth());
        Rect box = PreviewDevice.focusBox(activity);
        // SALE sits 10 px above the focus box. MILK and 2500 sit on its centre line.
        PreviewDevice.write("SALE", box.left + 20, box.top - 10);
        PreviewDevice.write("MILK", box.left + 20, box.centerY() + 10);
        PreviewDevice.write("2500", box.left + 150, box.centerY() + 10);
        View image = PreviewDevice.capture(activity);
        // Taking the picture answers the capture callback with success.
        assertTrue(page.result(capture).ok);

        // right to left along the words: the answer still reads in the picture's order
        PreviewDevice.drag(image, box.left + 220, box.left + 30, box.centerY());
        // Lets the posted work finish, so the camera callback has its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject answer = page.result(cam).json();
        // Only the words inside the box are read. The display string joins them with leading
        // spaces, and the original string joins them with nothing.
        assertEquals(" MILK 2500", answer.getString("ocrResultString"));
        assertEquals("MILK2500", answer.getString("ocrOriginalResultString"));
        assertEquals("37.5665", answer.getJSONObject("gps").getString("lat"));
        // The coordinates come from the simulated fix, 37.5665 and 126.978.
        assertEquals("126.978", answer.getJSONObject("gps").getString("lng"));
        byte[] png = Base64.decode(page.result(log).text(), Base64.DEFAULT);
        // The logged picture decodes to a PNG 320 px wide.
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // Once the answer is sent, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheWordsReturnsToTheCameraAndAnAnswerBeforeAnyFixStillCarriesTheWords() throws Exception {
        Page page = Page.start();
        // no fix has come in this process yet
        App.getInstance().setLastGps(new Gps(null, null));
        // Only the token is given here.
        String cam = page.exec("QuateVia", "startCostCam", "fcm-1");
        ocrActivity activity = PreviewDevice.open(page);
        Rect box = PreviewDevice.focusBox(activity);
        PreviewDevice.write("MILK", box.left + 20, box.centerY() + 10);
        PreviewDevice.write("2500", box.left + 150, box.centerY() + 10);
        PreviewDevice.capture(activity);
        PreviewDevice.tap(activity.findViewById(R.id.backBtnImageView));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.texture));
        assertFalse(activity.isFinishing());
        // Back from the words screen brings the preview texture back, keeps the activity open, and
        // sends no answer.
        assertFalse(page.answered(cam));

        // The preview surface has to be ready again before the second capture.
        PreviewDevice.surfaceReady(activity);
        View image = PreviewDevice.capture(activity);
        // This time the drag runs left to right.
        PreviewDevice.drag(image, box.left + 30, box.left + 220, box.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject answer = page.result(cam).json();
        assertEquals("MILK2500", answer.getString("ocrOriginalResultString"));
        // With no fix, lat is the string "null", but the words are still sent.
        assertEquals("null", answer.getJSONObject("gps").getString("lat"));
    }

    @Test
    public void aScannedBarcodeShowsItsProductAndTheDetailGoesToThePage() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 40×40 red PNG is served as 102.png, so the popup image can be checked by its pixel
        // colour.
        System.setProperty("quatevia.product.url", ProductServer.start(Collections.singletonMap("102.png", png.toByteArray()))
                + "v2/product_search/getProductWithBarcode");
        Page page = Page.start();
        String click = page.exec("QuateVia", "onBarcodeProdClick");
        // The full argument list: token, adid, latitude, longitude and place name.
        page.exec("QuateVia", "startCostCam", "fcm-1", "ad-1", "37.5", "127.25", "Mart");
        ocrActivity activity = PreviewDevice.open(page);
        PreviewDevice.barcode("8801062636358", 10, 150);
        Thread.sleep(1000);
        // Hands the activity a preview frame, in which the barcode is drawn at 10, 150.
        PreviewDevice.frame(activity);

        ImageView image = activity.findViewById(R.id.barcodeProdPopupImg);
        // The image loads in the background; the test waits until a bitmap is set.
        Page.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // A red centre pixel shows that the picture came from the product server.
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 20));
        assertEquals("Choco Pie 12p", ((TextView) activity.findViewById(R.id.barcodeProdPopupName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barcodeProdPopupContainer).getVisibility());
        activity.findViewById(R.id.barcodeDetailGo).performClick();
        // The detail button answers onBarcodeProdClick with the product id 102 and closes the
        // camera.
        assertEquals(102, page.result(click).json().getInt("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingReadReturnsToTheCameraWhichShowsNotFoundAndBackThenCancels() throws Exception {
        Page page = Page.start();
        String cam = page.exec("QuateVia", "startCostCam", "fcm-1");
        ocrActivity activity = PreviewDevice.open(page);
        Rect box = PreviewDevice.focusBox(activity);
        PreviewDevice.write("SALE", box.left + 20, box.top - 10);
        // The only word lies outside the box, so the capture reads nothing.
        activity.findViewById(R.id.captureImageView).performClick();
        // Nothing read sends the screen back to the camera preview.
        Page.waitFor(() -> activity.findViewById(R.id.texture) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Shortly afterwards the not-found image is shown and the focus frame is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFoundImageView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.focusImageView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.notFoundImageView).getVisibility());
        // Within five seconds the two swap back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focusImageView).getVisibility());
        // No answer has been sent yet.
        assertFalse(page.answered(cam));

        activity.onBackPressed();
        // Back now answers the camera callback with an error and closes the activity.
        assertFalse(page.result(cam).ok);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQuestionButtonAsksForTheTutorialAndCloses() {
        Page page = Page.start();
        String cam = page.exec("QuateVia", "startCostCam", "fcm-1");
        ocrActivity activity = PreviewDevice.open(page);
        PreviewDevice.tap(activity.findViewById(R.id.questionBtnImageView));
        assertTrue(activity.isFinishing());
        // The question button closes the camera without answering startCostCam.
        assertFalse(page.answered(cam));
    }
}
