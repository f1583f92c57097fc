package quatevia.lowcost.listener;

import android.media.Image;

/**
 * Receives a still picture from the camera. The receiver closes the image.
 */
public interface CameraCaptureCallback {
    void onImageAvailable(Image image);

    void onCaptureCompleted();
}
