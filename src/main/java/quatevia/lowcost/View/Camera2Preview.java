/*
 * Runs a Camera2 preview from choosing a camera to a repeating request. openCamera picks the first
 * back-facing camera and a preview size, sets the texture view's ratio and asks the manager to
 * open the camera. The device arrives in stateCallback on the background handler: onOpened stores
 * it and calls startPreview, whose session callback stores the session and starts the request.
 * closeCamera, onOpened and onConfigured lock the same object, and the closed flag and null checks
 * make a device or session that arrives after closeCamera get closed instead of kept.
 */
package quatevia.lowcost.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.Collections;

/**
 * Streams the back camera's preview into an AutoFitTextureView through Camera2. The camera calls
 * back on a background thread, so startBackgroundThread comes before openCamera, and closeCamera
 * before stopBackgroundThread.
 */
public class Camera2Preview {
    private static final String TAG = Camera2Preview.class.getSimpleName();

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final CameraCaptureSession.CaptureCallback captureCallback;

    /**
     * Made by startBackgroundThread and cleared by stopBackgroundThread; the handler is where the
     * camera, session and capture callbacks run.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Chosen in openCamera and read by startPreview to size the texture's buffers.
     */
    private Size previewSize;
    /**
     * These two are written by the camera callbacks and by closeCamera, always under this object's
     * lock.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Set by closeCamera, so a camera that opens afterwards is closed at once.
     */
    private boolean closed = false;

    public Camera2Preview(Activity activity, AutoFitTextureView textureView,
                          CameraCaptureSession.CaptureCallback captureCallback) {
        this.activity = activity;
        this.textureView = textureView;
        this.captureCallback = captureCallback;
    }

    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        // quitSafely lets messages already queued run first, and join waits until the thread has
        // ended before the fields are cleared.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Opens the first back-facing camera; without one nothing opens. The texture view keeps the
     * height it is given and takes the preview's shape, so it covers width x height when the
     * preview is no longer in shape than that: of such sizes the closest in shape is taken (the
     * larger on a tie), else the closest of the rest. Needs the texture's surface and the CAMERA
     * permission.
     */
    public void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera that does not report its facing is skipped like a front one.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                // The sensor is landscape; the screen shows it upright.
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                // Opening is asynchronous: the result comes to stateCallback on the background
                // handler after this method has returned.
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                return;
            }
            Log.e(TAG, "no back camera");
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException covers a missing CAMERA permission; either failure is only logged
            // and nothing opens.
            Log.e(TAG, "cannot open the camera", e);
        }
    }

    private static Size choosePreviewSize(Size[] sizes, int width, int height) {
        // Long side over short side, so orientation does not matter: 1080x1920 gives 1.778.
        float screen = (float) Math.max(width, height) / Math.min(width, height);
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            float shape = (float) Math.max(size.getWidth(), size.getHeight()) / Math.min(size.getWidth(), size.getHeight());
            // Sizes no longer in shape than the screen score by how much shorter they are; longer
            // ones get 1000 added, so any fitting size beats every longer one. With a screen of
            // 1.778, a 4:3 size scores 0.444 and a 2:1 size 1000.222.
            float diff = shape <= screen ? screen - shape : 1000 + shape - screen;
            // On an equal score the larger area wins, e.g. 1920x1080 over 1280x720, both 16:9.
            if (diff < bestDiff || (diff == bestDiff
                    && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void closeCamera() {
        // Set before anything is closed, so a device that onOpened receives from now on is closed
        // there.
        closed = true;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2Preview.this) {
                // closeCamera ran while the camera was opening, so this device is closed instead
                // of stored.
                if (closed) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
            }
            // Called outside the lock; onConfigured checks cameraDevice again before keeping the
            // session.
            startPreview(camera);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // closeCamera clears any stored device and session; the device passed in is closed
            // too, since it may not have been stored yet.
            closeCamera();
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            closeCamera();
            camera.close();
        }
    };

    /**
     * Asks for a repeating preview request that draws into the texture's surface with continuous
     * auto focus.
     */
    private void startPreview(CameraDevice camera) {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer takes the sensor's width x height, while the view's ratio was set with
            // the sides swapped.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (Camera2Preview.this) {
                        // A null device means closeCamera ran while the session was being
                        // configured, so the session is closed instead of kept.
                        if (cameraDevice == null) {
                            session.close();
                            return;
                        }
                        captureSession = session;
                        try {
                            // Each preview frame's results reach captureCallback on the background
                            // thread.
                            session.setRepeatingRequest(request.build(), captureCallback, backgroundHandler);
                        } catch (CameraAccessException e) {
                            Log.e(TAG, "cannot start the preview", e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Only logged: no preview runs and the device is left open.
                    Log.e(TAG, "preview session failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "cannot start the preview", e);
        }
    }
}
