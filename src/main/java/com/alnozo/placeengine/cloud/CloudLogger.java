package com.alnozo.placeengine.cloud;

import android.content.Context;

import com.alnozo.placeengine.PlaceEngineBase;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the engine's status changes to the engine server, one after another in the order they
 * happen. A report that cannot be sent is dropped.
 */
public final class CloudLogger {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void reportStatus(Context context, String status) {
        final JsonObject report = new JsonObject();
        report.addProperty("status", status);
        report.addProperty("package", context.getPackageName());
        report.addProperty("echo_code", PlaceEngineBase.getEchoCode(context));
        report.addProperty("time", System.currentTimeMillis());
        sender.execute(() -> {
            try {
                CloudClient.post("status", report.toString());
            } catch (IOException e) {
            }
        });
    }
}
