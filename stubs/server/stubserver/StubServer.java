// Stand-in for the app's backend, used by tests and the start: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (JDK only).
//
// Error strings the app's utils.ResultResponseError must use (same text, same order):
//   E1 = "recipient_not_found"   add_msg: no user with that user_id
//   E2 = "message_empty"         add_msg: msg_data (or msg) is empty
//   E3 = "sender_blacklisted"    add_msg: the recipient has blacklisted the sender
//   E4 = "recipient_vip_only"    add_msg: the recipient (VIP, vip_msg=1) accepts messages from VIP users only
//   E5 = "profile_not_viewable"  profile: another user's profile costs a coin to open and the viewer has none
//   E6 = "not_enough_coins"      add_msg: a first message to a new partner costs a coin and the sender has none
//   E7 = "message_to_self"       add_msg: user_id is the sender's own id
//   E8 = "recipient_blacklisted" add_msg: the sender has blacklisted the recipient
// Every error answer is {"error":"<text>"} with HTTP 200, except a missing or unknown token:
// HTTP 401 {"error":"Access denied"}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's backend stand-in. Tests call {@link #start()} (fresh state; binds once per JVM, later
 * calls reset the state and return the same instance), the accessors below to seed or read state,
 * and {@link #stop()}. {@code main} runs it alone. Hosts fitness-api.example, api.example and
 * photo-api.example all get the same answers; every API call is {@code /?api-method=NAME&...}.
 * Other paths: /files/NAME (uploaded images), /img/NAME.png (placeholder images), /share/ID (pages
 * behind post_url links).
 */
public final class StubServer {
    public static final String E1 = "recipient_not_found", E2 = "message_empty", E3 = "sender_blacklisted",
            E4 = "recipient_vip_only", E5 = "profile_not_viewable", E6 = "not_enough_coins", E7 = "message_to_self",
            E8 = "recipient_blacklisted";
    public static final List<String> ERRORS = List.of(E1, E2, E3, E4, E5, E6, E7, E8);

    static final char[] PASSWORD = "changeit".toCharArray();
    static final String KEY_STORE = "target/stub-server.p12";

    private static StubServer instance;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private Store store;

    private StubServer() throws Exception {
        InetAddress loopback = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        store = new Store(Data.load());
        http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubserver.httpPort", 80)), 64);
        https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubserver.httpsPort", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Starts the server with a fresh state, or resets the state of the one already running. */
    public static synchronized StubServer start() {
        if (instance != null) {
            instance.reset();
            return instance;
        }
        try {
            instance = new StubServer();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        return instance;
    }

    /** Drops all accounts, content and tokens and reloads the reference data. */
    public synchronized void reset() {
        store = new Store(Data.load());
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            if (instance == this) instance = null;
        }
    }

    // ------------------------------------------------------------ accessors for tests

    /** Creates an account (gender male|female|undefined) and returns its user id. */
    public synchronized int createUser(String email, String password, String name, String gender) {
        if (store.byEmail(email) != null) throw new IllegalArgumentException("email taken: " + email);
        return store.newUser(email, password, name, gender).id;
    }

    /** A new valid token for the user, as auth would return. */
    public synchronized String login(int userId) {
        return store.newToken(store.user(userId));
    }

    /** The user id a token belongs to, or -1. */
    public synchronized int userIdOf(String token) {
        return store.tokens.getOrDefault(token, -1);
    }

    /** The id of the seed or created account with this email, or -1. */
    public synchronized int userIdOfEmail(String email) {
        Store.User u = store.byEmail(email);
        return u == null ? -1 : u.id;
    }

    /** The push registration id the user's last sign-in carried (auth reg_id), or null. */
    public synchronized String regId(int userId) {
        return store.user(userId).regId;
    }

    public synchronized int coins(int userId) {
        return store.user(userId).coins;
    }

    public synchronized void setCoins(int userId, int coins) {
        store.user(userId).coins = coins;
    }

    /** Makes the user VIP for the given days from now (0 ends VIP). */
    public synchronized void setVip(int userId, int days) {
        store.user(userId).vipUntil = days <= 0 ? 0 : System.currentTimeMillis() + days * 86_400_000L;
    }

    public synchronized boolean isVip(int userId) {
        return store.vip(store.user(userId));
    }

    /** Sets a user's position (used for distances and filtr_near). */
    public synchronized void setLocation(int userId, double latitude, double longitude) {
        Store.User u = store.user(userId);
        u.lat = latitude;
        u.lon = longitude;
    }

    /** Records a user's rating (1 to 5) of a product, as market_add_product_rating does. */
    public synchronized void rateProduct(int userId, long productId, int rating) {
        store.ratings.computeIfAbsent(productId, k -> new LinkedHashMap<>()).put(store.user(userId).id, rating);
    }

    /** Adds the user's comment under a product, as market_product_add_comment does. */
    public synchronized void commentProduct(int userId, long productId, String text) {
        store.call("market_product_add_comment", Map.of("token", login(userId), "product_id", String.valueOf(productId), "content", text), Map.of());
    }

    /** A payload verify_payload accepts once, for this user: {json, signature}. */
    public synchronized String[] issuePayload(int userId, int coins) {
        return store.issuePayload(userId, coins);
    }

    /** The shop_offer_callback requests received so far (user_id, shop_id, product_id, user_phone, date). */
    public synchronized List<Map<String, Object>> callbacks() {
        return List.copyOf(store.callbacks);
    }

    /** The shop_offer_call statistics received so far. */
    public synchronized List<Map<String, Object>> calls() {
        return List.copyOf(store.calls);
    }

    /** Adds a photo (an uploaded image) to the user's gallery, newer than those before; returns its url. */
    public synchronized String addPhoto(int userId, byte[] image) {
        Store.Item it = store.newItem('P', store.user(userId).id, "");
        it.pics.add(store.storeFile(new Store.Part("content[]", "photo.png", "image/png", image), "photo-" + it.id));
        return it.pics.get(0).url();
    }

    /** Makes the user follow the other one. */
    public synchronized void follow(int userId, int otherId) {
        store.user(userId).following.add(store.user(otherId).id);
    }

    /**
     * Adds a user's item as the app's uploads would ('P' single photo, 'G' gallery post, 'R' shared
     * result named title) with placeholder pictures; returns its id.
     */
    public synchronized int addItem(int userId, char kind, String title, int pictures) {
        Store.Item it = store.newItem(kind, store.user(userId).id, title);
        for (int i = 1; i <= pictures; i++) it.pics.add(new Store.Pic(Store.IMG + "item-" + it.id + "-" + i + ".png", 200, 200));
        return it.id;
    }

    /**
     * An item as the server holds it: {"title", "likes" and "confirms" (user ids), "comments"
     * (their texts, oldest first)}; null when there is none.
     */
    public synchronized Map<String, Object> item(int id) {
        Store.Item it = store.items.get(id);
        if (it == null) return null;
        return Map.of("title", it.title, "likes", List.copyOf(it.likes), "confirms", List.copyOf(it.confirms),
                "comments", store.comments.stream().filter(c -> c.target().equals("i" + id)).map(Store.Comment::content).toList());
    }

    /** Whom the user follows and has blocked: {"following", "blocked"} (user ids). */
    public synchronized Map<String, Object> relations(int userId) {
        Store.User u = store.user(userId);
        return Map.of("following", List.copyOf(u.following), "blocked", List.copyOf(u.blocked));
    }

    /** Puts the user first among the top users, as a paid add_mord of type big does. */
    public synchronized void addTopUser(int userId, String comment) {
        store.top.add(0, new Store.Entry(store.user(userId).id, comment));
    }

    /** The user ids in the users line, newest first. */
    public synchronized List<Integer> usersLine() {
        return store.line.stream().map(Store.Entry::userId).toList();
    }

    /** Number of stored uploaded files (avatars and photos). */
    public synchronized int fileCount() {
        return store.files.size();
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Store.Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            reply = answer(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (Store.ApiError e) {
            reply = json(e.status, Map.of("error", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, Map.of("error", "internal error: " + e));
        }
        if (Boolean.getBoolean("stubserver.log")) {
            String q = ex.getRequestURI().getRawQuery();
            System.err.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (q == null ? "" : "?" + q.replaceAll("token=[^&]*", "token=***")) + " -> " + reply.status());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private synchronized Store.Reply answer(String path, String rawQuery, String contentType, byte[] body) {
        if (path.startsWith("/files/")) {
            Store.StoredFile f = store.files.get(path.substring(7));
            return f == null ? notFound() : new Store.Reply(200, f.type(), f.data());
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Store.Reply(200, "image/png", png(200, 200, path));
        }
        if (path.startsWith("/share/")) {
            return store.sharePage((int) Store.parseLong(path.substring(7), -1));
        }
        Map<String, String> q = query(rawQuery);
        if (!path.equals("/") || !q.containsKey("api-method")) {
            return path.equals("/") ? new Store.Reply(200, "text/plain; charset=utf-8",
                    "stand-in server for the app's API: use /?api-method=NAME".getBytes(StandardCharsets.UTF_8)) : notFound();
        }
        Object result = store.call(q.get("api-method"), q, multipart(contentType, body));
        return result instanceof Store.Reply r ? r : json(200, result);
    }

    private static Store.Reply json(int status, Object value) {
        return new Store.Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Store.Reply notFound() {
        return new Store.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters; only %XX escapes are decoded ("+" stays "+": the app never form-encodes). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = percentDecode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : percentDecode(pair.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
                out.writeBytes(s.substring(i, end).getBytes(StandardCharsets.UTF_8));
                i = end - 1;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Parts of a multipart/form-data body by name; an empty map for any other body. */
    static Map<String, List<Store.Part>> multipart(String contentType, byte[] body) {
        Map<String, List<Store.Part>> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) return parts;
        String boundary = param(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd <= end) {
                String name = null, filename = null, type = null;
                for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = h.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        name = param(h, "name");
                        filename = param(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = h.substring(13).trim();
                    }
                }
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                if (name != null) parts.computeIfAbsent(name, k -> new ArrayList<>()).add(new Store.Part(name, filename, type, data));
            }
            pos = next;
        }
        return parts;
    }

    /** A header parameter such as boundary=... or name="..." (quotes removed). */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------ images

    /** A plain placeholder PNG: a colour derived from the seed text with a darker frame. */
    public static byte[] png(int width, int height, String seed) {
        CRC32 hash = new CRC32();
        hash.update(seed.getBytes(StandardCharsets.UTF_8));
        int rgb = (int) hash.getValue() | 0x404040;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
                int frame = Math.max(1, Math.min(width, height) / 16);
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        boolean edge = x < frame || y < frame || x >= width - frame || y >= height - frame;
                        int c = edge ? (rgb >> 1) & 0x7f7f7f : rgb;
                        z.write(c >> 16 & 0xff);
                        z.write(c >> 8 & 0xff);
                        z.write(c & 0xff);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(ihdr, 0, width);
            putInt(ihdr, 4, height);
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.ISO_8859_1), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head);
        out.write(data);
        out.write(tail);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** {width, height} of a PNG or JPEG, or null. */
    static int[] imageSize(byte[] b) {
        if (b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[] {u16(b, 16) << 16 | u16(b, 18), u16(b, 20) << 16 | u16(b, 22)};
        }
        if (b.length < 4 || (b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) return null;
        int i = 2;
        while (i + 9 < b.length) {
            if ((b[i] & 0xff) != 0xFF) return null;
            int marker = b[i + 1] & 0xff;
            if (marker == 0xFF) {
                i++;
                continue;
            }
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new int[] {u16(b, i + 7), u16(b, i + 5)};
            }
            i += 2 + u16(b, i + 2);
        }
        return null;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    // ------------------------------------------------------------ TLS

    /**
     * The server key comes from the store named by javax.net.ssl.trustStore (the same file the
     * clients trust), default target/stub-server.p12, password changeit. A missing store is made
     * with the JDK's keytool.
     */
    private static SSLContext tls() throws Exception {
        Path file = Path.of(System.getProperty("javax.net.ssl.trustStore", KEY_STORE));
        if (!Files.exists(file)) makeKeyStore(file);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeyStore(Path file) throws Exception {
        if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        String javaHome = System.getenv("JAVA_HOME");
        if (!Files.isExecutable(keytool) && javaHome != null) keytool = Path.of(javaHome, "bin", "keytool");
        String tool = Files.isExecutable(keytool) ? keytool.toString() : "keytool";
        Process p = new ProcessBuilder(tool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "changeit",
                "-keypass", "changeit", "-dname", "CN=api.example",
                "-ext", "SAN=dns:api.example,dns:fitness-api.example,dns:photo-api.example,dns:localhost,ip:127.0.0.1")
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
    }

    // ------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: http://127.0.0.1:" + Integer.getInteger("stubserver.httpPort", 80)
                + " and https://127.0.0.1:" + Integer.getInteger("stubserver.httpsPort", 443)
                + " (hosts fitness-api.example, api.example, photo-api.example); Ctrl-C stops it");
        new CountDownLatch(1).await();
    }
}
