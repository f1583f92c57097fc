/*
 * Each start reads places.json and serves on a new port, and statuses go to a copy-on-write list
 * the run reads. Search scores each place by the cosine of the scan and its fingerprint, weighting
 * each access point by its level plus 100, so -40 dBm weighs 60. Only a strictly higher score
 * replaces the best, so ties keep the first place. Areas are matched by haversine distance on a
 * 6371 km sphere, and the nearest area whose radius holds the fix wins. Every path's body is
 * parsed as JSON before the path is checked.
 */
package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the place engine's server, on loopback (setting: quatevia.placeengine.url).
 * POST search: from the places and areas of data/places.json, answers the place whose wifi
 * fingerprint best matches the sent scan (score at least THRESHOLD), else the nearest area whose
 * radius holds the sent fix, else a failure with the reason. POST status: records the status.
 */
public final class PlaceEngineServer {
    static final float THRESHOLD = 0.5f;

    public final String url;
    /** The statuses reported to this server, in the order they came. */
    public final List<String> statuses = new CopyOnWriteArrayList<>();

    private final JsonObject data;

    private PlaceEngineServer() throws IOException {
        data = JsonParser.parseString(Loopback.data("places.json")).getAsJsonObject();
        url = Loopback.serve(exchange -> {
            JsonObject request = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/status")) {
                statuses.add(request.get("status").getAsString());
                Loopback.reply(exchange, 200, "application/json", "{\"result\":\"SUCCESS\"}");
            } else if (path.endsWith("/search")) {
                Loopback.reply(exchange, 200, "application/json", search(request).toString());
            } else {
                Loopback.reply(exchange, 404, "text/plain", "no such path: " + path);
            }
        });
    }

    public static PlaceEngineServer start() throws IOException {
        return new PlaceEngineServer();
    }

    private JsonObject search(JsonObject request) {
        JsonArray scan = request.has("scan") ? request.getAsJsonArray("scan") : new JsonArray();
        JsonObject fix = request.has("location") && request.get("location").isJsonObject() ? request.getAsJsonObject("location") : null;
        JsonObject answer = new JsonObject();

        JsonObject bestPlace = null;
        double bestScore = 0;
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double score = cosine(scan, place.getAsJsonArray("fingerprint"));
            if (score > bestScore) {
                bestScore = score;
                bestPlace = place;
            }
        }
        if (bestPlace != null && bestScore >= THRESHOLD) {
            JsonObject place = new JsonObject();
            place.addProperty("loplatid", bestPlace.get("id").getAsLong());
            for (String key : new String[] {"name", "placename", "category", "tags", "floor", "client_code", "lat", "lng"}) {
                place.add(key, bestPlace.get(key));
            }
            place.addProperty("accuracy", bestScore);
            place.addProperty("threshold", THRESHOLD);
            answer.addProperty("result", "SUCCESS");
            answer.addProperty("type", "place");
            answer.add("place", place);
            return answer;
        }

        if (fix != null) {
            JsonObject nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (JsonElement element : data.getAsJsonArray("areas")) {
                JsonObject area = element.getAsJsonObject();
                double distance = meters(fix.get("lat").getAsDouble(), fix.get("lng").getAsDouble(),
                        area.get("lat").getAsDouble(), area.get("lng").getAsDouble());
                if (distance <= area.get("radius").getAsDouble() && distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = area;
                }
            }
            if (nearest != null) {
                JsonObject area = new JsonObject();
                for (String key : new String[] {"name", "tag", "lat", "lng"}) {
                    area.add(key, nearest.get(key));
                }
                answer.addProperty("result", "SUCCESS");
                answer.addProperty("type", "area");
                answer.add("area", area);
                return answer;
            }
        }

        answer.addProperty("result", "FAIL");
        answer.addProperty("reason", scan.size() == 0 && fix == null ? "no wifi scan and no location"
                : "no place matches the wifi scan and no area holds the location");
        return answer;
    }

    /** Cosine of the two scans' signal vectors, each AP weighted by its level above -100 dBm. */
    static double cosine(JsonArray scan, JsonArray fingerprint) {
        Map<String, Double> known = new HashMap<>();
        double normKnown = 0;
        for (JsonElement element : fingerprint) {
            double weight = element.getAsJsonObject().get("rss").getAsInt() + 100;
            known.put(element.getAsJsonObject().get("bssid").getAsString(), weight);
            normKnown += weight * weight;
        }
        double dot = 0;
        double normScan = 0;
        for (JsonElement element : scan) {
            double weight = Math.max(0, element.getAsJsonObject().get("rss").getAsInt() + 100);
            Double other = known.get(element.getAsJsonObject().get("bssid").getAsString());
            if (other != null) dot += weight * other;
            normScan += weight * weight;
        }
        return normScan == 0 || normKnown == 0 ? 0 : dot / Math.sqrt(normScan * normKnown);
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
