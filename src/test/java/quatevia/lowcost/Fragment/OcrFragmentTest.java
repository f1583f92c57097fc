package quatevia.lowcost.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;

import java.time.Duration;
import java.util.concurrent.Semaphore;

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

/** OcrFragment's rules for picking words and answering, on the camera screen the device feeds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewDevice.class)
public class OcrFragmentTest {
    private final Report report = new Report();
    private ocrActivity activity;
    private Rect box;

    @Before
    public void setUp() {
        ocrActivity.onOcrResultListener = report;
        activity = PreviewDevice.open(new Intent(RuntimeEnvironment.getApplication(), ocrActivity.class));
        box = PreviewDevice.focusBox(activity);
    }

    @Test
    public void aTouchPicksWordsWithin15PxAndTheAnswerFollowsTheTextsOrder() throws Exception {
        System.setProperty("quatevia.vision.url", VisionServer.start());
        int line1 = box.top + 40, line2 = box.top + 85;
        PreviewDevice.write("MILK", box.left + 20, line1);
        PreviewDevice.write("2500", box.left + 150, line1);
        PreviewDevice.write("SALE", box.left + 20, line2);
        PreviewDevice.write("990", box.left + 150, line2);
        View image = PreviewDevice.capture(activity);
        int end990 = box.left + 150 + (int) paint().measureText("990");

        tap(image, end990 + 25, line2 - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(report.json);

        tap(image, end990 + 8, line2 - 10);
        PreviewDevice.drag(image, box.left + 220, box.left + 30, line1 - 10);
        PreviewDevice.drag(image, box.left + 170, box.left + 200, line1 - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject ocr = new JSONObject(report.json).getJSONObject("ocr");
        assertEquals(" MILK 2500 990", ocr.getString("selected"));
        assertEquals("MILK2500SALE990", ocr.getString("original"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTheRequestCancelsItAndReturnsToTheCamera() throws Exception {
        Semaphore release = new Semaphore(0);
        Semaphore answered = new Semaphore(0);
        HttpHandler vision = VisionServer.handler();
        System.setProperty("quatevia.vision.url", Loopback.serve(exchange -> {
            release.acquireUninterruptibly();
            vision.handle(exchange);
            answered.release();
        }));
        PreviewDevice.write("MILK", box.left + 20, box.centerY() + 10);
        activity.findViewById(R.id.captureImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OcrFragment ocr = (OcrFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);

        activity.onBackPressed();
        assertTrue(ocr.cloudVisionTask.isCancelled());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof CameraFragment);
        release.release();
        answered.acquireUninterruptibly();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(report.json);
        assertFalse(activity.isFinishing());
    }

    private static Paint paint() {
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        return paint;
    }

    private static void tap(View view, int x, int y) {
        PreviewDevice.touch(view, MotionEvent.ACTION_DOWN, x, y);
        PreviewDevice.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Keeps what the camera screen reports. */
    static class Report implements OnOcrResultListener {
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
