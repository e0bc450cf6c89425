/*
 * Serves the app's REST calls over HTTP from in-memory maps that load fills once from the seed
 * file. start binds the socket before loading, so that seed image paths can be rewritten to this
 * server's own URL. handle answers a path whose first segment is images with a generated PNG. For
 * any other request it decodes the query string, parses a POST body as JSON, takes the token after
 * "Token " from the Authorization header, and calls route while holding the server's lock, the
 * same lock that installation takes. route picks the call by method and path and throws Answer for
 * any status other than 200, which handle turns into that status and a JSON body; any other
 * runtime failure becomes a 400 with a fixed error body.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST server (the calls of network/ToMoreRestServices) and for the one
 * call of WeChat's OAuth API the app makes (sns/oauth2/access_token), served on 127.0.0.1 from an
 * in-memory store filled from a seed file (stubs/server/seed.json). Users, tokens, installations
 * and collections live only as long as the server. Images named in the seed ("images/...") are
 * served here as solid-colour PNGs, so nothing the app loads leaves this host.
 *
 * Third-party sign-in takes thirdPartyToken as the user's id at that party: a real server would ask
 * Facebook who an access token belongs to, which cannot be done here. A WeChat code is accepted
 * once; its openid is "openid-" plus the code up to its first '.', so codes "alice.1" and "alice.2"
 * are the same WeChat user.
 *
 * Run alone: java -cp target/test-classes:gson.jar stubserver.StubServer PORT stubs/server/seed.json
 */
public class StubServer {

    private static final Gson sGson = new Gson();

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mUrl;

    private final Map<Long, JsonObject> mEvents = new LinkedHashMap<>();
    private final Map<String, JsonObject> mThemes = new LinkedHashMap<>();
    private final Map<String, List<Long>> mThemeEvents = new HashMap<>();
    private final Map<Long, JsonArray> mAds = new HashMap<>();
    private final List<Long> mFeatured = new ArrayList<>();

    // username -> user record (password, source, thirdPartyToken, collection)
    private final Map<String, User> mUsers = new HashMap<>();
    // "SOURCE:id" -> username of the user a third party's id signs in as
    private final Map<String, String> mThirdPartyUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mInstallations = new HashMap<>();
    private final Set<String> mUsedWechatCodes = new HashSet<>();

    private static class User {
        String mUsername, mDisplayName, mPassword, mSource, mThirdPartyToken;
        final Set<Long> mCollection = new LinkedHashSet<>();
    }

    // An answer other than 200, thrown from anywhere in a call.
    private static class Answer extends RuntimeException {
        final int mStatus;
        final JsonObject mBody;

        Answer(int status, JsonObject body) {
            mStatus = status;
            mBody = body;
        }

        Answer(int status, String message) {
            this(status, new JsonObject());
            mBody.addProperty("error", message);
        }
    }

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer server = new StubServer();
        server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.mUrl = "http://127.0.0.1:" + server.mServer.getAddress().getPort() + "/";
        server.load(seed);
        server.mExecutor = Executors.newCachedThreadPool();
        server.mServer.setExecutor(server.mExecutor);
        server.mServer.createContext("/", server::handle);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println(server.url());
    }

    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The installation last stored for a device (deviceId, deviceName, platform, pushToken and the
     * username of the user signed in when it came), or null; lets a test see what the app sent.
     */
    public synchronized JsonObject installation(String deviceId) {
        return mInstallations.get(deviceId);
    }

    private void load(Path seed) throws IOException {
        // Seed image paths are relative to this server, which learns its port only when started.
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("\"images/", "\"" + mUrl + "images/");
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("events")) {
            mEvents.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("themes")) {
            JsonObject theme = e.getAsJsonObject();
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : theme.remove("eventIds").getAsJsonArray()) {
                ids.add(id.getAsLong());
            }
            mThemes.put(theme.get("id").getAsString(), theme);
            mThemeEvents.put(theme.get("id").getAsString(), ids);
        }
        for (JsonElement e : root.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            for (JsonElement id : ad.remove("eventIds").getAsJsonArray()) {
                mAds.computeIfAbsent(id.getAsLong(), k -> new JsonArray()).add(ad);
            }
        }
        for (JsonElement id : root.getAsJsonArray("featured")) {
            mFeatured.add(id.getAsLong());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            if (path[0].equals("images")) {
                body = image(exchange.getRequestURI().getPath());
                type = "image/png";
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                JsonObject in = null;
                if (exchange.getRequestMethod().equals("POST")) {
                    JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                }
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
                JsonElement out;
                synchronized (this) {
                    out = route(exchange.getRequestMethod() + " " + String.join("/", path), path, query, in, token);
                }
                body = sGson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Answer a) {
            status = a.mStatus;
            body = sGson.toJson(a.mBody).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = ("{\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonElement route(String call, String[] p, Map<String, String> q, JsonObject in, String token) {
        User user = token == null ? null : mTokens.get(token);
        if (call.equals("POST register")) {
            String name = string(in, "username"), password = string(in, "password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                throw new Answer(400, "username and password required");
            }
            if (mUsers.containsKey(name)) {
                throw new Answer(409, "username taken");
            }
            User created = new User();
            created.mUsername = created.mDisplayName = name;
            created.mPassword = password;
            created.mSource = "EMAIL";
            mUsers.put(name, created);
            return signIn(created, in);
        } else if (call.equals("POST login")) {
            User found = mUsers.get(string(in, "username"));
            if (found == null || found.mPassword == null || !found.mPassword.equals(string(in, "password"))) {
                throw new Answer(401, "wrong username or password");
            }
            return signIn(found, in);
        } else if (call.equals("POST thirdparty")) {
            String source = string(in, "userSource"), id = string(in, "thirdPartyToken");
            if (!("FACEBOOK".equals(source) || "WECHAT".equals(source)) || id == null || id.isEmpty()) {
                throw new Answer(400, "userSource FACEBOOK or WECHAT and thirdPartyToken required");
            }
            String name = mThirdPartyUsers.get(source + ":" + id);
            if (name == null) {
                User created = new User();
                created.mUsername = name = source.toLowerCase() + "-" + id;
                created.mDisplayName = (source.equals("WECHAT") ? "WeChat user " : "Facebook user ") + id;
                created.mSource = source;
                created.mThirdPartyToken = id;
                mUsers.put(name, created);
                mThirdPartyUsers.put(source + ":" + id, name);
            }
            return signIn(mUsers.get(name), in);
        } else if (call.equals("POST logout")) {
            signedIn(user);
            mTokens.remove(token);
            return new JsonObject();
        } else if (call.equals("POST createOrUpdateInstallation")) {
            storeInstallation(in, user);
            return new JsonObject();
        } else if (call.equals("GET events/feature")) {
            return events(mFeatured, user);
        } else if (call.equals("GET events")) {
            String tag = q.get("tags");
            List<Long> ids = new ArrayList<>();
            for (JsonObject event : mEvents.values()) {
                if (tag == null || hasTag(event, tag)) {
                    ids.add(event.get("id").getAsLong());
                }
            }
            return events(page(ids, q), user);
        } else if (call.startsWith("GET events/") && p.length == 2) {
            return event(number(p[1]), user);
        } else if (call.equals("GET themes")) {
            JsonArray out = new JsonArray();
            mThemes.values().forEach(out::add);
            return out;
        } else if (call.startsWith("GET themes/") && p.length == 3 && p[2].equals("simple")) {
            return theme(p[1]);
        } else if (call.startsWith("GET themes/") && p.length == 2) {
            theme(p[1]);
            List<Long> ids = mThemeEvents.get(p[1]);
            JsonObject out = new JsonObject();
            out.add("events", events(page(ids, q), user));
            out.addProperty("mHasNextPage", (param(q, "pageIndex", 0) + 1) * param(q, "pageSize", 10) < ids.size());
            return out;
        } else if (call.startsWith("GET ads/event/") && p.length == 3) {
            long id = number(p[2]);
            event(id, null);
            return mAds.getOrDefault(id, new JsonArray());
        } else if (call.equals("GET collections/default")) {
            JsonObject out = new JsonObject();
            out.add("events", events(new ArrayList<>(signedIn(user).mCollection), user));
            return out;
        } else if (call.startsWith("POST collections/default/") && p.length == 3) {
            User owner = signedIn(user);
            event(number(p[2]), null);
            owner.mCollection.add(number(p[2]));
            return new JsonObject();
        } else if (call.startsWith("DELETE collections/default/") && p.length == 3) {
            User owner = signedIn(user);
            event(number(p[2]), null);
            owner.mCollection.remove(number(p[2]));
            return new JsonObject();
        } else if (call.equals("GET sns/oauth2/access_token")) {
            // WeChat's real sns/oauth2/access_token endpoint also requires and checks appid,
            // secret and grant_type parameters; this stub reads only code and ignores the rest, so
            // a request with wrong or missing app credentials still gets a token.
            String code = q.get("code");
            if (code == null || code.isEmpty() || !mUsedWechatCodes.add(code)) {
                JsonObject invalid = new JsonObject();
                invalid.addProperty("errcode", 40029);
                invalid.addProperty("errmsg", "invalid code");
                throw new Answer(400, invalid);
            }
            JsonObject out = new JsonObject();
            out.addProperty("access_token", "wxat-" + UUID.randomUUID());
            out.addProperty("expires_in", 7200);
            out.addProperty("refresh_token", "wxrt-" + UUID.randomUUID());
            out.addProperty("openid", "openid-" + code.split("\\.")[0]);
            out.addProperty("scope", "snsapi_userinfo");
            return out;
        }
        throw new Answer(404, "not found");
    }

    private JsonObject signIn(User user, JsonObject in) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        if (in.has("userInstallationDto")) {
            storeInstallation(in.getAsJsonObject("userInstallationDto"), user);
        }
        JsonObject out = new JsonObject();
        out.addProperty("username", user.mUsername);
        out.addProperty("displayName", user.mDisplayName);
        out.addProperty("userType", "USER");
        out.addProperty("authToken", token);
        out.addProperty("userSource", user.mSource);
        out.addProperty("thirdPartyToken", user.mThirdPartyToken);
        return out;
    }

    private void storeInstallation(JsonObject in, User user) {
        String deviceId = string(in, "deviceId");
        if (deviceId == null) {
            throw new Answer(400, "deviceId required");
        }
        // An update keeps what an earlier call stored and this one leaves out (a push token, say).
        JsonObject stored = mInstallations.computeIfAbsent(deviceId, k -> new JsonObject());
        in.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
        if (user != null) {
            stored.addProperty("username", user.mUsername);
        }
    }

    private User signedIn(User user) {
        if (user == null) {
            throw new Answer(401, "sign in required");
        }
        return user;
    }

    private JsonObject event(long id, User user) {
        JsonObject event = mEvents.get(id);
        if (event == null) {
            throw new Answer(404, "no event " + id);
        }
        JsonObject out = event.deepCopy();
        out.addProperty("liked", user != null && user.mCollection.contains(id));
        return out;
    }

    private JsonArray events(List<Long> ids, User user) {
        JsonArray out = new JsonArray();
        ids.forEach(id -> out.add(event(id, user)));
        return out;
    }

    private JsonObject theme(String id) {
        JsonObject theme = mThemes.get(id);
        if (theme == null) {
            throw new Answer(404, "no theme " + id);
        }
        return theme;
    }

    private static List<Long> page(List<Long> ids, Map<String, String> q) {
        int size = param(q, "pageSize", 10), index = param(q, "pageIndex", 0);
        return ids.subList(Math.min(ids.size(), size * index), Math.min(ids.size(), size * (index + 1)));
    }

    private static int param(Map<String, String> q, String name, int missing) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : missing;
    }

    // The app may send a tag's id or its description as the tags filter; either matches.
    private static boolean hasTag(JsonObject event, String tag) {
        for (JsonElement e : event.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(tag) || t.get("description").getAsString().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private static long number(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw new Answer(404, "not found");
        }
    }

    private static String string(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    // One colour per name, so different pictures look different on screen.
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() | 0x404040;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
