package quatevia.lowcost.Activity;

import android.app.Activity;
import android.os.Bundle;

import quatevia.lowcost.Fragment.CameraFragment;
import quatevia.lowcost.R;
import quatevia.lowcost.listener.OnKeyBackPressedListener;
import quatevia.lowcost.listener.OnOcrResultListener;

/**
 * The price camera screen. It opens on CameraFragment, and OcrFragment replaces it on the back
 * stack after a capture.
 */
public class ocrActivity extends Activity {
    /**
     * Set by whoever starts this activity; the fragments report the outcome through it.
     */
    public static OnOcrResultListener onOcrResultListener;

    /**
     * Set when an OCR attempt found nothing. CameraFragment shows the not-found image when its
     * view is built again, and clears it.
     */
    public boolean isNotFound = false;

    private OnKeyBackPressedListener onKeyBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment, new CameraFragment()).commit();
        }
    }

    public void setOnKeyBackPressedListener(OnKeyBackPressedListener listener) {
        onKeyBackPressedListener = listener;
    }

    /**
     * On the OCR screen the fragment stops its work first and the back stack returns to the
     * camera. On the camera the screen closes without a result.
     */
    @Override
    public void onBackPressed() {
        if (onKeyBackPressedListener != null) {
            onKeyBackPressedListener.onBack();
            getFragmentManager().popBackStackImmediate();
        } else {
            onOcrResultListener.onCancel();
            finish();
        }
    }
}
