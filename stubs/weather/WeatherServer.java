// Stand-in for the weather data service WeatherManager calls (current conditions, forecast, air
// quality and place search), which can't be had: it answers from a JSON data file.
package weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves what WeatherManager reads. The data file is an array of places, each {@code {"name",
 * "address", "lat", "lon", "timezone", "current": {...}, "hourly": [...], "daily": [...], "aqi"}}.
 * {@code /current}, {@code /forecast} and {@code /air} take the place by {@code lat} and
 * {@code lon} (unknown: 404); {@code /search?q=} lists the places whose name or address contains
 * the query. Times are given from the moment of the request: the current conditions are observed
 * now, an hour's {@code "in"} is hours from now and a day's {@code "in"} days from now. Run by
 * hand: {@code main(dataFile, port)}.
 */
public class WeatherServer {

    private final Path dataFile;
    private JsonArray places;
    private HttpServer server;

    public WeatherServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** Reads the data file and starts serving on 127.0.0.1; port 0 takes any free port. Returns the port. */
    public int start(int port) throws IOException {
        places = JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/current", exchange -> answer(exchange, this::current));
        server.createContext("/forecast", exchange -> answer(exchange, this::forecast));
        server.createContext("/air", exchange -> answer(exchange, this::air));
        server.createContext("/search", this::search);
        server.start();
        return server.getAddress().getPort();
    }

    /** The address to give the app's {@code openlauncher.weather} setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private interface Part {
        JsonObject of(JsonObject place, long now);
    }

    /** The place at the query's lat and lon, answered by the part, or 404. */
    private void answer(HttpExchange exchange, Part part) throws IOException {
        Map<String, String> query = query(exchange);
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (near(place, "lat", query.get("lat")) && near(place, "lon", query.get("lon"))) {
                send(exchange, 200, part.of(place, System.currentTimeMillis() / 1000).toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"no place at " + query.get("lat") + "," + query.get("lon") + "\"}");
    }

    private JsonObject current(JsonObject place, long now) {
        JsonObject current = place.getAsJsonObject("current").deepCopy();
        current.add("name", place.get("name"));
        current.addProperty("dt", now);
        return current;
    }

    private JsonObject forecast(JsonObject place, long now) {
        JsonObject forecast = new JsonObject();
        forecast.add("timezone", place.get("timezone"));
        forecast.add("hourly", timed(place.getAsJsonArray("hourly"), now - now % 3600, 3600));
        forecast.add("daily", timed(place.getAsJsonArray("daily"), now - now % 86400 + 43200, 86400));
        return forecast;
    }

    private JsonObject air(JsonObject place, long now) {
        JsonObject main = new JsonObject();
        main.add("aqi", place.get("aqi"));
        JsonObject air = new JsonObject();
        air.add("main", main);
        return air;
    }

    /** Each entry with its {@code "in"} turned into {@code "dt"}: start plus that many steps. */
    private static JsonArray timed(JsonArray entries, long start, long step) {
        JsonArray out = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            entry.addProperty("dt", start + entry.remove("in").getAsLong() * step);
            out.add(entry);
        }
        return out;
    }

    private void search(HttpExchange exchange) throws IOException {
        String q = query(exchange).getOrDefault("q", "").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String name = place.get("name").getAsString().toLowerCase(Locale.ROOT);
            String address = place.get("address").getAsString().toLowerCase(Locale.ROOT);
            if (q.isEmpty() || !(name.contains(q) || address.contains(q))) continue;
            JsonObject location = new JsonObject();
            for (String field : new String[]{"name", "address", "lat", "lon"}) location.add(field, place.get(field));
            found.add(location);
        }
        send(exchange, 200, found.toString());
    }

    private static boolean near(JsonObject place, String field, String value) {
        try {
            return Math.abs(place.get(field).getAsDouble() - Double.parseDouble(value)) < 0.001;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: the data file (default stubs/weather/weather.json) and the port (default 8124). */
    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(Paths.get(args.length > 0 ? args[0] : "stubs/weather/weather.json"));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8124);
        System.out.println("Weather service at " + server.getUrl());
    }
}
