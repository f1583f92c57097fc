package quatevia.lowcost.listener;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * What the price camera reports to whoever opened it. ocrActivity keeps one in a static field, and
 * both fragments call it.
 */
public interface OnOcrResultListener {
    /**
     * The words the user picked, as {"ocr":{"original":…,"selected":…}}, with the snapshot they
     * were read from.
     */
    void onResult(String json, Bitmap bitmap);

    void onError(String error);

    /**
     * The user left the camera without a result.
     */
    void onCancel();

    /**
     * The capture button was pressed.
     */
    void onCapture();

    /**
     * The user asked for the tutorial.
     */
    void onTutorial();

    /**
     * The detail button of a barcode popup was pressed; the product JSON comes along.
     */
    void onBarcodeScanned(JSONObject jsonObject);
}
