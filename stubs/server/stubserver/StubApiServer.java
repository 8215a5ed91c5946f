/*
 * StubApiServer: a small stand-in for the product's API server, written for local runs and tests.
 * It is not the real backend. It serves HTTPS on 127.0.0.1 (random port) only, reads its titles,
 * channels, plans and settings from the data file (stubs/catalog.json), keeps accounts, sessions,
 * watch history, my list, screen leases and Pix payments in memory while running, and computes
 * paging, sorting, filters and search from the data file. Images and streams are placeholders.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request goes through handle(). Image and stream paths are answered at once, with generated
 * single-colour PNGs or a fixed short byte array. Every other request has its body parsed as JSON
 * and is passed to route() while holding this instance's lock, and the HashMap fields are only
 * touched inside that lock. route() picks a handler by the path segment after "api", the method
 * and the path length, and anything unmatched ends in 404. Handlers fail by throwing ApiError,
 * which becomes its status plus a JSON body; any other exception becomes a 500. The signed-in user
 * is found by looking up the session cookie's token.
 */
public final class StubApiServer {
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String COOKIE = "aircine_session";
    private static final Set<String> SERIES_TYPES = Set.of("serie", "anime", "dorama");
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The parsed data file; tests may change values in data.getJSONObject("settings"). */
    public final JSONObject data;
    /** Accounts by lower-case e-mail. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Pix payments by id; tests may set "status" to "COMPLETED". */
    public final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** E-mail -> (screen id -> last pulse millis). */
    public final Map<String, Map<String, Long>> screens = new ConcurrentHashMap<>();
    /** Telemetry event name -> count. */
    public final Map<String, Integer> telemetry = new ConcurrentHashMap<>();
    /** Presence id -> count. */
    public final Map<String, Integer> presence = new ConcurrentHashMap<>();

    private final Map<String, String> sessions = new HashMap<>(); // token -> e-mail
    private final Map<String, LinkedHashMap<String, JSONObject>> history = new HashMap<>(); // e-mail -> title id -> progress, oldest update first
    private final Map<String, WatchSession> watchSessions = new HashMap<>(); // session id -> session
    private final Map<String, LinkedHashSet<String>> myList = new HashMap<>(); // e-mail -> saved title ids, oldest first
    private final Set<String> grantedPayments = new HashSet<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final ExecutorService executor;
    private final HttpsServer server;
    private final String baseUrl;

    private static final class WatchSession {
        final String email, titleId;
        final int season, episode;
        int revision;

        WatchSession(String email, String titleId, int season, int episode) {
            this.email = email;
            this.titleId = titleId;
            this.season = season;
            this.episode = episode;
        }
    }

    /** An error answer: status plus {"error": message} and optional extra fields. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JSONObject body = new JSONObject();

        ApiError(int status, String message) throws Exception {
            super(message);
            this.status = status;
            body.put("error", message);
        }

        ApiError with(String key, Object value) throws Exception {
            body.put(key, value);
            return this;
        }
    }

    public static StubApiServer start() throws Exception {
        String keystore = System.getProperty("stub.keystore");
        if (keystore == null || keystore.isEmpty()) throw new IllegalStateException("System property stub.keystore is not set");
        JSONObject data = new JSONObject(Files.readString(Path.of(System.getProperty("stub.data", "stubs/catalog.json")), StandardCharsets.UTF_8));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        // Default providers on purpose: under Robolectric, Conscrypt is installed first and the JDK's own TLS engine
        // then fails to initialise, so the server uses whichever TLS provider the running JVM prefers.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        return new StubApiServer(data, ssl);
    }

    private StubApiServer(JSONObject data, SSLContext ssl) throws Exception {
        this.data = data;
        JSONArray seeded = data.getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject account = seeded.getJSONObject(i);
            accounts.put(account.getString("email").toLowerCase(Locale.ROOT), account);
        }
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-api-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubApiServer stub = start();
        System.out.println(stub.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            if (method.equals("GET") && parts.length == 2 && parts[0].equals("img")) {
                sendImage(ex, parts[1]);
            } else if (method.equals("GET") && parts.length > 1 && parts[0].equals("stream")) {
                send(ex, 200, "video/mp4", new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } else {
                byte[] raw = ex.getRequestBody().readAllBytes();
                JSONObject answer;
                try {
                    String text = new String(raw, StandardCharsets.UTF_8).trim();
                    JSONObject body;
                    try {
                        body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    } catch (Exception badJson) {
                        throw new ApiError(400, "Corpo da requisição inválido.");
                    }
                    synchronized (this) {
                        answer = route(ex, method, parts, query(ex.getRequestURI().getRawQuery()), body);
                    }
                } catch (ApiError error) {
                    sendJson(ex, error.status, error.body);
                    return;
                }
                sendJson(ex, 200, answer);
            }
        } catch (Exception error) {
            try {
                sendJson(ex, 500, new JSONObject().put("error", "Erro interno do servidor de teste."));
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws Exception {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void sendImage(HttpExchange ex, String file) throws Exception {
        if (!file.endsWith(".png") || file.length() == 4) {
            sendJson(ex, 404, new JSONObject().put("error", "Não encontrado."));
            return;
        }
        String name = file.substring(0, file.length() - 4);
        byte[] png = images.computeIfAbsent(name, key -> {
            BufferedImage image = new BufferedImage(key.endsWith("-wide") ? 320 : 120, 180, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.7f);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (Exception error) {
                throw new IllegalStateException(error);
            }
            return out.toByteArray();
        });
        send(ex, 200, "image/png", png);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private JSONObject route(HttpExchange ex, String method, String[] p, Map<String, String> q, JSONObject body) throws Exception {
        boolean get = method.equals("GET"), post = method.equals("POST");
        int n = p.length;
        String section = n > 1 && p[0].equals("api") ? p[1] : "";
        String second = n > 2 ? p[2] : "";
        switch (section) {
            case "auth":
                if (post && n == 3 && second.equals("login")) return login(ex, body);
                if (post && n == 3 && second.equals("register")) return register(ex, body);
                if (get && n == 3 && second.equals("me")) {
                    String email = signedIn(ex);
                    return new JSONObject().put("user", email == null ? JSONObject.NULL : user(accounts.get(email))).put("accessEnabled", true);
                }
                if (post && n == 3 && second.equals("logout")) {
                    sessions.remove(token(ex));
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                    return new JSONObject();
                }
                break;
            case "presence":
                if (post && n == 2) {
                    String id = body.optString("id");
                    if (!id.isEmpty()) presence.merge(id, 1, Integer::sum);
                    return new JSONObject();
                }
                break;
            case "themes":
                if (get && n == 2) {
                    JSONObject settings = settings();
                    return new JSONObject()
                            .put("christmas", new JSONObject().put("android", settings.optBoolean("christmas")))
                            .put("features", new JSONObject().put("liveTv", settings.optBoolean("liveTv")));
                }
                break;
            case "home":
                if (get && n == 2) return home();
                break;
            case "catalog":
                if (get && n == 2) return catalog(q);
                break;
            case "titles":
                if (get && n == 3) return titleDetail(second);
                if (get && n == 5 && p[3].equals("seasons")) return season(second, p[4]);
                break;
            case "watch-history":
                if (get && n == 2) return historyList(requireUser(ex, "Entre para continuar."));
                if (get && n == 3) {
                    JSONObject progress = historyOf(requireUser(ex, "Entre para continuar.")).get(second);
                    return new JSONObject().put("progress", progress == null ? JSONObject.NULL : new JSONObject(progress.toString()));
                }
                if (post && n == 3) return historyPost(requireUser(ex, "Entre para continuar."), second, body);
                break;
            case "my-list":
                if (get && n == 2) return myListItems(requireUser(ex, "Entre para continuar."));
                if (get && n == 3) return new JSONObject().put("saved", savedOf(requireUser(ex, "Entre para continuar.")).contains(second));
                if (post && n == 3) {
                    LinkedHashSet<String> saved = savedOf(requireUser(ex, "Entre para continuar."));
                    requireTitle(second);
                    boolean wanted = body.optBoolean("saved");
                    if (wanted) saved.add(second);
                    else saved.remove(second);
                    return new JSONObject().put("saved", wanted);
                }
                break;
            case "playback":
                if (get && n == 3) return playback(requireUser(ex, "Entre para continuar."), second, q);
                break;
            case "playback-screen":
                if (post && n == 2) return screen(requireUser(ex, "Entre para continuar."), body);
                break;
            case "telemetry":
                if (post && n == 2) {
                    telemetry.merge(body.optString("event"), 1, Integer::sum);
                    return new JSONObject().put("ok", true);
                }
                break;
            case "tv":
                if (get && n == 2) return channels();
                if (get && n == 4 && second.equals("play")) return playChannel(requireUser(ex, "Entre para assistir."), p[3]);
                break;
            case "plans":
                if (get && n == 2) return new JSONObject().put("plans", data.getJSONArray("plans"));
                break;
            case "payments":
                if (post && n == 3 && second.equals("pix")) return createPix(requireUser(ex, "Entre para continuar."), body);
                if (get && n == 3) return readPayment(requireUser(ex, "Entre para continuar."), second);
                break;
            default:
                break;
        }
        throw new ApiError(404, "Não encontrado.");
    }

    // ---- sessions and accounts ----

    private static String token(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return "";
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String trimmed = cookie.trim();
                if (trimmed.startsWith(COOKIE + "=")) return trimmed.substring(COOKIE.length() + 1);
            }
        }
        return "";
    }

    private String signedIn(HttpExchange ex) {
        String email = sessions.get(token(ex));
        return email != null && accounts.containsKey(email) ? email : null;
    }

    private String requireUser(HttpExchange ex, String message) throws Exception {
        String email = signedIn(ex);
        if (email == null) throw new ApiError(401, message);
        return email;
    }

    private JSONObject signIn(HttpExchange ex, String email) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, email);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
        return new JSONObject().put("user", user(accounts.get(email))).put("accessEnabled", true);
    }

    private JSONObject login(HttpExchange ex, JSONObject body) throws Exception {
        String email = body.optString("email").trim().toLowerCase(Locale.ROOT);
        JSONObject account = accounts.get(email);
        if (account == null || !account.optString("password").equals(body.optString("password"))) {
            // 400, not 401: the JDK's HttpURLConnection (the app's client under Robolectric) drops the
            // body of a 401 to a fixed-length POST, and with it this message.
            throw new ApiError(400, "E-mail ou senha incorretos.");
        }
        return signIn(ex, email);
    }

    private JSONObject register(HttpExchange ex, JSONObject body) throws Exception {
        String email = body.optString("email").trim().toLowerCase(Locale.ROOT);
        String password = body.optString("password");
        String first = body.optString("firstName").trim(), last = body.optString("lastName").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Informe um e-mail válido.");
        if (accounts.containsKey(email)) throw new ApiError(409, "Este e-mail já está cadastrado.");
        if (password.length() < 8) throw new ApiError(400, "A senha precisa ter pelo menos 8 caracteres.");
        if (first.isEmpty() || last.isEmpty()) throw new ApiError(400, "Informe nome e sobrenome.");
        if (!body.optBoolean("privacyAccepted")) throw new ApiError(400, "Aceite a política de privacidade para continuar.");
        accounts.put(email, new JSONObject().put("id", UUID.randomUUID().toString()).put("email", email)
                .put("password", password).put("firstName", first).put("lastName", last));
        return signIn(ex, email);
    }

    private static JSONObject activePlan(JSONObject account) throws Exception {
        JSONObject plan = account.optJSONObject("plan");
        if (plan == null || plan.optLong("expiresAt") <= System.currentTimeMillis()) return null;
        return new JSONObject().put("id", plan.optString("id", "basic")).put("name", plan.optString("name", "Básico"))
                .put("active", true).put("enforced", true).put("expiresAt", plan.optLong("expiresAt"));
    }

    private static JSONObject user(JSONObject account) throws Exception {
        String first = account.optString("firstName"), last = account.optString("lastName");
        JSONObject plan = activePlan(account);
        return new JSONObject().put("id", account.optString("id")).put("email", account.optString("email"))
                .put("firstName", first).put("lastName", last).put("name", (first + " " + last).trim())
                .put("plan", plan == null ? JSONObject.NULL : plan);
    }

    // ---- catalog ----

    private JSONObject settings() throws Exception {
        return data.getJSONObject("settings");
    }

    private List<JSONObject> titles(Predicate<JSONObject> filter) throws Exception {
        JSONArray all = data.getJSONArray("titles");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) if (filter.test(all.getJSONObject(i))) out.add(all.getJSONObject(i));
        return out;
    }

    private JSONObject title(String id) throws Exception {
        List<JSONObject> found = titles(t -> t.optString("id").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject requireTitle(String id) throws Exception {
        JSONObject title = title(id);
        if (title == null) throw new ApiError(404, "Título não encontrado.");
        return title;
    }

    private static final Comparator<JSONObject> BY_ATTENTION = Comparator.comparingLong(t -> -t.optLong("attention"));
    private static final Comparator<JSONObject> BY_RELEASE = Comparator.comparing((JSONObject t) -> t.optString("releaseDate")).reversed();

    private JSONObject item(JSONObject t) throws Exception {
        String id = t.getString("id");
        JSONArray genres = t.optJSONArray("genres");
        StringBuilder genre = new StringBuilder();
        for (int i = 0; genres != null && i < genres.length(); i++) genre.append(i > 0 ? " · " : "").append(genres.getString(i));
        return new JSONObject().put("id", id).put("title", t.optString("title")).put("type", t.optString("type"))
                .put("kids", t.optBoolean("kids")).put("year", t.optInt("year")).put("genre", genre.toString())
                .put("genres", genres == null ? new JSONArray() : genres).put("rating", t.optDouble("rating"))
                .put("releaseDate", t.optString("releaseDate")).put("synopsis", t.optString("synopsis"))
                .put("poster", baseUrl + "/img/" + id + ".png").put("backdrop", baseUrl + "/img/" + id + "-wide.png");
    }

    private JSONArray items(List<JSONObject> titles, int max) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < titles.size() && i < max; i++) out.put(item(titles.get(i)));
        return out;
    }

    private JSONArray top(Predicate<JSONObject> filter, Comparator<JSONObject> order) throws Exception {
        List<JSONObject> list = titles(filter);
        list.sort(order);
        return items(list, 12);
    }

    private JSONObject home() throws Exception {
        JSONObject home = data.getJSONObject("home");
        boolean christmas = settings().optBoolean("christmas");
        JSONArray featured = new JSONArray();
        JSONArray ids = home.getJSONArray("featured");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject title = title(ids.getString(i));
            if (title != null) featured.put(item(title));
        }
        JSONObject rows = new JSONObject().put("launchesEnabled", true).put("launchesTitle", home.optString("launchesTitle"))
                .put("christmasEnabled", christmas)
                .put("launches", top(t -> true, BY_RELEASE))
                .put("films", top(t -> t.optString("type").equals("filme"), BY_ATTENTION))
                .put("series", top(t -> t.optString("type").equals("serie"), BY_ATTENTION))
                .put("dorama", top(t -> t.optString("type").equals("dorama"), BY_ATTENTION))
                .put("anime", top(t -> t.optString("type").equals("anime"), BY_ATTENTION));
        if (christmas) {
            List<JSONObject> list = titles(t -> t.optBoolean("christmas"));
            list.sort(BY_ATTENTION);
            rows.put("christmas", items(list, list.size()));
        }
        JSONArray shelves = new JSONArray();
        JSONArray configured = home.getJSONArray("shelves");
        for (int i = 0; i < configured.length(); i++) {
            JSONObject shelf = configured.getJSONObject(i);
            String genre = URLEncoder.encode(shelf.optString("genre"), StandardCharsets.UTF_8).replace("+", "%20");
            shelves.put(new JSONObject().put("title", shelf.optString("title"))
                    .put("path", "/api/catalog?page=1&limit=18&sort=attention&genre=" + genre));
        }
        return new JSONObject().put("featured", featured).put("rows", rows).put("shelves", shelves);
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean flag(Map<String, String> q, String key) {
        String value = q.getOrDefault(key, "");
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static int intParam(Map<String, String> q, String key, int fallback) throws Exception {
        String value = q.getOrDefault(key, "").trim();
        if (value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException error) {
            throw new ApiError(400, "Parâmetro inválido: " + key + ".");
        }
    }

    private static boolean hasGenre(JSONObject t, String genre) {
        JSONArray genres = t.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) if (genres.optString(i).equalsIgnoreCase(genre)) return true;
        return false;
    }

    private JSONObject catalog(Map<String, String> q) throws Exception {
        int page = Math.max(1, intParam(q, "page", 1));
        int limit = Math.min(60, Math.max(1, intParam(q, "limit", 20)));
        String genre = q.getOrDefault("genre", "").trim();
        String type = q.getOrDefault("type", "").trim();
        boolean regularSeries = flag(q, "regularSeries"), anime = flag(q, "anime"), dorama = flag(q, "dorama"), kids = flag(q, "kids");
        boolean titleOnly = flag(q, "titleOnly");
        double minRating;
        try {
            minRating = q.getOrDefault("minRating", "").isBlank() ? Double.NEGATIVE_INFINITY : Double.parseDouble(q.get("minRating").trim());
        } catch (NumberFormatException error) {
            throw new ApiError(400, "Parâmetro inválido: minRating.");
        }
        int year = intParam(q, "year", 0);
        String search = fold(q.getOrDefault("q", "").trim());
        List<JSONObject> list = titles(t -> {
            String kind = t.optString("type");
            if (!genre.isEmpty() && !hasGenre(t, genre)) return false;
            if (type.equals("serie") && !(regularSeries ? kind.equals("serie") : SERIES_TYPES.contains(kind))) return false;
            if (!type.isEmpty() && !type.equals("serie") && !kind.equals(type)) return false;
            if (anime && !kind.equals("anime")) return false;
            if (dorama && !kind.equals("dorama")) return false;
            if (kids && !t.optBoolean("kids")) return false;
            if (t.optDouble("rating", 0) < minRating) return false;
            if (year != 0 && t.optInt("year") != year) return false;
            return search.isEmpty() || fold(t.optString("title")).contains(search)
                    || (!titleOnly && fold(t.optString("synopsis")).contains(search));
        });
        list.sort("release".equals(q.get("sort")) ? BY_RELEASE : BY_ATTENTION);
        int from = (int) Math.min((long) (page - 1) * limit, list.size());
        JSONArray pageItems = items(list.subList(from, list.size()), limit);
        return new JSONObject().put("items", pageItems).put("page", page)
                .put("pages", Math.max(1, (list.size() + limit - 1) / limit)).put("total", list.size());
    }

    private JSONObject titleDetail(String id) throws Exception {
        JSONObject title = requireTitle(id);
        JSONObject out = item(title);
        if (SERIES_TYPES.contains(title.optString("type"))) {
            JSONArray seasons = new JSONArray();
            JSONArray source = title.optJSONArray("seasons");
            for (int i = 0; source != null && i < source.length(); i++) {
                JSONObject season = source.getJSONObject(i);
                JSONArray episodes = season.optJSONArray("episodes");
                seasons.put(new JSONObject().put("number", season.optInt("number")).put("name", "Temporada " + season.optInt("number"))
                        .put("episodeCount", episodes == null ? 0 : episodes.length()));
            }
            out.put("seasons", seasons);
        } else {
            out.put("duration", title.optInt("duration"));
        }
        return out;
    }

    private static JSONObject findByNumber(JSONArray list, int number) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) if (list.getJSONObject(i).optInt("number") == number) return list.getJSONObject(i);
        return null;
    }

    private static JSONObject first(JSONArray list) throws Exception {
        return list == null || list.length() == 0 ? null : list.getJSONObject(0);
    }

    private JSONObject season(String id, String number) throws Exception {
        JSONObject title = requireTitle(id);
        JSONObject season;
        try {
            season = findByNumber(title.optJSONArray("seasons"), Integer.parseInt(number));
        } catch (NumberFormatException error) {
            season = null;
        }
        if (season == null) throw new ApiError(404, "Temporada não encontrada.");
        int n = season.optInt("number");
        JSONArray episodes = new JSONArray();
        JSONArray source = season.optJSONArray("episodes");
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject episode = source.getJSONObject(i);
            int k = episode.optInt("number");
            episodes.put(new JSONObject().put("number", k).put("title", episode.optString("title")).put("duration", episode.optInt("duration"))
                    .put("still", baseUrl + "/img/" + id + "-s" + n + "e" + k + ".png"));
        }
        return new JSONObject().put("season", n).put("episodes", episodes);
    }

    // ---- watch history and my list ----

    private LinkedHashMap<String, JSONObject> historyOf(String email) {
        return history.computeIfAbsent(email, key -> new LinkedHashMap<>());
    }

    private JSONObject historyList(String email) throws Exception {
        List<Map.Entry<String, JSONObject>> entries = new ArrayList<>(historyOf(email).entrySet());
        JSONArray items = new JSONArray();
        for (int i = entries.size() - 1; i >= 0; i--) {
            JSONObject title = title(entries.get(i).getKey());
            if (title == null) continue;
            JSONObject progress = entries.get(i).getValue();
            items.put(item(title).put("position", progress.optInt("position")).put("duration", progress.optInt("duration"))
                    .put("season", progress.optInt("season")).put("episode", progress.optInt("episode")));
        }
        return new JSONObject().put("items", items);
    }

    private void storeProgress(String email, String id, int position, int duration, int season, int episode) throws Exception {
        LinkedHashMap<String, JSONObject> entries = historyOf(email);
        entries.remove(id); // re-inserted last, so the list stays ordered by update time
        entries.put(id, new JSONObject().put("position", position).put("duration", duration).put("season", season).put("episode", episode));
    }

    private JSONObject historyPost(String email, String id, JSONObject body) throws Exception {
        String action = body.optString("action");
        switch (action) {
            case "begin": {
                requireTitle(id);
                WatchSession session = new WatchSession(email, id, body.optInt("season"), body.optInt("episode"));
                storeProgress(email, id, body.optInt("position"), body.optInt("duration"), session.season, session.episode);
                String sid = UUID.randomUUID().toString().replace("-", "");
                watchSessions.put(sid, session);
                return new JSONObject().put("session", sid);
            }
            case "update":
            case "finish": {
                WatchSession session = watchSessions.get(body.optString("session"));
                int revision = body.optInt("revision");
                if (session != null && session.email.equals(email) && session.titleId.equals(id) && revision > session.revision) {
                    session.revision = revision;
                    int position = body.optInt("position"), duration = body.optInt("duration");
                    if (action.equals("finish") && duration > 0 && duration - position <= 30) historyOf(email).remove(id);
                    else storeProgress(email, id, position, duration, session.season, session.episode);
                }
                return new JSONObject().put("ok", true);
            }
            case "remove":
                historyOf(email).remove(id);
                return new JSONObject().put("ok", true);
            default:
                throw new ApiError(400, "Ação inválida.");
        }
    }

    private LinkedHashSet<String> savedOf(String email) {
        return myList.computeIfAbsent(email, key -> new LinkedHashSet<>());
    }

    private JSONObject myListItems(String email) throws Exception {
        List<String> ids = new ArrayList<>(savedOf(email));
        JSONArray items = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject title = title(ids.get(i));
            if (title != null) items.put(item(title));
        }
        return new JSONObject().put("items", items);
    }

    // ---- playback and screens ----

    private JSONObject playback(String email, String id, Map<String, String> q) throws Exception {
        if (activePlan(accounts.get(email)) == null) throw new ApiError(403, "Assine um plano para assistir.").with("code", "PLAN_REQUIRED");
        JSONObject title = requireTitle(id);
        String path;
        int duration;
        if (SERIES_TYPES.contains(title.optString("type"))) {
            // Season or episode 0 (or missing) leaves the choice to the server: the first one there is.
            int s = intParam(q, "season", 0), e = intParam(q, "episode", 0);
            JSONObject season = s == 0 ? first(title.optJSONArray("seasons")) : findByNumber(title.optJSONArray("seasons"), s);
            JSONArray episodes = season == null ? null : season.optJSONArray("episodes");
            JSONObject episode = e == 0 ? first(episodes) : findByNumber(episodes, e);
            if (episode == null) throw new ApiError(404, "Episódio não encontrado.");
            s = season.optInt("number");
            e = episode.optInt("number");
            path = "/stream/" + id + "/s" + s + "e" + e + ".mp4";
            duration = episode.optInt("duration");
        } else {
            path = "/stream/" + id + "/film.mp4";
            duration = title.optInt("duration");
        }
        return new JSONObject().put("url", baseUrl + path).put("screenLeaseMs", settings().optLong("screenLeaseMs")).put("duration", duration);
    }

    private JSONObject screen(String email, JSONObject body) throws Exception {
        String screen = body.optString("screen");
        if (screen.isEmpty()) throw new ApiError(400, "Tela não informada.");
        long now = System.currentTimeMillis();
        Map<String, Long> held = new HashMap<>(screens.getOrDefault(email, Map.of()));
        switch (body.optString("action")) {
            case "pulse": {
                long lease = settings().optLong("screenLeaseMs");
                int limit = settings().optInt("screenLimit");
                held.values().removeIf(last -> now - last > lease);
                if (!held.containsKey(screen) && held.size() >= limit) {
                    screens.put(email, held);
                    throw new ApiError(409, "Você atingiu o limite de telas ao mesmo tempo.").with("code", "SCREEN_LIMIT").with("limit", limit);
                }
                held.put(screen, now);
                break;
            }
            case "release":
                held.remove(screen);
                break;
            default:
                throw new ApiError(400, "Ação inválida.");
        }
        screens.put(email, held);
        return new JSONObject().put("ok", true);
    }

    // ---- live TV ----

    private JSONObject channels() throws Exception {
        JSONArray source = data.getJSONArray("channels");
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject channel = source.getJSONObject(i);
            String id = channel.optString("id");
            out.put(new JSONObject().put("id", id).put("name", channel.optString("name")).put("title", channel.optString("name"))
                    .put("category", channel.optString("category")).put("logo", baseUrl + "/img/ch-" + id + ".png"));
        }
        return new JSONObject().put("channels", out);
    }

    private JSONObject playChannel(String email, String id) throws Exception {
        JSONArray source = data.getJSONArray("channels");
        for (int i = 0; i < source.length(); i++) {
            JSONObject channel = source.getJSONObject(i);
            if (!channel.optString("id").equals(id)) continue;
            String stream = channel.optString("stream");
            return new JSONObject().put("url", stream.startsWith("/") ? baseUrl + stream : stream);
        }
        throw new ApiError(404, "Canal não encontrado.");
    }

    // ---- plans and Pix (a billing stand-in: it never completes a payment by itself) ----

    private JSONObject planOption(String period) throws Exception {
        JSONArray plans = data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (!plan.optString("id").equals("basic")) continue;
            JSONArray options = plan.optJSONArray("options");
            for (int k = 0; options != null && k < options.length(); k++) {
                if (options.getJSONObject(k).optString("id").equals(period)) return options.getJSONObject(k);
            }
        }
        return null;
    }

    private static String tlv(String tag, String value) {
        return tag + String.format(Locale.ROOT, "%02d", value.length()) + value;
    }

    /** A Pix "copia e cola" style text: EMV tag-length-value fields ending in a CRC16-CCITT. */
    private static String pixCode(String id, int cents) {
        String amount = String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
        String payload = tlv("00", "01") + tlv("26", tlv("00", "br.gov.bcb.pix") + tlv("01", "pix@aircine.example"))
                + tlv("52", "0000") + tlv("53", "986") + tlv("54", amount) + tlv("58", "BR") + tlv("59", "AIRCINE")
                + tlv("60", "SAO PAULO") + tlv("62", tlv("05", id)) + "6304";
        int crc = 0xFFFF;
        for (byte b : payload.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return payload + String.format(Locale.ROOT, "%04X", crc);
    }

    private static JSONObject withoutEmail(JSONObject payment) throws Exception {
        JSONObject copy = new JSONObject(payment.toString());
        copy.remove("email");
        return copy;
    }

    private JSONObject createPix(String email, JSONObject body) throws Exception {
        String period = body.optString("period");
        JSONObject option = body.optString("planId").equals("basic") ? planOption(period) : null;
        if (option == null) throw new ApiError(400, "Plano ou período inválido.");
        int cents = option.optInt("priceCents");
        if (!body.has("expectedPriceCents") || body.optInt("expectedPriceCents", -1) != cents) {
            throw new ApiError(409, "O preço do plano mudou. Atualize os planos.");
        }
        int phone = body.optString("phone").replaceAll("\\D", "").length();
        int document = body.optString("document").replaceAll("\\D", "").length();
        if (phone < 10 || phone > 11 || (document != 11 && document != 14)) {
            throw new ApiError(400, "Confira o celular com DDD e o CPF ou CNPJ.");
        }
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject payment = new JSONObject().put("id", id).put("code", pixCode(id, cents)).put("status", "PENDING")
                .put("validForMs", settings().optLong("pixValidForMs")).put("retryAt", now + 5000).put("createdAt", now)
                .put("email", email).put("period", period);
        payments.put(id, payment);
        JSONObject plan = new JSONObject().put("id", period).put("name", "Básico · " + option.optString("label"))
                .put("priceCents", cents).put("months", option.optInt("months"));
        return new JSONObject().put("payment", withoutEmail(payment)).put("plan", plan);
    }

    private JSONObject readPayment(String email, String id) throws Exception {
        JSONObject payment = payments.get(id);
        if (payment == null || !payment.optString("email").equals(email)) throw new ApiError(404, "Pagamento não encontrado.");
        long now = System.currentTimeMillis();
        long expiresAt = payment.optLong("createdAt") + payment.optLong("validForMs");
        String status;
        if (payment.optString("status").equals("COMPLETED")) {
            status = "COMPLETED";
            if (grantedPayments.add(id)) {
                JSONObject option = planOption(payment.optString("period"));
                int months = option == null ? 1 : option.optInt("months", 1);
                accounts.get(email).put("plan", new JSONObject().put("id", "basic").put("name", "Básico").put("expiresAt", now + months * 30L * DAY_MS));
            }
        } else {
            status = now >= expiresAt ? "EXPIRED" : "PENDING";
        }
        JSONObject out = withoutEmail(payment).put("status", status).put("validForMs", Math.max(0, expiresAt - now)).put("retryAt", now + 5000);
        return new JSONObject().put("payment", out).put("user", user(accounts.get(email)));
    }
}
