package loopback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.webkit.WebView;

import io.quatevia.lowcost.WebviewActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, as the Android host, launches the app through its
 * manifest (the Application, then the launcher activity) with the server replacements running on
 * loopback, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static PlaceEngineServer placeEngine;

    @BeforeClass
    public static void startServers() throws Exception {
        BackendServer.start();
        NaverServer.start();
        placeEngine = PlaceEngineServer.start();
        System.setProperty("quatevia.placeengine.url", placeEngine.url);
        System.setProperty("quatevia.vision.url", VisionServer.start());
        System.setProperty("quatevia.product.url",
                ProductServer.start(new HashMap<>()) + "v2/product_search/getProductWithBarcode");
        for (String setting : new String[] {"backend", "naver", "placeengine", "vision", "product"}) {
            System.out.println("quatevia." + setting + ".url = " + System.getProperty("quatevia." + setting + ".url"));
        }
    }

    @Test
    public void start() throws Exception {
        // The device has the app installed, signed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("quatevia.lowcost").signatures = new Signature[] {new Signature("0a0b")};
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, launcher).setup().get();

        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) appView.get(activity);
        Field pluginMap = PluginManager.class.getDeclaredField("pluginMap");
        pluginMap.setAccessible(true);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Web view loads: " + shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        for (Map.Entry<?, ?> plugin : ((Map<?, ?>) pluginMap.get(webView.getPluginManager())).entrySet()) {
            if (plugin.getValue() != null) System.out.println("Cordova created plugin " + plugin.getKey() + ": " + plugin.getValue().getClass().getName());
        }
        Thread.sleep(1000);
        System.out.println("Place engine server received: " + placeEngine.statuses);
    }
}
