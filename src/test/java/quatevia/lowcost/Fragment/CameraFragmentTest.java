/*
 * Drives CameraFragment's barcode scanning with PreviewDevice as the camera and a loopback HTTP
 * server as the product lookup, whose URL goes in through the quatevia.product.url system
 * property. The test paints EAN-13 barcodes onto the scene and delivers frames, sleeping a second
 * where a scan is meant to happen. It counts the requests that reach the server. It expects an
 * unknown barcode to be marked true in nullBarcodeData. A known one shows the product popup and
 * stays in barcodeScannedData, and neither barcode is looked up a second time.
 */
package quatevia.lowcost.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import loopback.Loopback;
import loopback.ProductServer;

import org.apache.cordova.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.PreviewDevice;
import quatevia.lowcost.R;

/** CameraFragment's barcode scanning over the preview frames the device delivers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewDevice.class)
public class CameraFragmentTest {

    @Test
    public void framesAreScannedOncePerSecondAndEachBarcodeIsAskedOnce() throws Exception {
        // Counts every request that reaches the product server, wrapped around the plain handler
        // so replies are unchanged.
        AtomicInteger asked = new AtomicInteger();
        HttpHandler products = ProductServer.handler(Collections.emptyMap());
        System.setProperty("quatevia.product.url", Loopback.serve(exchange -> {
            asked.incrementAndGet();
            products.handle(exchange);
        }) + "v2/product_search/getProductWithBarcode");
        ocrActivity activity = PreviewDevice.open(new Intent(RuntimeEnvironment.getApplication(), ocrActivity.class));
        CameraFragment camera = (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        View popup = activity.findViewById(R.id.barcodeProdPopupContainer);

        // The barcode is drawn 300 by 100 px with its top-left at (10, 150), replacing what was
        // painted there before.
        PreviewDevice.barcode("8801000000012", 10, 150);
        // One second passes, so the next frame falls outside the once-per-second gate and is
        // scanned.
        Thread.sleep(1000);
        PreviewDevice.frame(activity);
        Page.waitFor(() -> Boolean.TRUE.equals(camera.nullBarcodeData.get("8801000000012")));
        PreviewDevice.barcode("8801115114154", 10, 150);
        // This frame comes right after a scan, inside the same second, so it is skipped. The new
        // barcode is neither recorded nor shown, and the popup stays GONE.
        PreviewDevice.frame(activity);
        assertFalse(camera.nullBarcodeData.containsKey("8801115114154"));
        assertEquals(View.GONE, popup.getVisibility());

        // After another second, the same scene, still holding the second barcode, is scanned and
        // the popup fills in.
        Thread.sleep(1000);
        PreviewDevice.frame(activity);
        Page.waitFor(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("Fresh Milk 1L", ((TextView) activity.findViewById(R.id.barcodeProdPopupName)).getText().toString());
        // no picture on file: the bundled one for its category3
        ImageView picture = activity.findViewById(R.id.barcodeProdPopupImg);
        assertEquals(R.drawable.no_img_milk, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Both barcodes are shown again, a second apart, so each frame is scanned.
        PreviewDevice.barcode("8801000000012", 10, 150);
        Thread.sleep(1000);
        PreviewDevice.frame(activity);
        PreviewDevice.barcode("8801115114154", 10, 150);
        Thread.sleep(1000);
        PreviewDevice.frame(activity);
        // Gives any request started by the last frame time to arrive before counting. Two means
        // neither repeat was asked about.
        Thread.sleep(300);
        assertEquals(2, asked.get());
        assertTrue(camera.barcodeScannedData.containsKey("8801115114154"));
        assertFalse(camera.barcodeScannedData.containsKey("8801000000012"));
    }
}
