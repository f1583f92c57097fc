/*
 * Starts the loopback servers before the test and prints the quatevia URL properties, then
 * launches the page and prints the Application, loaded URL, created plugins and, after a
 * one-second wait, received place-engine statuses.
 */
package loopback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.Page;
import org.apache.cordova.PluginManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        Page page = Page.start();

        Field pluginMap = PluginManager.class.getDeclaredField("pluginMap");
        pluginMap.setAccessible(true);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Web view loads: " + page.loadedUrl());
        for (Map.Entry<?, ?> plugin : ((Map<?, ?>) pluginMap.get(page.plugins())).entrySet()) {
            if (plugin.getValue() != null) {
                System.out.println("Cordova created plugin " + plugin.getKey() + ": " + plugin.getValue().getClass().getName());
            }
        }
        Thread.sleep(1000);
        System.out.println("Place engine server received: " + placeEngine.statuses);
    }
}
