/*
 * Tests OcrFragment with PreviewDevice as the camera and a loopback server standing in for Cloud
 * Vision, reached through the quatevia.vision.url property. Before each test a Report is set as
 * ocrActivity's static result listener, the camera screen is opened, and the focus box is read in
 * screen coordinates. The first test decodes the picture sent to Vision and checks that only the
 * focus box is kept. It then taps and drags over the returned word boxes to check the 15 px reach,
 * the answer order and the finishing result. The second test holds the server's reply, presses
 * back meanwhile, and checks that the late answer reports nothing.
 */
package quatevia.lowcost.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import loopback.Loopback;
import loopback.VisionServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.PreviewDevice;
import quatevia.lowcost.R;
import quatevia.lowcost.listener.OnOcrResultListener;

/** OcrFragment's rules: what Vision is sent, which words a touch picks, their order, and going back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewDevice.class)
public class OcrFragmentTest {
    private final Report report = new Report();
    private ocrActivity activity;
    private Rect box;

    @Before
    public void setUp() {
        // Set before the activity opens, so whatever the screen reports in this test lands in this
        // Report.
        ocrActivity.onOcrResultListener = report;
        activity = PreviewDevice.open(new Intent(RuntimeEnvironment.getApplication(), ocrActivity.class));
        // The box is in screen coordinates; the pixel checks below use it directly on the sent
        // picture.
        box = PreviewDevice.focusBox(activity);
    }

    @Test
    public void visionSeesOnlyTheFocusBoxAndATouchPicksWordsWithin15PxAnsweredInVisionsOrder() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Vision's words, in its order, with their corners on the picture
        String words = "{\"responses\":[{\"textAnnotations\":[" + word("MILK 2500 990", 20, 40, 160, 100) + ","
                + word("MILK", 20, 40, 80, 60) + "," + word("2500", 100, 40, 160, 60) + "," + word("990", 100, 80, 150, 100) + "]}]}";
        System.setProperty("quatevia.vision.url", Loopback.serve(exchange -> {
            sent.set(Loopback.body(exchange));
            Loopback.reply(exchange, 200, "application/json", words);
        }));
        View image = PreviewDevice.capture(activity);
        // The request body is Vision's JSON; the picture is the image content of its first
        // request, in URL-safe Base64.
        String content = new JSONObject(sent.get()).getJSONArray("requests").getJSONObject(0).getJSONObject("image").getString("content");
        byte[] bytes = Base64.decode(content, Base64.URL_SAFE);
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The scene is white, so the centre of the box keeps full red; 5 px above the box red is
        // 0. Only the box's area reaches Vision. Both checks allow a tolerance of 2.
        assertEquals(255, Color.red(picture.getPixel(box.centerX(), box.centerY())), 2);
        assertEquals(0, Color.red(picture.getPixel(box.centerX(), box.top - 5)), 2);

        // The 990 box ends at x 150, and 166 is 16 px past it, beyond the 15 px reach, so nothing
        // is picked and a second later still nothing is reported.
        tap(image, 166, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(report.json);

        // At 165 the tap is exactly 15 px away, so 990 is picked.
        tap(image, 165, 90);
        // a stroke within the second adds to the selection, right to left
        PreviewDevice.drag(image, 130, 50, 50);
        // Once a second passes with no touch, the selection is reported and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject ocr = new JSONObject(report.json).getJSONObject("ocr");
        // The words were picked as 990, 2500, MILK, but come out in Vision's order, each with a
        // leading space.
        assertEquals(" MILK 2500 990", ocr.getString("selected"));
        assertEquals("MILK2500990", ocr.getString("original"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTheRequestCancelsItAndReturnsToTheCamera() throws Exception {
        // release holds the server's reply until the test lets it go; answered tells the test the
        // reply has been sent.
        Semaphore release = new Semaphore(0);
        Semaphore answered = new Semaphore(0);
        HttpHandler vision = VisionServer.handler();
        System.setProperty("quatevia.vision.url", Loopback.serve(exchange -> {
            release.acquireUninterruptibly();
            vision.handle(exchange);
            answered.release();
        }));
        // Gives the capture a word inside the focus box, so there is something for the request to
        // read.
        PreviewDevice.write("MILK", box.left + 20, box.centerY() + 10);
        activity.findViewById(R.id.captureImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OcrFragment ocr = (OcrFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);

        // Back is pressed while the server is still held, so the request is in flight.
        activity.onBackPressed();
        assertTrue(ocr.cloudVisionTask.isCancelled());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof CameraFragment);
        // Only now may the server answer; the wait, the sleep and the idle let any callback from
        // that late answer run before checking.
        release.release();
        answered.acquireUninterruptibly();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled task's answer must neither report a result nor finish the activity.
        assertNull(report.json);
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds one Vision text annotation whose four vertices go clockwise from the top-left corner
     * of the given box.
     */
    private static String word(String text, int left, int top, int right, int bottom) {
        return "{\"description\":\"" + text + "\",\"boundingPoly\":{\"vertices\":[{\"x\":" + left + ",\"y\":" + top
                + "},{\"x\":" + right + ",\"y\":" + top + "},{\"x\":" + right + ",\"y\":" + bottom + "},{\"x\":" + left
                + ",\"y\":" + bottom + "}]}}";
    }

    /**
     * A down and an up at the same point with no move, in the view's own coordinates.
     */
    private static void tap(View view, int x, int y) {
        PreviewDevice.touch(view, MotionEvent.ACTION_DOWN, x, y);
        PreviewDevice.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Keeps what the camera screen reports. */
    static class Report implements OnOcrResultListener {
        /**
         * Stays null until onResult, which is how the tests tell that nothing was reported; the
         * other callbacks are ignored.
         */
        String json;

        @Override
        public void onResult(String json, Bitmap bitmap) {
            this.json = json;
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onCapture() {
        }

        @Override
        public void onTutorial() {
        }

        @Override
        public void onBarcodeScanned(JSONObject jsonObject) {
        }
    }
}
