// Stand-in for the app's backend, for tests and the start command: an HTTPS server on 127.0.0.1
// that answers the endpoints of ApiService (com.zalvatro.v6.network) from a JSON catalogue file.
// The licence check (checklink.php) always refuses. The sections' catalogues (movies, series) are served
// by pagina, and trailers.php (plain http on port 80) answers each title's trailer. It also answers
// TMDB's episode details (api.themoviedb.org) for the series of the catalogue, without images.
// buscar.php finds the catalogues' titles.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final JsonArray sections;
    private final JsonArray messages;                                   // catalogue originals, never changed
    private final JsonObject version;                                   // the published version, or null
    private final JsonArray temporadas;                                 // per series: cve_serie, tmdb_id, data (episodes)
    private final Map<String, JsonArray> messagesByDevice = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final JsonObject media;                                     // downloadable videos (media/NAME): their seconds
    private final Map<String, JsonArray> reports = new HashMap<>();     // report_status.php, per device
    private final JsonObject live;                                      // the live TV catalogue (tv.php)
    private final JsonArray streams;                                    // channels whose stream is on the air
    private final JsonObject events;                                    // the events catalogue (eventos.php), same shape as tv.php
    // Movies of each section api, by path: {tipo, categorias:[{cve, nombre, contenido:[...]}]}.
    private final JsonObject catalogues;
    private static final int PAGE_SIZE = 15;
    private final List<String> requests = new ArrayList<>();        // path?query of each GET
    private HttpServer trailers;
    private HttpsServer server;
    private ExecutorService executor;

    private BackendStandIn(JsonObject catalogue) {
        sections = arrayOrEmpty(catalogue, "sections");
        messages = arrayOrEmpty(catalogue, "messages");
        JsonElement v = catalogue.get("version");
        version = v != null && v.isJsonObject() ? v.getAsJsonObject() : null;
        temporadas = arrayOrEmpty(catalogue, "temporadas");
        live = catalogue.has("live") ? catalogue.getAsJsonObject("live") : new JsonObject();
        streams = arrayOrEmpty(catalogue, "streams");
        media = catalogue.has("media") ? catalogue.getAsJsonObject("media") : new JsonObject();
        catalogues = catalogue.has("catalogues") ? catalogue.getAsJsonObject("catalogues") : new JsonObject();
        events = catalogue.has("events") ? catalogue.getAsJsonObject("events") : new JsonObject();
    }

    public static BackendStandIn start(File catalogue) throws Exception {
        JsonObject json;
        try (Reader r = Files.newBufferedReader(catalogue.toPath(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        BackendStandIn b = new BackendStandIn(json);

        String keystore = System.getProperty("backend.keystore");
        if (keystore == null) throw new IllegalStateException("system property backend.keystore is not set");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        int port = Integer.parseInt(System.getProperty("backend.port", "443"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        // SunJSSE named explicitly: another provider (Conscrypt) may be installed first later on.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        b.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        b.server.createContext("/", b::handle);
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.start();
        b.trailers = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                Integer.parseInt(System.getProperty("backend.http.port", "80"))), 0);
        b.trailers.createContext("/", b::handleTrailer);
        b.trailers.setExecutor(b.executor);
        b.trailers.start();
        return b;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (trailers != null) trailers.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Latest code registered for the device through insertCodeToDatabase.php, or null. */
    public synchronized String codeFor(String deviceId) {
        return codes.get(deviceId);
    }

    /** The reports that the device sent through report_status.php, oldest first. */
    public synchronized JsonArray reportsOf(String deviceId) {
        return reports.getOrDefault(deviceId, new JsonArray()).deepCopy();
    }

    /** How many GET requests asked for this path and query, e.g. "/peliculas.php?pagina=2". */
    public synchronized int requestCount(String pathAndQuery) {
        int n = 0;
        for (String r : requests) if (r.equals(pathAndQuery)) n++;
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET")) {
                String query = ex.getRequestURI().getRawQuery();
                synchronized (this) { requests.add(query == null ? path : path + "?" + query); }
            }
            if (method.equals("GET") && catalogues.has(path)) {
                String pagina = queryParam(ex.getRequestURI().getRawQuery(), "pagina");
                int page;
                try {
                    page = pagina == null ? 1 : Integer.parseInt(pagina);
                } catch (NumberFormatException e) {
                    page = 0;
                }
                if (page < 1) send(ex, 400, error("message", "pagina no válida"));
                else send(ex, 200, page(catalogues.getAsJsonObject(path), page));
            } else if (method.equals("GET") && path.equals("/get_sections.php")) {
                send(ex, 200, sections());
            } else if (method.equals("GET") && path.equals("/tv.php")) {
                send(ex, 200, live.deepCopy());
            } else if (method.equals("GET") && path.equals("/eventos.php")) {
                send(ex, 200, events.deepCopy());
            } else if (method.equals("GET") && path.startsWith("/live/")) {
                live(ex, path.substring("/live/".length()));
            } else if (method.equals("GET") && path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (method.equals("GET") && path.equals("/get_messages.php")) {
                String device = queryParam(ex.getRequestURI().getRawQuery(), "device_id");
                if (blank(device)) send(ex, 400, error("message", "Falta device_id"));
                else send(ex, 200, messages(device));
            } else if (method.equals("GET") && path.equals("/check_version.php")) {
                // The catalogue's "version" ({version, download_url}); without one there is nothing published.
                if (version == null) send(ex, 404, error("message", "Sin versión publicada"));
                else send(ex, 200, checkVersion());
            } else if (method.equals("GET") && path.equals("/superbud/temporada.php")) {
                String serie = queryParam(ex.getRequestURI().getRawQuery(), "cve_serie");
                if (blank(serie)) send(ex, 400, error("message", "Falta cve_serie"));
                else send(ex, 200, episodes(serie));
            } else if (method.equals("GET") && path.matches("/3/tv/[^/]+/season/[^/]+/episode/[^/]+")) {
                JsonObject episode = tmdbEpisode(path.split("/"));
                if (episode != null) send(ex, 200, episode);
                else {
                    JsonObject notFound = new JsonObject();
                    notFound.addProperty("status_code", 34);
                    notFound.addProperty("status_message", "The resource you requested could not be found.");
                    send(ex, 404, notFound);
                }
            } else if (method.equals("GET") && path.equals("/buscar.php")) {
                String query = queryParam(ex.getRequestURI().getRawQuery(), "query");
                if (blank(query)) send(ex, 400, error("message", "Falta query"));
                else send(ex, 200, search(query.trim()));
            } else if (method.equals("POST") && isPostPath(path)) {
                JsonObject body;
                try {
                    body = JsonParser.parseString(readBody(ex)).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) { // syntax error, empty or not an object
                    send(ex, 400, error("message", "JSON mal formado"));
                    return;
                }
                send(ex, 200, post(path, body));
            } else {
                send(ex, 404, error("message", "No encontrado"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static boolean isPostPath(String path) {
        switch (path) {
            case "/checklink.php": case "/insertCodeToDatabase.php":
            case "/update_message.php": case "/report_status.php":
                return true;
            default:
                return false;
        }
    }

    private synchronized JsonObject post(String path, JsonObject body) {
        switch (path) {
            case "/checklink.php": // the licence check: never accepts
                return error("mensaje", "Dispositivo no vinculado");
            case "/insertCodeToDatabase.php": {
                String device = str(body, "device_id"), code = str(body, "code");
                if (blank(device) || blank(code)) return error("message", "Faltan device_id o code");
                codes.put(device, code);
                JsonObject ok = status("success");
                ok.addProperty("message", "Código registrado");
                return ok;
            }
            case "/report_status.php": {
                String device = str(body, "device_id");
                if (blank(device) || blank(str(body, "status_text"))) return error("message", "Faltan device_id o status_text");
                reports.computeIfAbsent(device, d -> new JsonArray()).add(body);
                return status("success");
            }
            default: { // update_message.php
                String device = str(body, "device_id"), id = str(body, "message_id"), action = str(body, "action");
                if (blank(device) || id == null) return status("error");
                for (Iterator<JsonElement> it = messagesOf(device).iterator(); it.hasNext(); ) {
                    JsonObject m = it.next().getAsJsonObject();
                    if (!id.equals(str(m, "id"))) continue;
                    if ("read".equals(action)) m.addProperty("leido", true);
                    else if ("delete".equals(action)) it.remove();
                    else return status("error");
                    return status("success");
                }
                return status("error");
            }
        }
    }

    /**
     * The catalogues' titles that hold the query, accents and case aside, each once: status 200 with the results,
     * or 404 and no results. The app reads a result's id as a number, so titles whose cve is not one are left out.
     */
    private JsonObject search(String query) {
        JsonArray results = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Map.Entry<String, JsonElement> c : catalogues.entrySet()) {
            JsonObject catalogue = c.getValue().getAsJsonObject();
            String type = "series".equals(str(catalogue, "tipo")) ? "serie" : "movie";
            for (JsonElement cat : catalogue.getAsJsonArray("categorias")) {
                for (JsonElement e : cat.getAsJsonObject().getAsJsonArray("contenido")) {
                    JsonObject m = e.getAsJsonObject();
                    String cve = str(m, "cve"), title = str(m, "titulo_latino");
                    if (cve == null || !cve.matches("\\d+") || title == null || !plain(title).contains(plain(query))) continue;
                    if (!seen.add(type + cve)) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("id", Long.parseLong(cve));
                    r.addProperty("type", type);
                    r.addProperty("title", title);
                    String anio = str(m, "anio");
                    r.addProperty("release_year", anio != null && anio.matches("\\d+") ? Integer.valueOf(anio) : null);
                    for (String k : new String[]{"poster", "fondo", "clasificacion", "duracion", "sinopsis"}) r.addProperty(k, str(m, k));
                    JsonArray videos = m.has("videos") && m.get("videos").isJsonArray() ? m.getAsJsonArray("videos") : new JsonArray();
                    r.addProperty("url_video", videos.isEmpty() ? null : str(videos.get(0).getAsJsonObject(), "url"));
                    results.add(r);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", results.isEmpty() ? 404 : 200);
        o.addProperty("status_description", results.isEmpty() ? "No se encontraron resultados para \"" + query + "\"" : "OK");
        o.addProperty("query", query);
        o.addProperty("count", results.size());
        if (!results.isEmpty()) o.add("results", results);
        return o;
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** One page of a section's catalogue: each category keeps its total and gets its movies of that page. */
    private static JsonObject page(JsonObject catalogue, int page) {
        JsonObject o = new JsonObject();
        o.add("tipo", catalogue.get("tipo"));
        JsonArray categories = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("categorias")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            JsonArray all = category.getAsJsonArray("contenido"), slice = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) slice.add(all.get(i));
            category.addProperty("total", all.size());
            category.add("contenido", slice);
            categories.add(category);
        }
        o.add("categorias", categories);
        return o;
    }

    /** trailers.php?id=<tmdb_id>&type=movie: a redirect to the movie's trailer, or status "error" when it has none. */
    private void handleTrailer(HttpExchange ex) throws IOException {
        try {
            String id = queryParam(ex.getRequestURI().getRawQuery(), "id");
            String trailer = null;
            String path = ex.getRequestURI().getPath(), type = queryParam(ex.getRequestURI().getRawQuery(), "type");
            // Movies ask trailers.example/trailers.php (type=movie), series api.example/v1/trailers.php (type=tv).
            if (path.equals("/trailers.php") && "movie".equals(type) || path.equals("/v1/trailers.php") && "tv".equals(type)) {
                for (Map.Entry<String, JsonElement> c : catalogues.entrySet())
                    for (JsonElement cat : c.getValue().getAsJsonObject().getAsJsonArray("categorias"))
                        for (JsonElement m : cat.getAsJsonObject().getAsJsonArray("contenido"))
                            if (id != null && id.equals(str(m.getAsJsonObject(), "tmdb_id"))) trailer = str(m.getAsJsonObject(), "trailer");
            }
            if (blank(trailer)) {
                send(ex, 200, status("error"));
            } else {
                ex.getResponseHeaders().set("Location", trailer);
                ex.getResponseHeaders().set("Connection", "close");
                ex.sendResponseHeaders(302, -1);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject sections() {
        JsonObject o = new JsonObject();
        o.add("sections", sections.deepCopy());
        return o;
    }

    private JsonObject checkVersion() {
        JsonObject o = status("success");
        for (Map.Entry<String, JsonElement> e : version.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    private JsonObject series(String key, String value) {
        for (JsonElement e : temporadas) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    // temporada.php: the series' episodes as the catalogue lists them; status 0 and none for an unknown series.
    private JsonObject episodes(String cveSerie) {
        JsonObject s = series("cve_serie", cveSerie);
        JsonArray data = s == null ? new JsonArray() : arrayOrEmpty(s, "data").deepCopy();
        JsonObject o = new JsonObject();
        o.addProperty("status", s == null ? 0 : 1);
        o.addProperty("count", data.size());
        o.add("data", data);
        return o;
    }

    // TMDB's tv/<tmdb_id>/season/<n>/episode/<m>: the catalogue episode's name and synopsis, no still.
    private JsonObject tmdbEpisode(String[] path) {
        JsonObject s = series("tmdb_id", path[3]);
        if (s == null) return null;
        for (JsonElement e : arrayOrEmpty(s, "data")) {
            JsonObject ep = e.getAsJsonObject();
            if (!path[5].equals(str(ep, "temporada")) || !path[7].equals(str(ep, "capitulo"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", str(ep, "nombre"));
            o.addProperty("overview", str(ep, "sinopsis"));
            o.addProperty("season_number", Integer.parseInt(path[5]));
            o.addProperty("episode_number", Integer.parseInt(path[7]));
            // TMDB's own episode details carry more fields, such as id and air_date, and a still
            // path when the episode has an image; this stub returns only the name, the overview
            // and the two numbers, with still_path always null.
            o.add("still_path", com.google.gson.JsonNull.INSTANCE);
            return o;
        }
        return null;
    }

    private synchronized JsonObject messages(String device) {
        JsonObject o = new JsonObject();
        o.add("mensajes", messagesOf(device).deepCopy());
        return o;
    }

    // Each device gets its own copy of the catalogue messages on first use.
    private JsonArray messagesOf(String device) {
        return messagesByDevice.computeIfAbsent(device, d -> messages.deepCopy());
    }

    // A channel's playlist (NAME.m3u8) or one of its segments (NAME/N.ts); channels off the air answer 404.
    private void live(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String channel = slash < 0 ? rest.replaceFirst("\\.m3u8$", "") : rest.substring(0, slash);
        if (!streams.contains(new JsonPrimitive(channel))) {
            send(ex, 404, error("message", "Canal sin señal"));
        } else if (slash < 0) {
            sendBytes(ex, "application/vnd.apple.mpegurl", HlsStream.playlist(channel, System.currentTimeMillis()));
        } else {
            sendBytes(ex, "video/mp2t", HlsStream.segment(Long.parseLong(rest.substring(slash + 1).replaceFirst("\\.ts$", ""))));
        }
    }

    // A video to download (media/NAME): an MPEG transport stream of silent audio, as long as the catalogue says,
    // whole or from the byte range asked for ("bytes=FROM-" or "bytes=FROM-TO").
    private void media(HttpExchange ex, String name) throws IOException {
        if (!media.has(name)) {
            send(ex, 404, error("message", "No encontrado"));
            return;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (long n = 0; n < media.get(name).getAsLong() / HlsStream.SEGMENT_SECONDS; n++) file.writeBytes(HlsStream.segment(n));
        byte[] bytes = file.toByteArray();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            sendBytes(ex, "video/mp2t", bytes);
            return;
        }
        String[] fromTo = range.substring("bytes=".length()).split("-", 2);
        int from = Integer.parseInt(fromTo[0]);
        int to = fromTo[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(fromTo[1]), bytes.length - 1);
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(206, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // One request per connection: the JDK's HTTPS server can leave a request that arrives on a
        // kept-alive connection unread.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject error(String key, String text) {
        JsonObject o = status("error");
        o.addProperty(key, text);
        return o;
    }

    private static JsonArray arrayOrEmpty(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
