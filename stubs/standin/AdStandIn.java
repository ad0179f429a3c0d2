/*
 * Stand-in for the wingman library's ad services at https://ads.example: the ad server
 * (GET /ads/<location>.php, the location's ad configuration) and the targeting server
 * (POST /targeting/dispatch.php, a user identifier and buckets for a dispatch). The library keeps
 * its URLs; the OkHttpClient of its options sends ads.example here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AdStandIn {

    public static final int PORT = 8090;
    /** The ad configurations, one <location>.json per location, served as they are. */
    static final Path ADS = Paths.get("stubs", "standin", "ads");
    /** Buckets per user identifier, grown by each dispatch. */
    private static final Map<String, Map<String, String>> users = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("AdStandIn on port " + server.getAddress().getPort());
    }

    /** Starts the stand-in on port (0: any free port); the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ads/", AdStandIn::ads);
        server.createContext("/targeting/dispatch.php", AdStandIn::dispatch);
        server.start();
        return server;
    }

    private static void ads(HttpExchange ex) throws IOException {
        String location = ex.getRequestURI().getPath().substring("/ads/".length()).replaceFirst("\\.php$", "");
        Path file = ADS.resolve(location + ".json");
        if (location.matches("[\\w-]+") && Files.isRegularFile(file)) {
            reply(ex, 200, Files.readString(file));
        } else {
            reply(ex, 404, "{\"error\":\"no ads for location " + location + "\"}");
        }
    }

    /**
     * Takes {"api_key", "user_identifier" (null for a new user), "actions":[{"name"}],
     * "locations":[{"latitude","longitude","time"}], "app_usage":{"package","version_code",
     * "version_name"}} and answers {"user_identifier":"...","buckets":{...}}: per action name a
     * count "action_<name>", "geo" the last location on a 0.1 degree grid, "app" and
     * "app_version" from the app usage.
     */
    private static void dispatch(HttpExchange ex) throws IOException {
        JsonObject out = new JsonObject();
        try {
            JsonObject in = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String key = in.has("api_key") && !in.get("api_key").isJsonNull() ? in.get("api_key").getAsString() : "";
            if (!"POST".equals(ex.getRequestMethod()) || key.isEmpty()) {
                reply(ex, 401, "{\"error\":\"a dispatch is a POST with an api_key\"}");
                return;
            }
            String id = in.has("user_identifier") && !in.get("user_identifier").isJsonNull()
                    ? in.get("user_identifier").getAsString() : UUID.randomUUID().toString();
            synchronized (users) {
                Map<String, String> buckets = users.computeIfAbsent(id, k -> new TreeMap<>());
                for (JsonElement a : array(in, "actions")) {
                    buckets.merge("action_" + a.getAsJsonObject().get("name").getAsString(), "1",
                            (old, one) -> Integer.toString(Integer.parseInt(old) + 1));
                }
                for (JsonElement l : array(in, "locations")) {
                    JsonObject o = l.getAsJsonObject();
                    buckets.put("geo", String.format(Locale.ROOT, "%.1f,%.1f",
                            o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()));
                }
                if (in.has("app_usage")) {
                    JsonObject au = in.getAsJsonObject("app_usage");
                    buckets.put("app", au.get("package").getAsString());
                    buckets.put("app_version", au.get("version_name").getAsString());
                }
                out.addProperty("user_identifier", id);
                out.add("buckets", new Gson().toJsonTree(buckets));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"error\":\"bad dispatch: " + e.getClass().getSimpleName() + "\"}");
            return;
        }
        reply(ex, 200, out.toString());
    }

    private static JsonArray array(JsonObject in, String name) {
        return in.has(name) ? in.getAsJsonArray(name) : new JsonArray();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        System.out.println("AdStandIn: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
