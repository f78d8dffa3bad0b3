// Stand-in for the app's backend, used by tests and the start: the in-memory state and the answer of every api-method.
package stubserver;

import static stubserver.Json.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * All state lives here and is only touched under the StubServer lock. Rules the answers follow:
 * <ul>
 * <li>an unknown or missing token: HTTP 401 {"error":"Access denied"} (the app's tasks re-login);
 * other failures: HTTP 200 {"error":"..."}; successful objects never carry an "error" key;</li>
 * <li>coins: a new account gets config start_coins; viewing another user's profile for the first
 * time costs price.profile_view (free for VIP; E5 when short of coins); the first private message
 * to a user one has never talked with costs price.message (free for VIP; E6 when short);
 * gallery_post_up, add_mord big/small and buy_vip cost their config prices;</li>
 * <li>a product's product_count_like is the number of its ratings (the app keeps its mean with it);
 * favourites are only flagged per user (product_my_like);</li>
 * <li>vip_msg=1 (VIP only) means "only VIP users may write to me" (E4 for others);</li>
 * <li>articles, single photos, gallery posts and results share one id space, so comments, likes
 * and confirms address them by id alone (see like() for the meaning of the "like" parameter).</li>
 * </ul>
 */
final class Store {
    static final String API = "http://api.example/";
    static final String IMG = API + "img/";
    static final String SHARE = API + "share/";
    static final String FILES = "http://photo-api.example/files/";
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app assumes the server clock is UTC+2 (Utility.SERVER_TIMEZONE_OFFSET). */
    static final ZoneOffset ZONE = ZoneOffset.ofHours(2);
    static final String DENIED = "Access denied";

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A raw answer (zip, image, html). */
    record Reply(int status, String type, byte[] body) {
    }

    record Part(String name, String filename, String type, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    record Pic(String url, Integer width, Integer height) {
    }

    record StoredFile(String type, byte[] data) {
    }

    static final class User {
        int id, coins;
        String email, password, name, gender = "undefined", birth = "", country = "", city = "", status = "",
                sport = "", about = "", height = "", weight = "", photo, regId;
        long vipUntil, lastSeen;
        boolean vipMsg;
        Double lat, lon;
        final Set<Integer> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), opened = new HashSet<>();
    }

    /** kind: 'A' article, 'P' single photo, 'G' gallery (before/after) post, 'R' shared result. */
    static final class Item {
        int id, aid, views;
        char kind;
        String title = "", content = "", location = "", comment = "", time = "", weightUnit = "kg", distanceUnit = "km";
        long created, up;
        long rubric = -1, subRubric = -1;
        double weight, distance;
        int quantity;
        final List<Pic> pics = new ArrayList<>();
        final Set<Integer> likes = new LinkedHashSet<>(), confirms = new LinkedHashSet<>();
    }

    /** target: "i<item id>" or "p<product id>". */
    record Comment(int id, String target, int aid, String content, long created) {
    }

    static final class Msg {
        int id, from, to;
        String content, data, type;
        boolean read;
        long created;
        final Set<Integer> hidden = new HashSet<>();
    }

    record GroupPost(int id, long theme, int aid, int recipient, String content, String data, String type, long created) {
    }

    record Entry(int userId, String comment) {
    }

    record Payload(String json, int userId, int coins) {
    }

    final Data data;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<GroupPost> groupPosts = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<Long, Set<Integer>> favourites = new HashMap<>();
    final Map<Long, Map<Integer, Integer>> ratings = new HashMap<>();
    final List<Entry> top = new ArrayList<>(), line = new ArrayList<>();
    final Map<Long, Map<Integer, Long>> watchers = new HashMap<>();
    final List<Map<String, Object>> callbacks = new ArrayList<>(), calls = new ArrayList<>();
    final Map<String, Payload> payloads = new HashMap<>();
    final Set<String> usedPayloads = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    int seq = 1000, userSeq = 1, fileSeq = 1;
    byte[] emoticonZip;

    Store(Data data) {
        this.data = data;
        for (Map<String, String> r : data.rows("user")) {
            User u = newUser(r.get("email"), r.get("password"), r.get("name"), r.get("gender"));
            u.birth = normDate(r.get("birth"));
            u.country = r.get("country");
            u.city = r.get("city");
            u.status = r.get("status");
            u.sport = r.get("sport");
            u.about = r.get("about");
            u.lat = parseDouble(r.get("lat"));
            u.lon = parseDouble(r.get("lon"));
            u.photo = IMG + "avatar-" + u.id + ".png";
        }
        for (Map<String, String> r : data.rows("article")) {
            Item it = new Item();
            it.id = Integer.parseInt(r.get("id"));
            it.kind = 'A';
            it.rubric = parseLong(r.get("rubric"), -1);
            it.subRubric = parseLong(r.get("sub_rubric"), -1);
            it.created = LocalDateTime.parse(r.get("date"), FMT).toInstant(ZONE).toEpochMilli();
            it.up = it.created;
            it.title = r.get("title");
            it.content = r.get("content");
            items.put(it.id, it);
            seq = Math.max(seq, it.id + 1);
        }
    }

    // ---------------------------------------------------------------- dispatch

    Object call(String method, Map<String, String> q, Map<String, List<Part>> parts) {
        if (method == null || method.isEmpty()) throw err("missing api-method");
        switch (method) {
            case "auth": return auth(q);
            case "registration": return registration(q);
            case "country_list": return refList("country");
            case "status_list": return refList("status");
            case "sport_list": return refList("sport");
            case "mopub": return adverts();
            default: break;
        }
        Integer uid = tokens.get(q.getOrDefault("token", ""));
        if (uid == null) throw new ApiError(401, DENIED);
        User me = users.get(uid);
        me.lastSeen = now();
        return switch (method) {
            case "profile" -> profile(me, q);
            case "edit_profile", "profile_edit" -> editProfile(me, q, parts);
            case "users" -> users(me, q);
            case "users_top" -> obj("data", entries(top, me));
            case "users_line" -> obj("data", entries(line, me));
            case "friend_add", "friend_delete" -> follow(me, q, method.equals("friend_add"));
            case "blacklist" -> blacklist(me, q);
            case "set_coordinates" -> coordinates(me, q);
            case "chats" -> chats(me, q);
            case "msg" -> messages(me, q);
            case "msg_status" -> markRead(me, q);
            case "add_msg" -> addMessage(me, q);
            case "remove_msg" -> removeMessage(me, q);
            case "remove_chat" -> removeChat(me, q);
            case "newmsg" -> obj("count_new", msgs.stream().filter(m -> m.to == me.id && !m.read && !m.hidden.contains(me.id)).count());
            case "group_chat_themes" -> groupThemes(q);
            case "group_chat_posts" -> groupPosts(me, q);
            case "group_chat_post_add" -> groupPostAdd(me, q);
            case "group_chat_post_delete" -> groupPostDelete(me, q);
            case "photo_gallery" -> q.containsKey("id") ? obj("data", galleryPost(item(q, "id", 'G', true), me))
                    : oldestFirst(page(filterItems('G', me, q), q, "page.gallery", "page", it -> galleryPost(it, me)));
            case "photo_gallery_detail" -> photoGalleryDetail(me, q);
            case "gallery" -> q.containsKey("id") ? obj("data", photoRow(item(q, "id", 'P', true), me))
                    : page(filterItems('P', me, q), q, "page.photos", "page", it -> photoRow(it, me));
            case "image_list" -> imageList(me, q);
            case "gallery_post_up" -> postUp(me, q);
            case "del_gallery" -> deleteItem(me, item(q, "id", 'P', false));
            case "del_before" -> deleteItem(me, item(q, "id", 'G', false));
            case "remove_result" -> deleteItem(me, item(q, "id", 'R', false));
            case "image_add" -> imageAdd(me, q, parts);
            case "posts" -> page(filterItems('A', me, q), q, "page.posts", "page", it -> article(it, me));
            case "post" -> article(item(q, "id", 'A', true), me);
            case "articles_get_filters" -> articleFilters();
            case "comments" -> page(commentsOf("i" + item(q, "id", '*', false).id), q, "page.comments", "page", c -> comment(c, me));
            case "add_comment" -> addComment(me, "i" + item(q, "id", '*', false).id, q);
            case "del_comment" -> deleteComment(me, intv(q, "id", 0), 'i');
            case "addlike" -> like(me, item(q, "id", '*', false), q, false);
            case "add_confirm" -> like(me, item(q, "id", 'R', false), q, true);
            case "add_result" -> addResult(me, q);
            case "result" -> page(filterItems('R', me, q), q, "page.results", "page", it -> result(it, me));
            case "market_product_list" -> products(me, q);
            case "market_product_detail" -> product(product(q), me, true);
            case "market_add_product_rating" -> rate(me, q);
            case "add_favorite" -> favourite(me, q);
            case "market_get_filters" -> productFilters();
            case "market_product_comments" -> page(commentsOf("p" + productId(product(q))), q, "page.comments", "page", c -> comment(c, me));
            case "market_product_add_comment" -> addComment(me, "p" + productId(product(q)), q);
            case "market_product_del_comment" -> deleteComment(me, intv(q, "comment_id", 0), 'p');
            case "market_shop_offers" -> offers(product(q));
            case "market_shop_detail" -> shop(shopRow(q), true);
            case "shop_offer_callback" -> shopCallback(me, q);
            case "shop_offer_call" -> shopCall(me, q);
            case "buy_vip" -> buyVip(me, q);
            case "set_vip_msg" -> setVipMsg(me, q);
            case "add_mord" -> addMord(me, q);
            case "verify_payload" -> verifyPayload(me, q);
            case "version_emoticons" -> obj("Emoticons", emoticons(q.getOrDefault("lang", "")));
            case "get_emoticons" -> new Reply(200, "application/zip", emoticonZip());
            default -> throw err("unknown api-method: " + method);
        };
    }

    // ---------------------------------------------------------------- accounts and profiles

    User newUser(String email, String password, String name, String gender) {
        User u = new User();
        u.id = userSeq++;
        u.email = email;
        u.password = password;
        u.name = name;
        u.gender = normGender(gender);
        u.coins = data.cfgInt("start_coins");
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String t = HexFormat.of().formatHex(bytes(16));
        tokens.put(t, u.id);
        return t;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private Object auth(Map<String, String> q) {
        User u = byEmail(txt(q, "log").trim());
        if (u == null || !u.password.equals(q.getOrDefault("pwd", ""))) throw err("wrong login or password");
        if (q.containsKey("reg_id")) u.regId = q.get("reg_id");
        u.lastSeen = now();
        return obj("token", newToken(u), "user_id", u.id);
    }

    private Object registration(Map<String, String> q) {
        String email = txt(q, "email").trim(), pwd = txt(q, "pwd"), name = txt(q, "name").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err("invalid email");
        if (pwd.isEmpty()) throw err("password required");
        if (name.isEmpty()) throw err("name required");
        if (byEmail(email) != null) throw err("email already registered");
        String sex = txt(q, "sex");
        User u = newUser(email, pwd, name, "1".equals(sex) ? "male" : "0".equals(sex) ? "female" : sex);
        u.birth = normDate(q.get("date"));
        return obj("result", "ok", "user_id", u.id);
    }

    private Object refList(String table) {
        return data.rows(table).stream().map(r -> obj("id", Integer.parseInt(r.get("id")), "name", r.get("name"))).toList();
    }

    private Object profile(User me, Map<String, String> q) {
        int id = intv(q, "user_id", -1);
        if (id == -1 || id == me.id) return profileJson(me, me);
        User u = user(id);
        if (!vip(me) && !me.opened.contains(id)) {
            int price = data.cfgInt("price.profile_view");
            if (me.coins < price) throw err(StubServer.E5);
            me.coins -= price;
        }
        me.opened.add(id);
        return profileJson(u, me);
    }

    Map<String, Object> profileJson(User u, User me) {
        Map<String, Object> r = obj("id", u.id, "online", online(u), "photo", avatar(u), "photo_full", avatar(u),
                "name", u.name, "followers_count", String.valueOf(followers(u)), "following_count", String.valueOf(u.following.size()),
                "my_blacklist", me.blocked.contains(u.id), "gender", u.gender, "date", u.birth,
                "country", u.country, "city", u.city, "height", u.height, "weight", u.weight, "status", u.status,
                "sport", u.sport, "about", u.about, "friend", me.following.contains(u.id), "score", u.coins,
                "vip", vip(u) ? 1 : 0, "vip_msg", u.vipMsg ? 1 : 0, "is_follower", u.following.contains(me.id) ? 1 : 0,
                "distance", u == me ? null : distance(me, u),
                // oldest first: IActivity and UserProfile show the last six, newest first
                "profilegallery", items.values().stream().filter(it -> it.kind == 'P' && it.aid == u.id)
                        .sorted(NEWEST.reversed()).map(it -> obj("id", it.id, "photo", it.pics.get(0).url())).toList());
        if (u.vipUntil > 0) r.put("vip_finish", fmt(u.vipUntil));
        if (u == me) {
            int goal = data.cfgInt("bonus.goal");
            r.put("bonus", obj("conditions", data.cfg("bonus.conditions"), "prize", data.cfg("bonus.prize"),
                    "image", IMG + "bonus.png", "progress", Math.min(100, u.coins * 100 / goal),
                    "score", u.coins + "/" + goal, "show", "enabled"));
        }
        return r;
    }

    private Object editProfile(User me, Map<String, String> q, Map<String, List<Part>> parts) {
        String name = opt(q, "name", me.name).trim();
        if (!name.isEmpty()) me.name = name;
        me.about = opt(q, "about", me.about);
        me.country = opt(q, "country", me.country);
        me.city = opt(q, "city", me.city);
        me.status = opt(q, "status", me.status);
        me.sport = opt(q, "sport", me.sport);
        if (q.containsKey("date")) me.birth = normDate(q.get("date"));
        if (q.containsKey("gender") || q.containsKey("sex")) me.gender = normGender(q.getOrDefault("gender", q.get("sex")));
        Part avatar = first(parts, "avatar");
        if (avatar != null && avatar.data().length > 0) me.photo = storeFile(avatar, "avatar-" + me.id).url();
        return profileJson(me, me);
    }

    private Object users(User me, Map<String, String> q) {
        String filter = q.get("filter"), kw = keyword(q);
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me) continue;
            if ("followers".equals(filter) && !u.following.contains(me.id)) continue;
            if ("following".equals(filter) && !me.following.contains(u.id)) continue;
            if (kw != null && !(has(u.name, kw) || has(u.city, kw) || has(u.country, kw) || has(u.sport, kw))) continue;
            if (isTrue(q, "filtr_following") && !me.following.contains(u.id)) continue;
            if (isTrue(q, "filtr_male") && !u.gender.equals("male")) continue;
            if (isTrue(q, "filtr_female") && !u.gender.equals("female")) continue;
            if (isTrue(q, "filtr_near")) {
                Double d = distance(me, u);
                if (d == null || d > data.cfgInt("near_km")) continue;
            }
            list.add(u);
        }
        if (isTrue(q, "filtr_near")) list.sort(Comparator.comparing(u -> distance(me, u)));
        else list.sort(Comparator.comparingLong((User u) -> -u.lastSeen).thenComparingInt(u -> u.id));
        return page(list, q, "page.users", "curn_page", u -> userRow(u, me, null));
    }

    Map<String, Object> userRow(User u, User me, String comment) {
        Map<String, Object> r = obj("id", u.id, "name", u.name, "country", u.country, "city", u.city, "photo", avatar(u),
                "vip", vip(u) ? 1 : 0, "status", u.status, "sport", u.sport, "online", online(u), "distance", distance(me, u));
        if (!u.gender.equals("undefined")) r.put("sex", u.gender);
        if (comment != null) r.put("comment", comment);
        return r;
    }

    private List<Object> entries(List<Entry> list, User me) {
        return list.stream().map(e -> (Object) userRow(users.get(e.userId()), me, e.comment())).toList();
    }

    private Object follow(User me, Map<String, String> q, boolean add) {
        User u = user(intv(q, "user_id", 0));
        if (u == me) throw err("cannot follow yourself");
        if (add) me.following.add(u.id);
        else me.following.remove(u.id);
        return obj("result", "ok", "friend", me.following.contains(u.id));
    }

    private Object blacklist(User me, Map<String, String> q) {
        User u = user(intv(q, "user_id", 0));
        String action = txt(q, "action");
        if (u == me) throw err("cannot block yourself");
        if (action.equals("block")) me.blocked.add(u.id);
        else if (action.equals("unblock")) me.blocked.remove(u.id);
        else throw err("unknown action: " + action);
        return obj("result", "ok", "my_blacklist", me.blocked.contains(u.id));
    }

    private Object coordinates(User me, Map<String, String> q) {
        Double lat = parseDouble(q.get("latitude")), lon = parseDouble(q.get("longitude"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw err("bad coordinates");
        me.lat = lat;
        me.lon = lon;
        return obj("result", "ok");
    }

    // ---------------------------------------------------------------- private messages

    private List<Msg> conversation(User me, int partner) {
        return msgs.stream().filter(m -> !m.hidden.contains(me.id)
                && (m.from == me.id && m.to == partner || m.from == partner && m.to == me.id))
                .sorted(Comparator.comparingInt((Msg m) -> -m.id)).toList();
    }

    private Object chats(User me, Map<String, String> q) {
        Map<Integer, List<Msg>> byPartner = new LinkedHashMap<>();
        msgs.stream().filter(m -> (m.from == me.id || m.to == me.id) && !m.hidden.contains(me.id))
                .sorted(Comparator.comparingInt((Msg m) -> -m.id))
                .forEach(m -> byPartner.computeIfAbsent(m.from == me.id ? m.to : m.from, k -> new ArrayList<>()).add(m));
        List<Object> rows = new ArrayList<>();
        byPartner.forEach((pid, list) -> {
            User p = users.get(pid);
            Msg last = list.get(0);
            rows.add(obj("user_id", p.id, "login", nick(p), "name", p.name, "photo", avatar(p), "photo_full", avatar(p),
                    "photo_thumb", avatar(p), "online", online(p), "vip", vip(p) ? 1 : 0,
                    "count_new", list.stream().filter(m -> m.to == me.id && !m.read).count(),
                    "ID", last.id, "author_id", last.from, "last_mess", fmt(last.created), "last_text", last.content,
                    "msg_data", last.data, "msg_type", last.type, "status_mess", last.read ? 1 : 0));
        });
        if (!q.containsKey("page")) return obj("data", rows);
        return page(rows, q, "page.chats", "page", r -> r);
    }

    private Object messages(User me, Map<String, String> q) {
        User p = user(intv(q, "user_id", 0));
        List<Msg> list = conversation(me, p.id);
        Function<Msg, Object> row = m -> obj("ID", m.id, "author_mess", m.from, "adressat_mess", m.to,
                "content_mess", m.content, "msg_data", m.data, "msg_type", m.type, "status_mess", m.read ? 1 : 0,
                "date_mess", fmt(m.created));
        if (q.containsKey("last_msg")) {
            long last = parseLong(q.get("last_msg"), 0);
            return obj("data", list.stream().filter(m -> m.id > last).map(row).toList());
        }
        return page(list, q, "page.messages", "page", row);
    }

    private Object markRead(User me, Map<String, String> q) {
        Set<Long> ids = Data.list(q.get("ids")).stream().map(s -> parseLong(s, -1)).collect(Collectors.toSet());
        int n = 0;
        for (Msg m : msgs) {
            if (m.to == me.id && !m.read && ids.contains((long) m.id)) {
                m.read = true;
                n++;
            }
        }
        return obj("result", "ok", "count", n);
    }

    private Object addMessage(User me, Map<String, String> q) {
        User to = users.get(intv(q, "user_id", 0));
        if (to == null) throw err(StubServer.E1);
        if (to == me) throw err(StubServer.E7);
        String dataText = q.getOrDefault("msg_data", q.getOrDefault("msg", ""));
        if (dataText.isBlank() || "null".equals(dataText)) throw err(StubServer.E2);
        if (to.blocked.contains(me.id)) throw err(StubServer.E3);
        if (me.blocked.contains(to.id)) throw err(StubServer.E8);
        if (to.vipMsg && vip(to) && !vip(me)) throw err(StubServer.E4);
        boolean talked = msgs.stream().anyMatch(m -> m.from == me.id && m.to == to.id || m.from == to.id && m.to == me.id);
        if (!talked && !vip(me)) {
            int price = data.cfgInt("price.message");
            if (me.coins < price) throw err(StubServer.E6);
            me.coins -= price;
        }
        Msg m = new Msg();
        m.id = seq++;
        m.from = me.id;
        m.to = to.id;
        m.data = dataText;
        m.content = q.getOrDefault("msg", dataText);
        m.type = "sticker".equals(q.get("msg_type")) ? "sticker" : "text";
        m.created = now();
        msgs.add(m);
        return obj("result", "ok", "id", m.id);
    }

    private Object removeMessage(User me, Map<String, String> q) {
        int id = intv(q, "msg_id", 0);
        Msg m = msgs.stream().filter(x -> x.id == id && (x.from == me.id || x.to == me.id) && !x.hidden.contains(me.id))
                .findFirst().orElseThrow(() -> err("message not found"));
        m.hidden.add(me.id);
        return obj("result", "ok");
    }

    private Object removeChat(User me, Map<String, String> q) {
        List<Msg> list = conversation(me, intv(q, "chat_id", 0));
        if (list.isEmpty()) throw err("chat not found");
        list.forEach(m -> m.hidden.add(me.id));
        return obj("result", "ok", "count", list.size());
    }

    // ---------------------------------------------------------------- group chats

    private int watching(long theme) {
        long since = now() - data.cfgInt("online_minutes") * 60_000L;
        return (int) watchers.getOrDefault(theme, Map.of()).values().stream().filter(t -> t >= since).count();
    }

    private Map<String, String> theme(Map<String, String> q) {
        Map<String, String> t = data.byId("theme", parseLong(q.get("theme_id"), -1));
        if (t == null) throw err("group chat not found");
        return t;
    }

    private Object groupThemes(Map<String, String> q) {
        return page(data.rows("theme"), q, "page.group", "page", t -> obj("id", Long.parseLong(t.get("id")),
                "name", t.get("name"), "description", t.get("description"), "img", IMG + "theme-" + t.get("id") + ".png",
                "lang", t.get("lang"), "watching", watching(Long.parseLong(t.get("id")))));
    }

    private Object groupPosts(User me, Map<String, String> q) {
        long theme = Long.parseLong(theme(q).get("id"));
        watchers.computeIfAbsent(theme, k -> new HashMap<>()).put(me.id, now());
        List<GroupPost> list = groupPosts.stream().filter(p -> p.theme() == theme)
                .sorted(Comparator.comparingInt((GroupPost p) -> -p.id())).toList();
        Map<String, Object> r = page(list, q, "page.group", "page", p -> {
            User a = users.get(p.aid()), rc = users.get(p.recipient());
            return obj("id", p.id(), "datetime", seconds(p.created()), "author_id", p.aid(), "name", a.name,
                    "recipient_id", p.recipient(), "recipient_name", rc == null ? null : rc.name, "content", p.content(),
                    "data", p.data(), "type", p.type(), "user_photo", avatar(a), "is_my", p.aid() == me.id, "vip", vip(a) ? 1 : 0);
        });
        r.put("watching", watching(theme));
        return r;
    }

    private Object groupPostAdd(User me, Map<String, String> q) {
        long theme = Long.parseLong(theme(q).get("id"));
        String dataText = txt(q, "data").isBlank() ? txt(q, "content") : txt(q, "data");
        if (dataText.isBlank()) throw err("message is empty");
        int recipient = intv(q, "recipient_id", 0);
        if (recipient != 0) {
            User rc = user(recipient);
            if (rc.blocked.contains(me.id)) throw err("You are in this user's blacklist");
        }
        int price = data.cfgInt("price.group_post");
        if (!vip(me) && price > 0) {
            if (me.coins < price) throw err("Not enough coins to post in the group chat");
            me.coins -= price;
        }
        GroupPost p = new GroupPost(seq++, theme, me.id, recipient, txt(q, "content").isBlank() ? dataText : txt(q, "content"),
                dataText, "sticker".equalsIgnoreCase(q.get("type")) ? "sticker" : "text", now());
        groupPosts.add(p);
        watchers.computeIfAbsent(theme, k -> new HashMap<>()).put(me.id, now());
        return obj("result", "ok", "id", p.id());
    }

    private Object groupPostDelete(User me, Map<String, String> q) {
        int id = intv(q, "post_id", 0);
        GroupPost p = groupPosts.stream().filter(x -> x.id() == id).findFirst().orElseThrow(() -> err("post not found"));
        if (p.aid() != me.id) throw err("not your post");
        groupPosts.remove(p);
        return obj("result", "ok");
    }

    // ---------------------------------------------------------------- items: photos, gallery posts, articles, results

    static final Comparator<Item> NEWEST = Comparator.comparingLong((Item it) -> -it.up).thenComparingInt(it -> -it.id);

    /** The item named by query key, of the given kind ('*' any); missing: an error, or for detail forms too. */
    private Item item(Map<String, String> q, String key, char kind, boolean countView) {
        Item it = items.get(intv(q, key, 0));
        if (it == null || kind != '*' && it.kind != kind) throw err("not found");
        if (countView) it.views++;
        return it;
    }

    private List<Item> filterItems(char kind, User me, Map<String, String> q) {
        String kw = keyword(q);
        long rubric = parseLong(q.get("filtr_rubric_id"), -1), sub = parseLong(q.get("filtr_sub_rubric_id"), -1);
        Predicate<Item> p = it -> it.kind == kind;
        if (kind != 'A') {
            p = p.and(it -> !users.get(it.aid).blocked.contains(me.id) || it.aid == me.id);
            if (isTrue(q, "filtr_my")) p = p.and(it -> it.aid == me.id);
            if (isTrue(q, "filtr_following")) p = p.and(it -> me.following.contains(it.aid));
            if (isTrue(q, "filtr_male")) p = p.and(it -> users.get(it.aid).gender.equals("male"));
            if (isTrue(q, "filtr_female")) p = p.and(it -> users.get(it.aid).gender.equals("female"));
        }
        if (rubric != -1) p = p.and(it -> it.rubric == rubric);
        if (sub != -1) p = p.and(it -> it.subRubric == sub);
        if (kw != null) p = p.and(it -> has(it.title, kw) || has(it.content, kw) || has(it.comment, kw)
                || it.kind != 'A' && has(users.get(it.aid).name, kw));
        return items.values().stream().filter(p).sorted(NEWEST).toList();
    }

    private int commentCount(Item it) {
        String t = "i" + it.id;
        return (int) comments.stream().filter(c -> c.target().equals(t)).count();
    }

    private Map<String, Object> galleryPost(Item it, User me) {
        User a = users.get(it.aid);
        return obj("id", it.id, "title", it.title, "date", fmt(it.created), "count_comment", commentCount(it),
                "count_like", it.likes.size(), "my_like", it.likes.contains(me.id) ? 1 : 0, "views", it.views, "aid", a.id,
                "user_nicename", nick(a), "display_name", a.name, "photo_full", avatar(a), "photo_thumb", avatar(a),
                "vip", vip(a) ? 1 : 0, "photos", it.pics.stream().map(p -> obj("photo", p.url(), "date", fmt(it.created),
                        "width", p.width(), "height", p.height())).toList());
    }

    private Map<String, Object> photoRow(Item it, User me) {
        User a = users.get(it.aid);
        return obj("id", it.id, "aid", a.id, "title", it.title, "date", fmt(it.created), "count_comment", commentCount(it),
                "count_like", it.likes.size(), "my_like", it.likes.contains(me.id) ? 1 : 0, "photo", it.pics.get(0).url(),
                "user_nicename", nick(a), "display_name", a.name, "photo_full", avatar(a), "photo_thumb", avatar(a),
                "vip", vip(a) ? 1 : 0, "views", it.views);
    }

    private Object photoGalleryDetail(User me, Map<String, String> q) {
        Item it = items.get(intv(q, "post_id", 0));
        if (it == null || it.kind != 'G') return obj("data", null);
        it.views++;
        return obj("data", galleryPost(it, me));
    }

    private Object imageList(User me, Map<String, String> q) {
        User owner = user(intv(q, "id", 0));
        char kind = "gallery".equals(q.get("type")) ? 'P' : 'G';
        List<Item> list = items.values().stream().filter(it -> it.kind == kind && it.aid == owner.id).sorted(NEWEST).toList();
        return oldestFirst(page(list, q, "page.photos", "page", it -> obj("post_id", it.id, "title", it.title, "date", fmt(it.created),
                "count_comment", commentCount(it), "count_like", it.likes.size(), "my_like", it.likes.contains(me.id) ? 1 : 0,
                "img", it.pics.isEmpty() ? null : it.pics.get(0).url())));
    }

    private Object postUp(User me, Map<String, String> q) {
        Item it = item(q, "post_id", 'G', false);
        if (it.aid != me.id) throw err("not your post");
        int price = data.cfgInt("price.post_up");
        if (me.coins < price) throw err("not enough coins");
        me.coins -= price;
        it.up = now();
        return obj("result", "ok", "score", me.coins);
    }

    private Object deleteItem(User me, Item it) {
        if (it.aid != me.id) throw err("not yours");
        items.remove(it.id);
        comments.removeIf(c -> c.target().equals("i" + it.id));
        for (Pic p : it.pics) files.remove(p.url().substring(FILES.length()));
        return obj("result", "ok");
    }

    private Object imageAdd(User me, Map<String, String> q, Map<String, List<Part>> parts) {
        if (intv(q, "id", me.id) != me.id) throw err("id does not match the token");
        String type = txt(q, "type");
        if (!type.equals("gallery") && !type.equals("before_after_galery")) throw err("unknown type: " + type);
        List<Part> images = parts.getOrDefault("content[]", List.of()).stream().filter(p -> p.data().length > 0).toList();
        if (images.isEmpty()) throw err("no images");
        Part t = first(parts, "title");
        String title = t == null ? txt(q, "title") : URLDecoder.decode(t.text(), StandardCharsets.UTF_8);
        List<String> urls = new ArrayList<>();
        Item first = null;
        for (Part p : images) {
            Item it = first == null || type.equals("gallery") ? newItem(type.equals("gallery") ? 'P' : 'G', me.id, title) : first;
            if (first == null) first = it;
            Pic pic = storeFile(p, "photo-" + it.id);
            it.pics.add(pic);
            urls.add(pic.url());
        }
        return obj("post_url", SHARE + first.id, "data", urls);
    }

    Item newItem(char kind, int aid, String title) {
        Item it = new Item();
        it.id = seq++;
        it.kind = kind;
        it.aid = aid;
        it.title = title == null ? "" : title;
        it.created = it.up = now();
        items.put(it.id, it);
        return it;
    }

    private Map<String, Object> article(Item it, User me) {
        return obj("id", it.id, "title", it.title, "post_image", IMG + "article-" + it.id + ".png", "post_url", SHARE + it.id,
                "date", fmt(it.created), "content", it.content, "count_comment", commentCount(it),
                "my_like", it.likes.contains(me.id) ? 1 : 0, "count_like", it.likes.size(), "views", it.views,
                "rubric_id", it.rubric, "sub_rubric_id", it.subRubric);
    }

    private Object articleFilters() {
        List<Object> rubrics = new ArrayList<>(), subs = new ArrayList<>();
        for (Map<String, String> r : data.rows("rubric")) {
            long id = Long.parseLong(r.get("id"));
            if (r.get("parent").isEmpty()) {
                rubrics.add(obj("id", id, "name", r.get("name"), "subrubriks", data.rows("rubric").stream()
                        .filter(s -> s.get("parent").equals(r.get("id"))).map(s -> s.get("id")).toList()));
            } else {
                subs.add(obj("id", id, "name", r.get("name"), "rubric_id", Long.parseLong(r.get("parent"))));
            }
        }
        return obj("Rubric", rubrics, "Sub Rubric", subs);
    }

    private Object addResult(User me, Map<String, String> q) {
        String name = txt(q, "name").trim();
        if (name.isEmpty()) throw err("exercise name required");
        Item it = newItem('R', me.id, name);
        it.comment = txt(q, "comment");
        it.location = txt(q, "location");
        it.weight = parseDoubleOr(q.get("result_weight"));
        it.weightUnit = "pound".equals(q.get("result_weight_unit")) ? "pound" : "kg";
        it.quantity = (int) parseDoubleOr(q.get("result_quantity"));
        it.time = txt(q, "result_time");
        it.distance = parseDoubleOr(q.get("result_distance"));
        it.distanceUnit = "miles".equals(q.get("result_distance_unit")) ? "miles" : "km";
        return obj("result", "ok", "id", it.id, "post_url", SHARE + it.id);
    }

    /**
     * Spelled as the app's Result readers expect: display_name carries the result's comment (mapped
     * to user_comment) and user_gender is "males" / "female" / "" (Main and ResultActivity compare
     * with "males").
     */
    private Map<String, Object> result(Item it, User me) {
        User a = users.get(it.aid);
        return obj("id", it.id, "aid", a.id, "name", it.title, "date", fmt(it.created),
                "result", obj("weight", it.weight, "quantity", it.quantity, "distance", it.distance, "time", it.time,
                        "weight_unit", it.weightUnit, "distance_unit", it.distanceUnit),
                "display_name", it.comment, "user_nicename", a.name, "photo_thumb", avatar(a),
                "user_gender", a.gender.equals("male") ? "males" : a.gender.equals("female") ? "female" : "",
                "vip", vip(a) ? 1 : 0, "count_like", it.likes.size(), "confirm_model", it.confirms.size(),
                "count_comment", commentCount(it), "my_like", it.likes.contains(me.id) ? 1 : 0,
                "my_confirm", it.confirms.contains(me.id) ? 1 : 0, "location", it.location);
    }

    /**
     * For articles, photos and gallery posts "like" is the wanted state (1 like, 0 unlike), as
     * their screens send it. For shared results it is the state the client shows before the click
     * (ResultLikeListener / ResultConfirmListener send it and flip after the answer), so the server
     * sets the opposite. "rating" is the new count.
     */
    private Object like(User me, Item it, Map<String, String> q, boolean confirm) {
        if (confirm && it.aid == me.id) throw err("you cannot confirm your own result");
        Set<Integer> set = confirm ? it.confirms : it.likes;
        boolean want = "1".equals(q.get("like")) || "true".equals(q.get("like"));
        if (it.kind == 'R' ? !want : want) set.add(me.id);
        else set.remove(me.id);
        return obj("hasError", false, "rating", set.size(), "result", "ok");
    }

    // ---------------------------------------------------------------- comments

    private List<Comment> commentsOf(String target) {
        return comments.stream().filter(c -> c.target().equals(target)).toList();
    }

    private Map<String, Object> comment(Comment c, User me) {
        User a = users.get(c.aid());
        return obj("id", c.id(), "author", a.name, "date", fmt(c.created()), "content", c.content(), "aid", a.id,
                "vip", vip(a) ? 1 : 0, "is_my", a == me, "photo", avatar(a));
    }

    private Object addComment(User me, String target, Map<String, String> q) {
        String content = txt(q, "content").trim();
        if (content.isEmpty()) throw err("comment is empty");
        Comment c = new Comment(seq++, target, me.id, content, now());
        comments.add(c);
        return obj("result", "ok", "id", c.id());
    }

    /** The author of a comment, or the author of the commented item, may delete it. */
    private Object deleteComment(User me, int id, char prefix) {
        Comment c = comments.stream().filter(x -> x.id() == id && x.target().charAt(0) == prefix).findFirst()
                .orElseThrow(() -> err("comment not found"));
        Item it = prefix == 'i' ? items.get(Integer.parseInt(c.target().substring(1))) : null;
        if (c.aid() != me.id && (it == null || it.aid != me.id)) throw err("not your comment");
        comments.remove(c);
        return obj("result", "ok");
    }

    // ---------------------------------------------------------------- market

    private Map<String, String> product(Map<String, String> q) {
        Map<String, String> p = data.byId("product", parseLong(q.get("product_id"), -1));
        if (p == null) throw err("product not found");
        return p;
    }

    private static long productId(Map<String, String> p) {
        return Long.parseLong(p.get("id"));
    }

    private List<Map<String, String>> offersOf(long productId) {
        return data.rows("offer").stream().filter(o -> Long.parseLong(o.get("product")) == productId)
                .sorted(Comparator.comparing(o -> new BigDecimal(o.get("price")))).toList();
    }

    private static String name(Data d, String table, String id) {
        Map<String, String> r = id == null || id.isEmpty() ? null : d.byId(table, Long.parseLong(id));
        return r == null ? null : r.get("name");
    }

    private double rating(long productId) {
        Map<Integer, Integer> r = ratings.getOrDefault(productId, Map.of());
        return r.isEmpty() ? 0 : Math.round(r.values().stream().mapToInt(i -> i).average().orElse(0) * 10) / 10.0;
    }

    private Map<String, Object> product(Map<String, String> p, User me, boolean detail) {
        long id = productId(p);
        List<Map<String, String>> offers = offersOf(id);
        Set<Integer> favs = favourites.getOrDefault(id, Set.of());
        Map<String, Object> r = obj("product_id", id, "product_name", p.get("name"),
                "product_short_description", p.get("short"), "product_image_thumb", IMG + "product-" + id + ".png",
                "product_manufacturer_name", name(data, "manufacturer", p.get("manufacturer")),
                "product_category_name", name(data, "category", p.get("category")),
                "product_kind_name", name(data, "kind", p.get("kind")), "product_type_name", name(data, "type", p.get("type")),
                "product_value", p.get("value"), "product_value_type", p.get("value_type"),
                "product_price_min", offers.isEmpty() ? null : offers.get(0).get("price"),
                "product_price_max", offers.isEmpty() ? null : offers.get(offers.size() - 1).get("price"),
                "product_count_like", ratings.getOrDefault(id, Map.of()).size(), "product_count_coment", commentsOf("p" + id).size(),
                "product_my_like", favs.contains(me.id) ? 1 : 0, "product_rating", rating(id),
                "product_my_rating", ratings.getOrDefault(id, Map.of()).getOrDefault(me.id, 0));
        if (detail) {
            List<String> images = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(p.get("images").isEmpty() ? "0" : p.get("images")); i++) {
                images.add(IMG + "product-" + id + "-" + i + ".png");
            }
            r.put("product_images", images);
            r.put("product_full_description", p.get("description"));
            r.put("product_directions", emptyToNull(p.get("directions")));
            r.put("product_ingredients", emptyToNull(p.get("ingredients")));
            r.put("product_portion", emptyToNull(p.get("portion")));
            r.put("product_portion_count", emptyToNull(p.get("portion_count")));
            r.put("currency_name", data.cfg("currency"));
        }
        return r;
    }

    private Object products(User me, Map<String, String> q) {
        String kw = keyword(q);
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : data.rows("product")) {
            long id = productId(p);
            if (kw != null && !(has(p.get("name"), kw) || has(p.get("short"), kw) || has(p.get("description"), kw))) continue;
            if (!matches(q, "filtr_manufacturer_id", p.get("manufacturer")) || !matches(q, "filtr_category_id", p.get("category"))
                    || !matches(q, "filtr_kind_id", p.get("kind")) || !matches(q, "filtr_type_id", p.get("type"))) continue;
            if (isTrue(q, "filtr_liked") && !favourites.getOrDefault(id, Set.of()).contains(me.id)) continue;
            List<Map<String, String>> offers = offersOf(id);
            Double min = parseDouble(q.get("filtr_price_min")), max = parseDouble(q.get("filtr_price_max"));
            if (min != null || max != null) {
                if (offers.isEmpty()) continue;
                double lo = Double.parseDouble(offers.get(0).get("price"));
                double hi = Double.parseDouble(offers.get(offers.size() - 1).get("price"));
                if (min != null && hi < min || max != null && lo > max) continue;
            }
            list.add(p);
        }
        Map<String, Object> r = page(list, q, "page.products", "page", p -> product(p, me, false));
        r.put("currency_name", data.cfg("currency"));
        return r;
    }

    private static boolean matches(Map<String, String> q, String key, String value) {
        String v = q.get(key);
        return v == null || v.isEmpty() || v.equals(value);
    }

    private Object rate(User me, Map<String, String> q) {
        long id = productId(product(q));
        int rating = intv(q, "product_rating", 0);
        if (rating < 1 || rating > 5) throw err("rating must be 1 to 5");
        ratings.computeIfAbsent(id, k -> new HashMap<>()).put(me.id, rating);
        return obj("result", "ok", "product_rating", rating(id), "product_my_rating", rating);
    }

    private Object favourite(User me, Map<String, String> q) {
        long id = productId(product(q));
        Set<Integer> favs = favourites.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (!favs.remove(me.id)) favs.add(me.id);
        return obj("result", "ok", "product_my_like", favs.contains(me.id) ? 1 : 0);
    }

    private Object productFilters() {
        List<Double> prices = data.rows("offer").stream().map(o -> Double.parseDouble(o.get("price"))).sorted().toList();
        List<Integer> rate = new ArrayList<>();
        if (!prices.isEmpty()) {
            int lo = (int) Math.floor(prices.get(0) / 10) * 10, hi = (int) Math.ceil(prices.get(prices.size() - 1) / 10) * 10;
            int step = Math.max(10, (int) Math.ceil((hi - lo) / 40.0) * 10);
            for (int v = lo; v < hi; v += step) rate.add(v);
            rate.add(hi);
        }
        Function<String, List<Object>> plain = t -> data.rows(t).stream()
                .map(r -> (Object) obj("id", Long.parseLong(r.get("id")), "name", r.get("name"))).toList();
        Function<String[], List<Object>> linked = a -> data.rows(a[0]).stream().map(r -> (Object) obj("id",
                Long.parseLong(r.get("id")), "name", r.get("name"), a[1], Data.list(r.get(a[2])).stream().map(Long::parseLong).toList()))
                .toList();
        return List.of(obj("name", "PriceRate", "data", rate), obj("name", "Manufacturer", "data", plain.apply("manufacturer")),
                obj("name", "Type", "data", plain.apply("type")),
                obj("name", "Kind", "data", linked.apply(new String[] {"kind", "type_id_list", "types"})),
                obj("name", "Category", "data", linked.apply(new String[] {"category", "kind_id_list", "kinds"})));
    }

    private Map<String, String> shopRow(Map<String, String> q) {
        Map<String, String> s = data.byId("shop", parseLong(q.get("shop_id"), -1));
        if (s == null) throw err("shop not found");
        return s;
    }

    private Map<String, Object> shop(Map<String, String> s, boolean detail) {
        long id = Long.parseLong(s.get("id"));
        Map<String, Object> r = obj("shop_id", id, "shop_name", s.get("name"), "shop_logo", IMG + "shop-" + id + ".png",
                "shop_phones", Data.list(s.get("phones")), "shop_rating", Double.parseDouble(s.get("rating")));
        if (detail) {
            r.putAll(obj("shop_delivery", s.get("delivery"), "shop_deliverytype", s.get("delivery_type"),
                    "shop_paytype", s.get("pay_type"), "shop_address", s.get("address"), "shop_working_time", s.get("working_time"),
                    "shop_url", s.get("url"), "shop_description", s.get("description")));
        }
        return r;
    }

    private Object offers(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> o : offersOf(productId(p))) {
            Map<String, String> s = data.byId("shop", Long.parseLong(o.get("shop")));
            Map<String, Object> r = shop(s, false);
            r.putAll(obj("shop_offer_url", s.get("url") + "/product/" + p.get("id"), "shop_offer_callback", s.get("callback"),
                    "shop_offer_price", o.get("price"), "shop_offer_price_currency", data.cfg("currency")));
            out.add(r);
        }
        return out;
    }

    private Object shopCallback(User me, Map<String, String> q) {
        Map<String, String> s = shopRow(q);
        // The shop screen asks without a product (-1), as shop_offer_call does.
        long pid = parseLong(q.get("product_id"), -1) == -1 ? -1 : productId(product(q));
        String phone = txt(q, "user_phone").trim();
        if (!"1".equals(s.get("callback"))) throw err("this shop does not call back");
        if (phone.isEmpty()) throw err("phone number required");
        callbacks.add(obj("user_id", me.id, "shop_id", Long.parseLong(s.get("id")), "product_id", pid, "user_phone", phone, "date", fmt(now())));
        return obj("result", "ok");
    }

    private Object shopCall(User me, Map<String, String> q) {
        Map<String, String> s = shopRow(q);
        calls.add(obj("user_id", me.id, "shop_id", Long.parseLong(s.get("id")), "product_id", parseLong(q.get("product_id"), -1),
                "user_phone", txt(q, "user_phone"), "shop_phone", txt(q, "shop_phone"),
                "duration_call", parseLong(q.get("duration_call"), 0), "date", fmt(now())));
        return obj("result", "ok");
    }

    // ---------------------------------------------------------------- coins and VIP

    private Object buyVip(User me, Map<String, String> q) {
        if (!"week".equals(q.get("pay_method"))) throw err("unknown pay_method");
        int price = data.cfgInt("price.vip_week");
        if (me.coins < price) throw err("not enough coins");
        me.coins -= price;
        me.vipUntil = Math.max(now(), me.vipUntil) + data.cfgInt("vip_week_days") * 86_400_000L;
        return obj("result", "ok", "vip_finish", fmt(me.vipUntil), "score", me.coins);
    }

    private Object setVipMsg(User me, Map<String, String> q) {
        boolean on = "1".equals(q.get("vip"));
        if (on && !vip(me)) throw err("VIP status required");
        me.vipMsg = on;
        return obj("result", "ok", "vip_msg", on ? 1 : 0);
    }

    private Object addMord(User me, Map<String, String> q) {
        String type = txt(q, "type"), comment = txt(q, "comment").trim();
        if (!type.equals("big") && !type.equals("small")) throw err("unknown type: " + type);
        if (comment.length() > 100) throw err("comment longer than 100 characters");
        boolean big = type.equals("big");
        int price = data.cfgInt(big ? "price.top" : "price.line");
        if (me.coins < price) throw err("not enough coins");
        me.coins -= price;
        List<Entry> list = big ? top : line;
        list.removeIf(e -> e.userId() == me.id);
        list.add(0, new Entry(me.id, comment.isEmpty() ? null : comment));
        int size = data.cfgInt(big ? "top.size" : "line.size");
        while (list.size() > size) list.remove(list.size() - 1);
        return obj("result", "ok", "score", me.coins);
    }

    /** Issues a payload for verify_payload: {json, signature}; only issued, unused payloads verify. */
    String[] issuePayload(int userId, int coins) {
        user(userId);
        String order = HexFormat.of().formatHex(bytes(8));
        String json = Json.write(obj("order_id", order, "user_id", userId, "coins", coins));
        String signature = HexFormat.of().formatHex(bytes(16));
        payloads.put(signature, new Payload(json, userId, coins));
        return new String[] {json, signature};
    }

    private Object verifyPayload(User me, Map<String, String> q) {
        String signature = txt(q, "signature");
        Payload p = payloads.get(signature);
        if (p == null || usedPayloads.contains(signature) || p.userId() != me.id || !p.json().equals(txt(q, "json").trim())) {
            throw err("payload rejected");
        }
        usedPayloads.add(signature);
        me.coins += p.coins();
        return obj("result", "ok", "score", me.coins);
    }

    // ---------------------------------------------------------------- emoticons and adverts

    private String emoticonPath(int index) {
        Map<String, String> e = data.rows("emoticon").get(index);
        return e.get("type") + "s/" + (index + 1) + ".png";
    }

    private Map<String, Object> emoticons(String lang) {
        List<Map<String, String>> rows = data.rows("emoticon");
        List<Object> list = new ArrayList<>();
        CRC32 crc = new CRC32();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> e = rows.get(i);
            list.add(obj("Code", e.get("code"), "Url", emoticonPath(i), "Available", Boolean.parseBoolean(e.get("available")),
                    "Type", e.get("type")));
            crc.update((e.get("code") + "|" + e.get("type") + "|" + e.get("available") + "\n").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> r = obj("Version", Long.toHexString(crc.getValue()));
        for (String l : Data.list(data.cfg("emoticons.langs"))) r.put(l, list);
        r.put(lang, list);
        return r;
    }

    private byte[] emoticonZip() {
        if (emoticonZip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                List<Map<String, String>> rows = data.rows("emoticon");
                for (int i = 0; i < rows.size(); i++) {
                    zip.putNextEntry(new ZipEntry(emoticonPath(i)));
                    int size = rows.get(i).get("type").equals("sticker") ? 96 : 32;
                    zip.write(StubServer.png(size, size, rows.get(i).get("code")));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            emoticonZip = bytes.toByteArray();
        }
        return emoticonZip;
    }

    private Object adverts() {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map<String, String> a : data.rows("advert")) {
            r.put(a.get("id"), obj("id", emptyToNull(a.get("target")), "title", a.get("title"), "description", a.get("description"),
                    "image", IMG + "advert-" + a.get("id") + ".png", "icon", IMG + "advert-" + a.get("id") + "-icon.png",
                    "actionDescription", a.get("action_description"), "action", a.get("action"),
                    "screen", emptyToNull(a.get("screen")), "shop", emptyToNull(a.get("shop")), "url", emptyToNull(a.get("url"))));
        }
        return r;
    }

    // ---------------------------------------------------------------- files and share pages

    Pic storeFile(Part p, String prefix) {
        byte[] d = p.data();
        boolean png = d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P';
        String name = prefix + "-" + (fileSeq++) + (png ? ".png" : ".jpeg");
        files.put(name, new StoredFile(png ? "image/png" : "image/jpeg", d));
        int[] size = StubServer.imageSize(d);
        return new Pic(FILES + name, size == null ? null : size[0], size == null ? null : size[1]);
    }

    /** A small HTML page for the post_url links (articles, photos, gallery posts, results). */
    Reply sharePage(int id) {
        Item it = items.get(id);
        if (it == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(it.title)).append("</title></head><body><h1>").append(esc(it.title)).append("</h1>");
        if (it.kind == 'A') sb.append(it.content);
        if (it.kind == 'R') {
            List<String> facts = new ArrayList<>();
            if (it.weight != 0) facts.add(it.weight + " " + it.weightUnit);
            if (it.quantity != 0) facts.add(it.quantity + " times");
            if (!it.time.isEmpty()) facts.add(it.time);
            if (it.distance != 0) facts.add(it.distance + " " + it.distanceUnit);
            sb.append("<p>").append(esc(users.get(it.aid).name)).append(": ").append(esc(String.join(", ", facts)))
                    .append("</p><p>").append(esc(it.comment)).append("</p>");
        }
        for (Pic p : it.pics) sb.append("<img src=\"").append(p.url()).append("\">");
        return new Reply(200, "text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    static ApiError err(String message) {
        return new ApiError(200, message);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long millis) {
        return FMT.format(Instant.ofEpochMilli(millis).atOffset(ZONE));
    }

    /** Epoch seconds in the sense of the date strings: their server-zone time read in this machine's zone, as the app reads them. */
    static long seconds(long millis) {
        return Instant.ofEpochMilli(millis).atOffset(ZONE).toLocalDateTime().atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw err("user not found");
        return u;
    }

    boolean vip(User u) {
        return u.vipUntil > now();
    }

    boolean online(User u) {
        return now() - u.lastSeen < data.cfgInt("online_minutes") * 60_000L;
    }

    int followers(User u) {
        return (int) users.values().stream().filter(x -> x.following.contains(u.id)).count();
    }

    /** A user who has set no photo has none: "" (the app shows its own no-photo image). */
    static String avatar(User u) {
        return u.photo != null ? u.photo : "";
    }

    static String nick(User u) {
        return u.email.substring(0, Math.max(0, u.email.indexOf('@')));
    }

    /** Great-circle distance in km, rounded to 10 m; null when either position is unknown. */
    static Double distance(User a, User b) {
        if (a.lat == null || b.lat == null || a == b) return null;
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
        return Math.round(6371.0 * Math.acos(Math.max(-1, Math.min(1, c))) * 100) / 100.0;
    }

    private <T> Map<String, Object> page(List<T> all, Map<String, String> q, String sizeKey, String pageKey, Function<T, Object> f) {
        int size = data.cfgInt(sizeKey), p = Math.max(1, intv(q, "page", 1));
        List<Object> rows = all.stream().skip((long) (p - 1) * size).limit(size).map(f).toList();
        return obj("count_page", (all.size() + size - 1) / size, pageKey, p, "data", rows);
    }

    /**
     * GalleryPostService.loadPage and ProfileGalleryFragment reverse each page: sent oldest first,
     * the app shows it newest first.
     */
    private static Map<String, Object> oldestFirst(Map<String, Object> page) {
        List<Object> rows = new ArrayList<>((List<?>) page.get("data"));
        java.util.Collections.reverse(rows);
        page.put("data", rows);
        return page;
    }
    static Part first(Map<String, List<Part>> parts, String name) {
        List<Part> l = parts.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** The value, or "" when absent or the literal "null" the app sends for unset fields. */
    static String txt(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    static String opt(Map<String, String> q, String key, String old) {
        return q.containsKey(key) ? txt(q, key) : old;
    }

    static String keyword(Map<String, String> q) {
        String k = txt(q, "filtr_keyword").trim();
        return k.isEmpty() ? null : k.toLowerCase(Locale.ROOT);
    }

    static boolean has(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

    static boolean isTrue(Map<String, String> q, String key) {
        return "true".equalsIgnoreCase(q.get(key)) || "1".equals(q.get(key));
    }

    static int intv(Map<String, String> q, String key, int def) {
        return (int) parseLong(q.get(key), def);
    }

    static long parseLong(String s, long def) {
        try {
            return s == null || s.isBlank() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Double parseDouble(String s) {
        try {
            return s == null || s.isBlank() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double parseDoubleOr(String s) {
        Double d = parseDouble(s);
        return d == null ? 0 : d;
    }

    static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static String normGender(String g) {
        String s = g == null ? "" : g.trim().toLowerCase(Locale.ROOT);
        return s.equals("male") || s.equals("female") ? s : "undefined";
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") normalised to the full form; anything else gives "". */
    static String normDate(String s) {
        if (s == null || s.isBlank()) return "";
        try {
            return s.trim().length() <= 10 ? FMT.format(LocalDate.parse(s.trim()).atStartOfDay())
                    : FMT.format(LocalDateTime.parse(s.trim(), FMT));
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
