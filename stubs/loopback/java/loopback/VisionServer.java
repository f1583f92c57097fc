/*
 * Answers annotate requests without checking any API key or OAuth token, unlike Cloud Vision,
 * which rejects calls that carry neither.
 */
package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for Cloud Vision's images:annotate on loopback. TEXT_DETECTION runs Debian's tesseract
 * on the sent image: the first annotation holds the whole text and its bounds, then one annotation
 * per word with its four corners (top-left, top-right, bottom-right, bottom-left). Language hints
 * pick the tesseract models that are installed, besides English. Other features answer nothing.
 * The app reaches it through the setting quatevia.vision.url.
 */
public final class VisionServer {

    private VisionServer() {}

    public static String start() throws IOException {
        return Loopback.serve(handler());
    }

    public static HttpHandler handler() {
        return exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith("images:annotate")) {
                Loopback.reply(exchange, 404, "application/json", "{\"error\":{\"code\":404}}");
                return;
            }
            JsonArray responses = new JsonArray();
            // A body that is not a JSON object with a requests array throws here, where Cloud
            // Vision answers with a 400 error reply.
            for (JsonElement request : JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject().getAsJsonArray("requests")) {
                responses.add(annotate(request.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("responses", responses);
            Loopback.reply(exchange, 200, "application/json", answer.toString());
        };
    }

    private static JsonObject annotate(JsonObject request) throws IOException {
        JsonObject response = new JsonObject();
        boolean text = false;
        for (JsonElement feature : request.getAsJsonArray("features")) {
            text |= "TEXT_DETECTION".equals(feature.getAsJsonObject().get("type").getAsString());
        }
        if (!text) {
            return response;
        }
        // Only image.content is read below, so a request that names its image through image.source
        // fails there, while Cloud Vision fetches that image itself.
        StringBuilder languages = new StringBuilder("eng");
        if (request.has("imageContext") && request.getAsJsonObject("imageContext").has("languageHints")) {
            String installed = run("tesseract", "--list-langs");
            for (JsonElement hint : request.getAsJsonObject("imageContext").getAsJsonArray("languageHints")) {
                String language = new Locale(hint.getAsString()).getISO3Language();
                if (!language.equals("eng") && installed.contains("\n" + language + "\n")) {
                    languages.append('+').append(language);
                }
            }
        }
        // Google's JSON takes bytes in base64 with either alphabet; the client sends the URL-safe one.
        byte[] image = Base64.getDecoder().decode(request.getAsJsonObject("image").get("content").getAsString()
                .replace('-', '+').replace('_', '/'));
        File file = File.createTempFile("vision", ".img");
        try {
            Files.write(file.toPath(), image);
            List<JsonObject> words = words(run("tesseract", file.getPath(), "stdout", "-l", languages.toString(), "tsv"));
            if (words.isEmpty()) {
                return response;
            }
            JsonArray annotations = new JsonArray();
            // This first annotation carries no locale field, which Cloud Vision sets on it.
            annotations.add(whole(words));
            words.forEach(word -> annotations.add(word));
            // Only textAnnotations is filled, while Cloud Vision's TEXT_DETECTION also returns a
            // fullTextAnnotation with pages, blocks and symbols.
            response.add("textAnnotations", annotations);
            return response;
        } finally {
            file.delete();
        }
    }

    /**
     * One annotation per word of tesseract's tsv (level 5 rows), in reading order.
     */
    private static List<JsonObject> words(String tsv) {
        List<JsonObject> words = new ArrayList<>();
        for (String line : tsv.split("\n")) {
            String[] f = line.split("\t");
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            int right = left + Integer.parseInt(f[8]);
            int bottom = top + Integer.parseInt(f[9]);
            JsonObject word = annotation(f[11].trim(), left, top, right, bottom);
            word.addProperty("line", f[2] + "." + f[3] + "." + f[4]);
            words.add(word);
        }
        return words;
    }

    /**
     * The whole text: words joined by spaces, lines by newlines, within the bounds of all words.
     */
    private static JsonObject whole(List<JsonObject> words) {
        Map<String, List<String>> lines = new LinkedHashMap<>();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (JsonObject word : words) {
            lines.computeIfAbsent(word.remove("line").getAsString(), k -> new ArrayList<>()).add(word.get("description").getAsString());
            JsonArray v = word.getAsJsonObject("boundingPoly").getAsJsonArray("vertices");
            left = Math.min(left, v.get(0).getAsJsonObject().get("x").getAsInt());
            top = Math.min(top, v.get(0).getAsJsonObject().get("y").getAsInt());
            right = Math.max(right, v.get(2).getAsJsonObject().get("x").getAsInt());
            bottom = Math.max(bottom, v.get(2).getAsJsonObject().get("y").getAsInt());
        }
        StringBuilder text = new StringBuilder();
        lines.values().forEach(line -> text.append(String.join(" ", line)).append('\n'));
        return annotation(text.toString(), left, top, right, bottom);
    }

    private static JsonObject annotation(String description, int left, int top, int right, int bottom) {
        JsonArray vertices = new JsonArray();
        int[][] corners = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int[] corner : corners) {
            JsonObject vertex = new JsonObject();
            vertex.addProperty("x", corner[0]);
            vertex.addProperty("y", corner[1]);
            vertices.add(vertex);
        }
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        JsonObject annotation = new JsonObject();
        annotation.addProperty("description", description);
        annotation.add("boundingPoly", poly);
        return annotation;
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }
}
