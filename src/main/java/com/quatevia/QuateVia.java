/*
 * Bridges the web layer to native features as a Cordova plugin: execute routes each action name to
 * a helper that answers through its CallbackContext. Some actions only store their context so
 * later native events can reply repeatedly with keepCallback, namely camera capture, log update
 * and barcode click. startCostCam must run before the OCR callbacks, since it stores the context
 * that onResult, onCancel and onError answer and registers this object as ocrActivity's static
 * listener. Permission checks either answer at once or stash the context and finish in
 * onRequestPermissionResult, matched by request code.
 */
package com.quatevia;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.alnozo.placeengine.OnPlengiListener;
import com.alnozo.placeengine.Plengi;
import com.alnozo.placeengine.PlengiResponse;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.quatevia.lowcost.App;
import io.quatevia.lowcost.location.Gps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.Fragment.CameraFragment;
import quatevia.lowcost.listener.OnOcrResultListener;

public class QuateVia extends CordovaPlugin implements OnOcrResultListener {
    /**
     * Contexts kept between calls; each is overwritten by the next call of its action, so only the
     * latest JavaScript caller receives later results.
     */
    private CallbackContext cameraPermissionCallbackContext, locationPermissionCallbackContext,
            ocrResultCallbackContext, cameraCaptureCallBackContext, logUpdateCallBackContext,
            barcodeClickCallBackContext;

    private static Dialog splashDialog;

    /**
     * Request codes that let onRequestPermissionResult tell a camera request from a location
     * request.
     */
    private int CONST_REQUEST_PERMISSION_CAMERA = 9876;
    private int CONST_REQUEST_PERMISSION_LOCATION = 9887;

    /**
     * Copies a stream into memory in 65535-byte chunks until read returns -1; the stream is left
     * open for the caller to close.
     */
    public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // copy all of the bytes from the InputStream to the OutputStream
        byte[] buffer = new byte[0xFFFF];
        for (int len; (len = is.read(buffer)) != -1; )
            os.write(buffer, 0, len);

        return os.toByteArray();
    }

    @Override
    public void onBarcodeScanned(JSONObject jsonObject) {
        // keepCallback lets the same barcode context receive every later scan; onBarcodeProdClick
        // must have been called first to set it.
        PluginResult pResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        pResult.setKeepCallback(true);
        this.barcodeClickCallBackContext.sendPluginResult(pResult);
    }

    /**
     * Posts the runnable to the main looper at construction; cancel removes it only while it is
     * still pending.
     */
    public class DelayedAction {
        private Handler _handler = new Handler(Looper.getMainLooper());
        private Runnable _runnable;
        public DelayedAction(final Runnable runnable, long delay) {
            _runnable = runnable;
            _handler.postDelayed(runnable, delay);
        }

        public void cancel() {
            if (_handler != null && _runnable != null)
                _handler.removeCallbacks(_runnable);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the OCR screen ends the OCR call with an empty error message.
        ocrResultCallbackContext.error("");
    }

    @Override
    public void onCapture() {
        // Capture events are dropped unless onCameraCapture registered a context; keepCallback
        // keeps that context open for the next capture.
        if (cameraCaptureCallBackContext != null) {
            PluginResult pResult = new PluginResult(PluginResult.Status.OK);
            pResult.setKeepCallback(true);
            cameraCaptureCallBackContext.sendPluginResult(pResult);
        }
    }

    @Override
    public void onResult(final String json, final Bitmap bitmap) {
        try {
            // Parses the OCR JSON on Cordova's thread pool: the ocr object must hold original and
            // selected strings, else the catch reports the exception text; the last GPS fix is
            // added as lat and lng strings.
            cordova.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject ocrResultJson = new JSONObject(
                                json).getJSONObject("ocr");
                        String ocrOriginalResultString = ocrResultJson
                                .getString("original");
                        String ocrResultString = ocrResultJson
                                .getString("selected");

                        final JSONObject responseJson = new JSONObject();
                        responseJson.put("ocrResultString", ocrResultString);
                        responseJson.put("ocrOriginalResultString", ocrOriginalResultString);

                        final Gps gps = App.getInstance().getLastGps();
                        JSONObject gpsComponent = new JSONObject();
                        gpsComponent.put("lat", String.valueOf(gps.getLatitude()));
                        gpsComponent.put("lng", String.valueOf(gps.getLongitude()));

                        responseJson.put("gps", gpsComponent);

                        Log.d("BOK321", responseJson.toString());

                        // success without keepCallback completes the OCR call, so each
                        // startCostCam receives one result.
                        ocrResultCallbackContext.success(responseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ocrResultCallbackContext.error(e.toString());
                    }
                }
            });

            // Separately, the bitmap is encoded on a new thread and sent to the log update
            // context; the two tasks run independently, so their order is not fixed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PluginResult pResult = new PluginResult(PluginResult.Status.OK,
                            bitmapToBase64(bitmap));
                    pResult.setKeepCallback(true);

                    if (logUpdateCallBackContext != null) {
                        cordova.getThreadPool().submit(new Runnable() {

                            @Override
                            public void run() {
                                logUpdateCallBackContext.sendPluginResult(pResult);
                            }
                        });
                    }

                }
            }).start();
        } catch (Exception e) {}
    }

    /**
     * PNG is lossless, so Android ignores the quality value 10; Base64.DEFAULT output contains
     * line breaks.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    @Override
    public void onError(String error) {
        // Native OCR errors finish the OCR call with the given message.
        ocrResultCallbackContext.error(error);
    }

    @Override
    public void onTutorial() {

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Each branch returns true once the action is handled; the register-only actions send
        // nothing now and keep the context for later events.
        if ("getWebHtmlWithUrl".equals(action)) {
            return getWebHtmlWithUrl(args, callbackContext);
        } else if ("openSystemBrowser".equals(action)) {
            return openSystemBrowser(args, callbackContext);
        } else if ("startCostCam".equals(action)) {
            return startCostCam(callbackContext, args);
        } else if ("getBuildVersion".equals(action)) {
            return getBuildVersion(callbackContext);
        } else if ("doExitApp".equals(action)) {
            return doExitApp(callbackContext);
        } else if ("getAdid".equals(action)) {
            return getAdId(callbackContext);
        } else if ("doOpenSetting".equals(action)) {
            return doOpenSetting(callbackContext);
        } else if ("doCheckPhotoPermission".equals(action)) {
            return doCheckPhotoPermission(callbackContext);
        } else if ("onCameraCapture".equals(action)) {
            cameraCaptureCallBackContext = callbackContext;

            return true;
        } else if ("onLogUpdate".equals(action)) {
            logUpdateCallBackContext = callbackContext;
            return true;
        } else if ("getStoreName".equals(action)) {
            return getStoreName(callbackContext);
        } else if ("isNotificationEnable".equals(action)) {
            checkNotificationEnabled(callbackContext);
            return true;
        } else if ("getCurrentLocation".equals(action)) {
            getCurrentLocation(callbackContext);
            return true;
        } else if ("doCheckLocationPermission".equals(action)) {
            doCheckLocationPermission(callbackContext);
            return true;
        } else if ("getLanguaeLocacle".equals(action)) {
            getLanguageLocale(callbackContext);
            return true;
        } else if ("onBarcodeProdClick".equals(action)) {
            barcodeClickCallBackContext = callbackContext;
            return true;
        }

        // Actions not listed fall through to CordovaPlugin.execute, which returns false for
        // unknown actions.
        return super.execute(action, args, callbackContext);
    }

    private void getLanguageLocale(CallbackContext callbackContext) {
        // Answers the language code of the activity's current configuration locale, such as en.
        callbackContext.success(this.cordova.getActivity().getResources().getConfiguration().locale.getLanguage());
    }

    private void checkNotificationEnabled(CallbackContext callbackContext) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.cordova.getContext());

        // The reply is a sentence ending in true or false, not a boolean, so callers must read the
        // text.
        callbackContext.success("notification enabled : " + notificationManager.areNotificationsEnabled());
    }

    private boolean getStoreName(CallbackContext callbackContext) {
        // Always answers the fixed store code G.
        callbackContext.success("G");
        return true;
    }

    private boolean getWebHtmlWithUrl(JSONArray args, CallbackContext callbackContext) {
        String url = null;
        Document document = null;
        try {
            url = args.getString(0);
            // Jsoup fetches and parses the page with a blocking GET on the calling thread; any
            // failure, including a missing argument, is sent as the exception text.
            document = Jsoup.connect(url).get();

            callbackContext.success(document.html());
        } catch (Exception e) {
            callbackContext.error(e.toString());
            return true;
        }

        return true;
    }

    private boolean startCostCam(CallbackContext callbackContext, JSONArray args) {
        String fcmToken = "", adid = "", lat = "", lng = "", placeName = "";
        // reading stops at the first missing argument; the rest stay empty
        try {
            fcmToken = args.getString(0);
            adid = args.getString(1);
            lat = args.getString(2);
            lng = args.getString(3);
            placeName = args.getString(4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Static fields are cleared first so values from an earlier launch never carry over; each
        // is set below only when its argument is non-empty.
        CameraFragment.adid = null;
        CameraFragment.fcmToken = null;
        CameraFragment.lat = 0;
        CameraFragment.lng = 0;
        CameraFragment.placeName = null;

        if (fcmToken != null && !"".equals(fcmToken)) {
            CameraFragment.fcmToken = fcmToken;
        }

        if (adid != null && !"".equals(adid)) {
            CameraFragment.adid = adid;
        }

        if (lat != null && !"".equals(lat)) {
            // A non-numeric lat or lng makes Double.valueOf throw NumberFormatException out of
            // this method before the activity starts.
            CameraFragment.lat = Double.valueOf(lat);
        }

        if (lng != null && !"".equals(lng)) {
            CameraFragment.lng = Double.valueOf(lng);
        }

        if (placeName != null && !"".equals(placeName)) {
            CameraFragment.placeName = placeName;
        }

        // Listener and context must be set before the activity starts, since the OCR callbacks
        // read them; outcomes arrive through those callbacks.
        ocrActivity.onOcrResultListener = this;
        ocrResultCallbackContext = callbackContext;

        Intent intent = new Intent(this.cordova.getContext(), ocrActivity.class);
        this.cordova.startActivityForResult(this, intent, 1);

        return true;
    }

    private boolean doOpenSetting(CallbackContext callbackContext) {
        // Opens the system details page for the package named here, not the running context's
        // package; the callback gets no reply.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + "quatevia.lowcost"));
        this.cordova.getActivity().startActivity(intent);
        return true;
    }

    private boolean openSystemBrowser(JSONArray args, CallbackContext callbackContext) {
        String url = null;
        try {
            url = args.getString(0);
            // Both empty and null URLs are rejected with an error and a false return.
            if ("".equals(url) || url == null) {
                callbackContext.error("no inputed URL");
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // On success the URL opens in whichever app handles ACTION_VIEW and the callback gets
            // no reply; a failure returns false, also without a reply.
            cordova.getContext().startActivity(intent);

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    private boolean getBuildVersion(CallbackContext callbackContext) {
        try {
            // versionName comes from the installed package info; any failure answers with an empty
            // error.
            callbackContext.success(
                    this.cordova.getContext().getPackageManager()
                            .getPackageInfo(this.cordova.getContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            callbackContext.error("");
        }

        return true;
    }

    private boolean doExitApp(CallbackContext callbackContext) {
        // Ends the app process directly; the callback is never answered.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

        return true;
    }

    private boolean doCheckPhotoPermission(CallbackContext cameraPermissionCallbackContext) {
        // Already granted: answer now. Otherwise stash the context and request;
        // onRequestPermissionResult answers it, and a second request before the first returns
        // replaces the stashed context.
        if (this.cordova
                .hasPermission(Manifest.permission.CAMERA)) {
            cameraPermissionCallbackContext.success();
        } else {
            this.cameraPermissionCallbackContext = cameraPermissionCallbackContext;
            this.cordova
                    .requestPermission(this, CONST_REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
        }

        return true;
    }

    private boolean doCheckLocationPermission(CallbackContext locationPermissionCallbackContext) {
        // Same flow as the camera check, using the location context and request code.
        if (this.cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationPermissionCallbackContext.success();
        } else {
            this.locationPermissionCallbackContext = locationPermissionCallbackContext;
            this.cordova.requestPermission(this, CONST_REQUEST_PERMISSION_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return true;
    }

    /**
     * Reports the current place or area found by the Plengi engine.
     *
     * @param callbackContext
     * @return
     */
    private boolean getCurrentLocation(final CallbackContext callbackContext) {
        // Without fine location the call fails at once; otherwise the Plengi engine refreshes the
        // place in the foreground and answers through the listener.
        if (this.cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

            Plengi.getInstance(this.cordova.getContext()).TEST_refreshPlace_foreground(
                    new OnPlengiListener() {
                        @Override
                        public void onSuccess(PlengiResponse plengiResponse) {

                            Log.d("TEST RESULT : ", "getLocation Success");

                            // A place wins over an area; when the response has neither, onSuccess
                            // sends nothing and the call gets no reply.
                            if (plengiResponse.place != null) {
                                try {
                                    JSONObject jRet = new JSONObject();

                                    jRet.put("name", plengiResponse.place.getName());
                                    jRet.put("placeName", plengiResponse.place.getPlacename());
                                    jRet.put("type", "place");
                                    jRet.put("alnozo_id", plengiResponse.place.getLoplatid());
                                    jRet.put("tags", plengiResponse.place.getTags());
                                    jRet.put("floor", plengiResponse.place.getFloor());
                                    jRet.put("category", plengiResponse.place.getCategory());

                                    callbackContext.success(jRet);
                                } catch (Exception e) {
                                    callbackContext.error(e.toString());
                                }
                            } else if (plengiResponse.area != null) {
                                try {
                                    JSONObject jRet = new JSONObject();

                                    jRet.put("name", plengiResponse.area.getName());
                                    // Area coordinates go in as numbers here, unlike the string
                                    // lat and lng sent by onResult.
                                    jRet.put("lat", plengiResponse.area.lat);
                                    jRet.put("lng", plengiResponse.area.lng);
                                    jRet.put("type", "area");
                                    jRet.put("tag", plengiResponse.area.getTag());

                                    callbackContext.success(jRet);
                                } catch (Exception e) {
                                    callbackContext.error(e.toString());
                                }
                            }
                        }

                        @Override
                        public void onFail(PlengiResponse plengiResponse) {
                            // Failure forwards the engine's errorReason as the error text.
                            Log.d("TEST RESULT : ", plengiResponse.errorReason);
                            callbackContext.error(plengiResponse.errorReason);
                        }
                    }
            );
        } else {
            callbackContext.error("no has permission");
        }

        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
            throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);

        if (requestCode == CONST_REQUEST_PERMISSION_CAMERA) {
            // Only one permission is requested per code, so grantResults[0] decides; an empty
            // array, as after a dismissed dialog, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cameraPermissionCallbackContext != null) {
                    cameraPermissionCallbackContext.success();
                }
            } else {
                cameraPermissionCallbackContext.error("");
            }

        } else if (requestCode == CONST_REQUEST_PERMISSION_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPermissionCallbackContext.success();
            } else {
                locationPermissionCallbackContext.error("");
            }
        }
    }

    private boolean getAdId(CallbackContext callbackContext) {
        Log.d("devTest", "getID");
        // Cordova runs execute off the main thread, where the advertising id may be read.
        try {
            // Sends the advertising id string, or the exception text if the lookup fails.
            callbackContext.success(AdvertisingIdClient.getAdvertisingIdInfo(cordova.getContext()).getId());
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
        return true;
    }

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        // Defers to the base class only; no plugin state is prepared here.
        super.initialize(cordova, webView);
    }

    @Override
    public Object onMessage(String id, Object data) {
        return super.onMessage(id, data);
    }
}
