/*
 * Each call opens a new HTTP connection, writes the JSON body, and returns the reply body as text.
 * Network errors, timeouts and status codes of 400 and above reach the caller as IOException.
 */
package com.alnozo.placeengine.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the engine server. Its address is read on each request from the system property
 * quatevia.placeengine.url. Blocks, so it is called off the main thread.
 */
public final class CloudClient {

    public static String post(String path, String json) throws IOException {
        // The path is appended with no separator, so the base must end in a slash, as the default
        // does.
        String base = System.getProperty("quatevia.placeengine.url", "https://api.placeengine.example/");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            // Each limit is 10 seconds, so one call can block for about 20 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // This sends the request and waits for the status. An error code becomes an
            // IOException here, which Plengi.search turns into a FAIL answer.
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("server answered " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int len; (len = in.read(buffer)) != -1; )
                    body.write(buffer, 0, len);
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return body.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
