package quatevia.lowcost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import java.time.Duration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.apache.cordova.Page;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import quatevia.lowcost.Activity.ocrActivity;

/**
 * Plays the phone for the price camera: a back camera, the preview surface coming up, and the
 * scene before the lens, which the preview shows scaled to whatever size is asked of it.
 */
@Implements(TextureView.class)
public class PreviewDevice extends ShadowTextureView {
    /** What the lens sees; the run draws on it. */
    public static Bitmap scene;

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        new Canvas(bitmap).drawBitmap(scene, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return bitmap;
    }

    /** Opens the camera screen that startCostCam asked for. */
    public static ocrActivity open(Page page) {
        return open(shadowOf(page.activity).getNextStartedActivityForResult().intent);
    }

    /** Opens the camera screen with a back camera and a white scene the size of the preview. */
    public static ocrActivity open(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1440, 1080)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        ocrActivity activity = Robolectric.buildActivity(ocrActivity.class, intent).setup().get();
        surfaceReady(activity);
        TextureView texture = activity.findViewById(R.id.texture);
        scene = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.WHITE);
        return activity;
    }

    /** The preview's surface comes up, as the window's compositor makes it, and the camera opens on it. */
    public static void surfaceReady(Activity activity) {
        TextureView texture = activity.findViewById(R.id.texture);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The camera delivers a new preview frame. */
    public static void frame(Activity activity) {
        TextureView texture = activity.findViewById(R.id.texture);
        texture.getSurfaceTextureListener().onSurfaceTextureUpdated(texture.getSurfaceTexture());
    }

    /** Where the focus box is on the screen. */
    public static Rect focusBox(Activity activity) {
        Rect box = new Rect();
        activity.findViewById(R.id.focusImageView).getGlobalVisibleRect(box);
        return box;
    }

    /** Prints a word on the scene with its baseline at y. */
    public static void write(String word, int x, int y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        new Canvas(scene).drawText(word, x, y, paint);
    }

    /** Prints an EAN-13 barcode on the scene with its top-left corner at (x, y). */
    public static void barcode(String digits, int x, int y) throws WriterException {
        BitMatrix bars = new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 300, 100);
        for (int row = 0; row < bars.getHeight(); row++) {
            for (int column = 0; column < bars.getWidth(); column++) {
                scene.setPixel(x + column, y + row, bars.get(column, row) ? Color.BLACK : Color.WHITE);
            }
        }
    }

    /** Presses the capture button and waits until the words read are underlined. */
    public static View capture(Activity activity) {
        activity.findViewById(R.id.captureImageView).performClick();
        Page.waitFor(() -> {
            View words = activity.findViewById(R.id.modelTextView2);
            return words != null && words.getVisibility() == View.VISIBLE;
        });
        return activity.findViewById(R.id.mainImageView);
    }

    /** The finger goes down, moves in 8 px steps and lifts, all on one line. */
    public static void drag(View view, int fromX, int toX, int y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        for (int x = fromX; Math.abs(x - toX) > 8; x += Integer.signum(toX - fromX) * 8) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    /** A finger taps the middle of the view, as the window hands the touch down to whatever is there. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        touch(window, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    public static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
