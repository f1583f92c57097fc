package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Stands in for the product search by barcode on loopback. A POST of {"barcode": …} answers the
 * product of data/products.json with that barcode (id, public_name, sale_pic_url, category3), its
 * picture path made absolute on this server; an unknown barcode answers {"id": null}. GET
 * pictures/<name> serves the pictures the run hands over. The app reaches it through the setting
 * quatevia.product.url.
 */
public final class ProductServer {

    private ProductServer() {}

    /** Returns the server's base URL; pictures maps a name such as "102.png" to its bytes. */
    public static String start(Map<String, byte[]> pictures) throws IOException {
        return Loopback.serve(handler(pictures));
    }

    public static HttpHandler handler(Map<String, byte[]> pictures) throws IOException {
        JsonArray products = JsonParser.parseString(Loopback.data("products.json")).getAsJsonArray();
        return exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pictures/") && pictures.containsKey(path.substring(10))) {
                byte[] picture = pictures.get(path.substring(10));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, picture.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(picture);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                Loopback.reply(exchange, 404, "text/plain", "not found");
                return;
            }
            String barcode = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject().get("barcode").getAsString();
            JsonObject answer = new JsonObject();
            answer.add("id", null);
            for (JsonElement element : products) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("barcode").getAsString().equals(barcode)) {
                    answer = product.deepCopy();
                    answer.remove("barcode");
                    if (!answer.get("sale_pic_url").isJsonNull()) {
                        answer.addProperty("sale_pic_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                                + "/" + answer.get("sale_pic_url").getAsString());
                    }
                }
            }
            Loopback.reply(exchange, 200, "application/json", answer.toString());
        };
    }
}
