package com.alnozo.placeengine;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alnozo.placeengine.cloud.CloudClient;
import com.alnozo.placeengine.cloud.RequestMessage;
import com.alnozo.placeengine.cloud.ResponseMessage;
import com.alnozo.placeengine.location.LocationFetcher;
import com.alnozo.placeengine.mode.ModeController;
import com.alnozo.placeengine.service.InterfaceService;
import com.alnozo.placeengine.storage.PlaceStorage;
import com.alnozo.placeengine.wifi.WifiType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's entry point for the app: init starts the engine, and a place request asks the
 * engine server with the device's wifi scan and last fix. The answer reaches the listener through
 * InterfaceService.
 */
public class Plengi {
    private static Plengi instance;
    private static OnPlengiListener onPlengiListener;

    private Context context;
    private String clientId;
    private String clientSecret;

    private Plengi() {}

    /** Keeps the application context of the latest caller. */
    public static synchronized Plengi getInstance(Context context) {
        if (instance == null)
            instance = new Plengi();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static OnPlengiListener getOnPlengiListener() {
        return onPlengiListener;
    }

    /**
     * Keeps the client's id and secret, records the engine as started with userId as the echo
     * code, and puts the engine in mode 0, which reports "start".
     */
    public void init(String clientId, String clientSecret, String userId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        PlaceStorage.getInstance(context);
        PlaceEngineBase.setStarted(context, userId);
        ModeController.getInstance(context).setMode(0);
    }

    /**
     * Asks for the current place now. Without location permission LocationFetcher gives no fix, and
     * no request is made.
     */
    public void TEST_refreshPlace_foreground(OnPlengiListener listener) {
        onPlengiListener = listener;
        final ArrayList<WifiType> scan = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                scan.add(new WifiType(result.BSSID, result.SSID, result.level, result.frequency));
            }
        }
        LocationFetcher.requestLastLocation(context, location -> new Thread(() -> search(scan, location)).start());
    }

    /**
     * Posts the search and hands the answer, or a failure with the reason when the server cannot
     * be reached, to InterfaceService.
     */
    private void search(ArrayList<WifiType> scan, Location fix) {
        Gson gson = new Gson();
        RequestMessage.SearchPlace request = new RequestMessage.SearchPlace();
        request.client_id = clientId;
        request.client_secret = clientSecret;
        request.echo_code = PlaceEngineBase.getEchoCode(context);
        request.scan = scan;
        if (fix != null) {
            request.location = new PlengiResponse.Location();
            request.location.lat = fix.getLatitude();
            request.location.lng = fix.getLongitude();
            request.location.accuracy = fix.getAccuracy();
            request.location.time = fix.getTime();
        }
        ResponseMessage.SearchPlaceRes serverRes;
        try {
            serverRes = gson.fromJson(CloudClient.post("search", gson.toJson(request)), ResponseMessage.SearchPlaceRes.class);
        } catch (Exception e) {
            serverRes = new ResponseMessage.SearchPlaceRes();
            serverRes.result = "FAIL";
            serverRes.reason = "server not reached: " + e.getMessage();
        }
        serverRes.location = request.location;
        Intent intent = new Intent("com.alnozo.placeengine.event.server_response")
                .setClass(context, InterfaceService.class)
                .putExtra("consumer_res", serverRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
