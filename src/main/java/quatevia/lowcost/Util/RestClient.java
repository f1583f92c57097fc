/*
 * Sends one POST with the stored headers to a fixed URL and returns the whole reply as UTF-8 text;
 * headers added through addHeader must come before post to be sent, and each post opens and
 * disconnects its own connection.
 */
package quatevia.lowcost.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts request bodies to one URL with the headers added so far. It blocks, so call it off the
 * main thread.
 */
public class RestClient {
    private final String url;
    /**
     * Insertion order is kept, and adding a name again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RestClient(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Returns the response body; an error status throws an IOException.
     */
    public String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Needed before getOutputStream so the connection may carry a request body.
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                return response.toString("UTF-8");
            }
        } finally {
            // Runs after a return or a throw alike, releasing the connection either way.
            connection.disconnect();
        }
    }
}
