// Stand-in for the theme store's catalogue server (sdk.example's launcher_themes.php and
// detail_launcher_themes.php), which can't be had: it answers both from a JSON data file.
package catalogue;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the catalogue the app reads. The data file is an array of categories, each
 * {@code {"name", "themes": [...]}}, each theme {@code {"id", "name", "thumb", "packageName",
 * "desc", "icon", "banner", "list_thumb"}}. Picture paths starting with "/" are given this
 * server's own address. Run by hand: {@code main(dataFile, port)}.
 */
public class ThemeCatalogueServer {

    private static final String[] ITEM_FIELDS = {"id", "name", "thumb"};
    private static final String[] DETAIL_FIELDS = {"name", "packageName", "desc", "icon", "banner", "list_thumb"};

    private final Path dataFile;
    private JsonArray categories;
    private HttpServer server;

    public ThemeCatalogueServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** Reads the data file and starts serving on 127.0.0.1; port 0 takes any free port. Returns the port. */
    public int start(int port) throws IOException {
        categories = JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/android/apps/launcher_themes.php", this::list);
        server.createContext("/android/apps/detail_launcher_themes.php", this::detail);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app's {@code openlauncher.catalogue} setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Every category as {@code {"category": {"name", "list_themes": [{id, name, thumb}]}}}. */
    private void list(HttpExchange exchange) throws IOException {
        JsonArray body = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement theme : category.getAsJsonArray("themes")) {
                items.add(copy(theme.getAsJsonObject(), ITEM_FIELDS, exchange));
            }
            JsonObject listed = new JsonObject();
            listed.add("name", category.get("name"));
            listed.add("list_themes", items);
            JsonObject wrapper = new JsonObject();
            wrapper.add("category", listed);
            body.add(wrapper);
        }
        send(exchange, 200, body.toString());
    }

    /** The theme whose id is the query's {@code id}, or 404. */
    private void detail(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String id = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) id = pair.substring(3);
        }
        for (JsonElement category : categories) {
            for (JsonElement theme : category.getAsJsonObject().getAsJsonArray("themes")) {
                if (theme.getAsJsonObject().get("id").getAsString().equals(id)) {
                    send(exchange, 200, copy(theme.getAsJsonObject(), DETAIL_FIELDS, exchange).toString());
                    return;
                }
            }
        }
        send(exchange, 404, "{\"error\":\"no theme " + id + "\"}");
    }

    /** The named fields of a theme, its picture paths made absolute against the request's host. */
    private static JsonObject copy(JsonObject theme, String[] fields, HttpExchange exchange) {
        String origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject out = new JsonObject();
        for (String field : fields) {
            JsonElement value = theme.get(field);
            if (value == null) continue;
            if (value.isJsonArray()) {
                JsonArray urls = new JsonArray();
                for (JsonElement url : value.getAsJsonArray()) urls.add(absolute(url.getAsString(), origin));
                out.add(field, urls);
            } else if (field.equals("thumb") || field.equals("icon") || field.equals("banner")) {
                out.addProperty(field, absolute(value.getAsString(), origin));
            } else {
                out.add(field, value);
            }
        }
        return out;
    }

    private static String absolute(String url, String origin) {
        return url.startsWith("/") ? origin + url : url;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: the data file (default stubs/catalogue/themes.json) and the port (default 8123). */
    public static void main(String[] args) throws IOException {
        ThemeCatalogueServer server = new ThemeCatalogueServer(
                Paths.get(args.length > 0 ? args[0] : "stubs/catalogue/themes.json"));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8123);
        System.out.println("Theme catalogue at " + server.getUrl());
    }
}
