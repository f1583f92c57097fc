package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.quatevia.lowcost.WebviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the web page's part: starts the app as Android launches it (the manifest's Application,
 * then the launcher WebviewActivity) and calls the plugins through Cordova's prompt bridge, the way
 * cordova.js does; what Cordova sends back is read from the same bridge.
 */
public final class Page {
    static final String ORIGIN = "file:///android_asset/www/index.html";

    public final ActivityController<WebviewActivity> controller;
    public final WebviewActivity activity;
    private final WebView webView;
    private final WebChromeClient chrome;
    private final int secret;
    private final Map<String, List<Result>> results = new HashMap<>();
    private int nextId;

    private Page(ActivityController<WebviewActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = (WebView) activity.appView.getView();
        chrome = shadowOf(webView).getWebChromeClient();
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    public static Page start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static Page start(Intent intent) {
        // An installed app is signed; WebviewActivity logs its key hash at start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("quatevia.lowcost").signatures = new Signature[] {new Signature("0a0b")};
        return new Page(Robolectric.buildActivity(WebviewActivity.class, intent).setup());
    }

    /** The URL that the web view loaded last. */
    public String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public PluginManager plugins() {
        return activity.appView.getPluginManager();
    }

    /** cordova.exec(service, action, args): returns the callback id that results come back to. */
    public String exec(String service, String action, Object... args) {
        String callbackId = service + nextId++;
        JSONArray call = new JSONArray(Arrays.asList(secret, service, action, callbackId));
        collect(prompt(new JSONArray(Arrays.asList(args)).toString(), "gap:" + call));
        return callbackId;
    }

    /** Waits, running the main looper, until Cordova has sent a result to that callback. */
    public Result result(String callbackId) {
        waitFor(() -> {
            collect(prompt("0", "gap_poll:" + secret));
            return results.containsKey(callbackId) && !results.get(callbackId).isEmpty();
        });
        return results.get(callbackId).remove(0);
    }

    /** Whether Cordova has sent anything to that callback so far. */
    public boolean answered(String callbackId) {
        shadowOf(Looper.getMainLooper()).idle();
        collect(prompt("0", "gap_poll:" + secret));
        return results.containsKey(callbackId) && !results.get(callbackId).isEmpty();
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult answer = new JsPromptResult(result -> { });
        chrome.onJsPrompt(webView, ORIGIN, message, defaultValue, answer);
        return answer.getStringResult();
    }

    /** Decodes NativeToJsMessageQueue's encoding: "<length> <message>" repeated, "*" if more wait. */
    private void collect(String encoded) {
        while (encoded != null && !encoded.isEmpty() && !encoded.startsWith("*")) {
            int space = encoded.indexOf(' ');
            int length = Integer.parseInt(encoded.substring(0, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            encoded = encoded.substring(space + 1 + length);
            if (message.charAt(0) == 'J') continue;
            String[] parts = message.split(" ", 3);
            Result result = new Result(parts[0].charAt(0) == 'S', parts[0].charAt(1) == '1', parts[2]);
            results.computeIfAbsent(parts[1], id -> new ArrayList<>()).add(result);
        }
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One plugin result as the page receives it. */
    public static final class Result {
        public final boolean ok;
        public final boolean keep;
        /** The payload as encoded: 's' + text, a JSON object or array, 'N', 't' or 'f', 'n' + number. */
        public final String payload;

        Result(boolean ok, boolean keep, String payload) {
            this.ok = ok;
            this.keep = keep;
            this.payload = payload;
        }

        public String text() {
            return payload.substring(1);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(payload);
        }

        @Override
        public String toString() {
            return (ok ? "ok " : "error ") + payload;
        }
    }
}
