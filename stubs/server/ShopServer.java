// Stands in for the app's real shop server (shop.example, shop-api.example, api.example,
// backend.example, store-api.example: the /apk/... PHP endpoints) and for the SDK's server
// (/sdk/ads, /sdk/push), which cannot be had. One process serves http on 127.0.0.1:80 and https
// on 127.0.0.1:443; every answer is computed from the data file, the request's form and the state
// earlier requests built (kept in memory). Run: java ShopServer.java <data> <keystore.p12>
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.*;
import javax.net.ssl.*;

/**
 * All state lives in static fields. load fills the catalogue once, before the servers start. The
 * request-built maps below change only inside route, which handle calls under the class lock, so
 * the http and https thread pools never touch them at the same time.
 */
public class ShopServer {
    /**
     * Items per page in page; with pagen=3 the answer holds items 8 to 11 of the list.
     */
    static final int PAGE = 4;
    static final String UTF = "; charset=UTF-8";
    static String appWeblog = "", merchant = "";
    static long packing;
    static final Map<String, String[]> shops = new LinkedHashMap<>(), cats = new LinkedHashMap<>(),
            ostans = new LinkedHashMap<>(), trackers = new HashMap<>();
    /**
     * Sorted by id, so post searches and a shop's posts come out in ascending id order.
     */
    static final Map<Integer, String[]> posts = new TreeMap<>();
    /**
     * Discount codes, stored upper-case, each mapped to a whole percent.
     */
    static final Map<String, Integer> offs = new HashMap<>();
    /**
     * Only posts with a stock field appear here; a post with no entry has no cap.
     */
    static final Map<Integer, Integer> stock = new HashMap<>();
    static final List<String[]> slides = new ArrayList<>();
    // state built by requests
    static final Map<Integer, Integer> views = new HashMap<>();
    /**
     * userp to the sex given at sign-up.
     */
    static final Map<String, String> users = new HashMap<>();
    /**
     * userp to favourite post ids, kept as Integer so details can test them against an int id.
     */
    static final Map<String, Set<Object>> favs = new HashMap<>();
    /**
     * userp to the weblog names of followed shops (String keys).
     */
    static final Map<String, Set<Object>> follows = new HashMap<>();
    static final List<Map<String, Object>> orders = new ArrayList<>();
    static final List<Map<String, String>> messages = new ArrayList<>(), reports = new ArrayList<>();
    /**
     * Tracker to a token-keyed map of "type|time", so a token sent twice counts once.
     */
    static final Map<String, Map<String, String>> pushes = new HashMap<>();
    /**
     * Generated picture bytes, keyed by request path.
     */
    static final Map<String, byte[]> pngs = new HashMap<>();

    /**
     * Both servers share the handler and the static state. a[0] is the data file and a[1] a PKCS12
     * keystore whose store and key use the same fixed password.
     */
    public static void main(String[] a) throws Exception {
        load(Path.of(a[0]));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        s.createContext("/", ShopServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(8));
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are passed, for the server's own certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer ss = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        ss.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ss.createContext("/", ShopServer::handle);
        ss.setExecutor(Executors.newFixedThreadPool(8));
        s.start();
        ss.start();
        System.out.println("ShopServer on 127.0.0.1:80 and :443");
    }

    /**
     * Reads the pipe-separated data file; the -1 limit keeps empty trailing fields. Post fields: 1
     * id, 2 shop weblog, 3 category id, 4 title, 5 price, 6 stock (empty for no cap), 7 buy link
     * or mode, 8 pictures separated by ';', 9 text, 10 file link, 11 file format. Shop fields: 1
     * weblog, 2 title, 3 picture, 4 and 5 phones, 6 address, 7 domain, 8 payment flag. Province
     * fields: 1 name, 2 send cost, 3 comma-separated cities.
     */
    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "app": appWeblog = f[1]; merchant = f[2]; break;
                case "shop": shops.put(f[1], f); break;
                case "cat": cats.put(f[1], f); break;
                case "post": int id = Integer.parseInt(f[1]); posts.put(id, f);
                    if (!f[6].isEmpty()) stock.put(id, Integer.parseInt(f[6])); break;
                case "slide": slides.add(f); break;
                case "ostan": ostans.put(f[1], f); break;
                case "packing": packing = Long.parseLong(f[1]); break;
                case "off": offs.put(f[1].toUpperCase(), Integer.parseInt(f[2])); break;
                case "tracker": trackers.put(f[1], f); break;
                // An unknown record kind stops loading, so main never starts the servers on a
                // partly read file.
                default: throw new IOException("unknown record: " + line);
            }
        }
    }

    /**
     * For each request, the query and the body are parsed into one form map, and body values
     * replace query values with the same key. route then picks the answer, a triple of status,
     * content type and body, which is written out here.
     */
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // A missing Host header becomes the text "null". The port suffix is stripped, so
            // "host:443" and "host" route alike.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object[] r;
            synchronized (ShopServer.class) { r = route(host, path, p); }
            System.out.println(r[0] + " " + ex.getRequestMethod() + " " + host + path + " " + p);
            byte[] b = r[2] instanceof byte[] ? (byte[]) r[2] : ((String) r[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) r[1]);
            // A length of -1 tells HttpServer there is no body, which is how an empty list ("") is
            // sent.
            ex.sendResponseHeaders((Integer) r[0], b.length == 0 ? -1 : b.length);
            if (b.length > 0) ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * Splits a form string on '&' and URL-decodes each key and value, so '+' becomes a space. A
     * key with no '=' gets "", a repeated key keeps its last value, and null input adds nothing.
     */
    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue; // Volley ends the form with '&'
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers are {status, content type, body}, where the body is a String or a byte array, as
     * handle expects.
     */
    static Object[] ans(int code, String type, Object body) { return new Object[]{code, type, body}; }
    static Object[] html(String body) { return ans(200, "text/html" + UTF, body); }
    /**
     * The app's yes/no answer: {"print":"1"} or {"print":"0"}.
     */
    static Object[] print(boolean ok) { return html(js(o("print", ok ? "1" : "0"))); }

    /**
     * Picks the answer by path; unknown paths fall through to the post file and outside-page
     * lookups at the end, then to 404. userp, "" when absent, is the key for a user's favourites,
     * follows and sign-up.
     */
    @SuppressWarnings("unchecked")
    static Object[] route(String host, String path, Map<String, String> p) throws IOException {
        String userp = p.getOrDefault("userp", "");
        if (path.startsWith("/pic/") && path.endsWith(".png")) return ans(200, "image/png", png(path));
        switch (path) {
            case "/apk/user/zarinpal.php":
                // Only a weblog equal to the app's own gets the merchant id.
                return html(js(appWeblog.equals(p.get("weblog")) ? o("MerchantID", merchant) : o("print", "0")));
            case "/apk/user/city.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                String ostan = p.get("ostan");
                // Without ostan the province names are listed; an unknown province gives an empty
                // list, which is sent as an empty body.
                if (ostan == null) for (String name : ostans.keySet()) l.add(o("ostan", name));
                else if (ostans.containsKey(ostan))
                    for (String c : ostans.get(ostan)[3].split(",")) l.add(o("city", c));
                return html(list(l));
            }
            case "/apk/category.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String[] c : cats.values()) l.add(o("Id", Integer.parseInt(c[1]), "Title", c[2], "Pic", c[3]));
                return html(list(l));
            }
            case "/apk/user/cart.php": {
                Invoice inv = new Invoice(p);
                // Records wraps the app's list string in brackets, so it keeps the trailing comma,
                // as in [{...},{...},].
                return html("{\"Records\":[" + list(inv.lines) + "],\"Factor\":" + js(inv.factor) + "}");
            }
            case "/apk/user/buy.php": {
                Invoice inv = new Invoice(p);
                // The amount must equal the recomputed payment as a decimal string: for a payment
                // of 260000, "260000" passes and "260000.0" fails.
                if (inv.lines.isEmpty() || !String.valueOf(inv.payment).equals(p.get("amount"))) return print(false);
                // With no tracking reference the order is pending (status 1); any reference given
                // marks it ready (2).
                String ref = p.getOrDefault("rahgiri", "1");
                // stock is not lowered by orders: the server outlives test runs, so answers stay repeatable
                addOrder(p, inv.lines, ref, ref.equals("1") ? "1" : "2");
                return print(true);
            }
            case "/apk/user/buyfile.php": {
                String[] f = posts.get(intOr(p.get("id"), -1));
                String ref = p.getOrDefault("rahgiri", "");
                // Only posts whose Buylink is "2" are sold as files, and only with a real
                // reference, neither empty nor "1".
                if (f == null || !f[7].equals("2") || ref.isEmpty() || ref.equals("1")) return print(false);
                addOrder(p, List.of(o("Id", Integer.parseInt(f[1]), "Title", f[4], "Number", 1, "Value", f[5], "Pic", row(f).get("Pic"))),
                        ref, "4"); // status codes as RahgiriAdapter2 shows them: 1 pending, 2 ready, 4 delivered
                return html(js(o("Link", f[10], "Format", f[11])));
            }
            case "/apk/user/ckdphone.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                String phone = p.getOrDefault("phone", "").trim();
                // A blank phone matches nothing, so orders saved without a phone are never listed.
                for (Map<String, Object> ord : orders)
                    if (!phone.isEmpty() && phone.equals(ord.get("phone")))
                        l.add(o("Rahgiri", ord.get("Rahgiri"), "date", ord.get("date"), "time", ord.get("time")));
                return html(list(l));
            }
            case "/apk/user/rahgiri.php": {
                // The first order with the tracking code answers with its items; an unknown or
                // missing code gives an empty body.
                for (Map<String, Object> ord : orders)
                    if (ord.get("Rahgiri").equals(p.get("rahgiri")))
                        return html(list((List<Map<String, Object>>) ord.get("items")));
                return html("");
            }
            case "/apk/contact.php":
            case "/apk/abuse.php": {
                // Both paths store the whole form; a blank message is refused and nothing is
                // stored.
                if (p.getOrDefault("message", "").isBlank()) return print(false);
                (path.equals("/apk/abuse.php") ? reports : messages).add(p);
                return print(true);
            }
            case "/apk/favorite.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                // Follows hold shop weblog names and favourites hold post ids; any other action
                // gives an empty list.
                if ("shops".equals(p.get("action")))
                    for (Object w : follows.getOrDefault(userp, Set.of()))
                        l.add(o("Weblog", w, "Title", shops.get(w)[2], "Pic", shops.get(w)[3]));
                else if ("posts".equals(p.get("action")))
                    for (Object id : favs.getOrDefault(userp, Set.of())) {
                        Map<String, Object> r = row(posts.get(id));
                        l.add(o("Weblog", r.get("Weblog"), "Title", r.get("Title"), "Pic", r.get("Pic"), "Id", id));
                    }
                return html(list(l));
            }
            case "/apk/slide.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String[] s : slides) l.add(o("Postid", s[1], "Weblog", s[2], "Pic", s[3]));
                return html(list(l));
            }
            case "/apk/user/posts.php": {
                // With postid, one post's details are sent, which also counts a view; an unknown
                // id gives an empty body.
                if (p.containsKey("postid")) {
                    String[] f = posts.get(intOr(p.get("postid"), -1));
                    return html(f == null ? "" : list(List.of(details(f, userp))));
                }
                List<Map<String, Object>> l = new ArrayList<>();
                // An empty search matches every title, since every string contains "".
                String q = p.getOrDefault("search", "").trim().toLowerCase();
                for (String[] f : posts.values())
                    if ((!p.containsKey("catid") || f[3].equals(p.get("catid"))) && f[4].toLowerCase().contains(q))
                        l.add(row(f));
                return html(list(page(l, p.get("pagen"))));
            }
            case "/apk/posts.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String[] f : posts.values()) if (f[2].equals(p.get("weblog"))) l.add(row(f));
                return html(list(page(l, p.get("pagen"))));
            }
            case "/apk/shops.php": {
                List<Map<String, Object>> l = new ArrayList<>();
                String q = p.getOrDefault("search", "").trim().toLowerCase();
                Set<Object> mine = follows.getOrDefault(userp, Set.of());
                for (String[] s : shops.values())
                    if (s[2].toLowerCase().contains(q) || s[1].contains(q))
                        l.add(o("Weblog", s[1], "Title", s[2], "Pic", s[3], "Favorite", mine.contains(s[1]) ? 1 : 0));
                return html(list(q.isEmpty() ? page(l, p.get("pagen")) : l));
            }
            case "/apk/users.php": {
                // Three requests share this path: following a shop (store host, known blogname),
                // favouriting a post (other hosts, known postid) and sign-up (sex given with
                // neither blogname nor postid).
                if (userp.isBlank()) return print(false);
                String action = p.getOrDefault("action", "");
                boolean store = host.startsWith("store-api"); // the two hosts' users.php differ
                Set<Object> set = null;
                Object key = null;
                if (store && shops.containsKey(p.get("blogname"))) { // follow a shop
                    key = p.get("blogname");
                    set = follows.computeIfAbsent(userp, k -> new LinkedHashSet<>());
                } else if (!store && posts.containsKey(intOr(p.get("postid"), -1))) { // favourite a product
                    key = intOr(p.get("postid"), -1);
                    set = favs.computeIfAbsent(userp, k -> new LinkedHashSet<>());
                } else if (p.containsKey("sex") && !p.containsKey("blogname") && !p.containsKey("postid")) {
                    // Sign-up always stores the sex, even for a userp that is already known.
                    boolean known = users.containsKey(userp); // sign-up: "2" for a phone already known
                    users.put(userp, p.get("sex"));
                    return html(js(o("print", known ? "2" : "1")));
                }
                // action "1" adds and "2" removes; because these are sets, a repeat does nothing.
                // Other actions, or a request that matched no branch, answer 0.
                if (set == null || !(action.equals("1") || action.equals("2"))) return print(false);
                if (action.equals("1")) set.add(key); else set.remove(key);
                return print(true);
            }
            case "/sdk/ads": {
                String[] t = trackers.get(p.getOrDefault("tracker", ""));
                // Tracker fields: 2 is the sender id and 3 the interstitial interval, both parsed
                // as numbers; 4 to 6 are the banner, interstitial and rewarded unit ids.
                if (t == null) return ans(404, "application/json" + UTF, js(o("error", "unknown tracker")));
                return ans(200, "application/json" + UTF, js(o("sender_id", Long.parseLong(t[2]),
                        "interstitial_interval", Long.parseLong(t[3]), "banner_unit", t[4], "interstitial_unit", t[5], "rewarded_unit", t[6])));
            }
            case "/sdk/push": {
                String token = p.getOrDefault("token", "");
                if (token.isBlank()) return ans(400, "application/json" + UTF, js(o("status", "error", "error", "token missing")));
                // Registrations are grouped per tracker ("" when it is missing); count is the
                // number of distinct tokens for that tracker.
                Map<String, String> regs = pushes.computeIfAbsent(p.getOrDefault("tracker", ""), k -> new LinkedHashMap<>());
                regs.put(token, p.getOrDefault("type", "") + "|" + p.getOrDefault("time", ""));
                return ans(200, "application/json" + UTF, js(o("status", "ok", "count", regs.size())));
            }
        }
        // Post files and outside shop pages are found by matching the request path against the end
        // of the stored link, in post id order.
        for (String[] f : posts.values()) {
            if (!f[10].isEmpty() && f[10].endsWith(path)) // the file of a Buylink 2 product
                return ans(200, "application/octet-stream", ("sample " + f[11] + " file: " + f[4] + "\n").getBytes(StandardCharsets.UTF_8));
            if (f[7].startsWith("http") && f[7].endsWith(path)) // a product's outside shop page
                return html("<html><body dir=\"rtl\"><h1>" + f[4] + "</h1><p>" + f[5] + " تومان</p></body></html>");
        }
        return ans(404, "text/plain" + UTF, "not found: " + path);
    }

    /** An invoice for ids/number ("1,2,"): numbers capped by stock, totals from province, packing and code. */
    static class Invoice {
        /**
         * One line per kept post; when the list is empty, send and packing are 0.
         */
        final List<Map<String, Object>> lines = new ArrayList<>();
        final Map<String, Object> factor;
        /**
         * What the buyer must pay; buy.php compares it with the form's amount.
         */
        final long payment;

        /**
         * ids and number are parallel comma lists; "1,2," splits into two ids because split drops
         * trailing empty strings.
         */
        Invoice(Map<String, String> p) {
            String[] ids = p.getOrDefault("ids", "").split(","), ns = p.getOrDefault("number", "").split(",");
            Map<Integer, Integer> want = new LinkedHashMap<>();
            for (int i = 0; i < ids.length; i++) {
                int id = intOr(ids[i], -1), n = i < ns.length ? intOr(ns[i], 0) : 0;
                // Unknown ids, and counts that are missing, unparsable or not positive, are
                // dropped. A repeated id adds its counts, so ids "3,3" with number "1,2" wants 3
                // of post 3.
                if (posts.containsKey(id) && n > 0) want.merge(id, n, Integer::sum);
            }
            long all = 0;
            for (Map.Entry<Integer, Integer> e : want.entrySet()) {
                String[] f = posts.get(e.getKey());
                // Capped by stock: wanting 5 with stock 2 bills 2, and stock 0 drops the line.
                int n = stock.containsKey(e.getKey()) ? Math.min(e.getValue(), stock.get(e.getKey())) : e.getValue();
                if (n <= 0) continue;
                long value = Long.parseLong(f[5]) * n;
                all += value;
                lines.add(o("Id", e.getKey(), "Title", f[4], "Number", n, "Value", String.valueOf(value),
                        "Pic", row(f).get("Pic"), "Buylink", shops.get(f[2])[8])); // "1": the shop takes online payment
            }
            String[] ostan = ostans.get(p.getOrDefault("ostan", ""));
            // The send cost is the province's field 2; an unknown province costs 0.
            long send = lines.isEmpty() || ostan == null ? 0 : Long.parseLong(ostan[2]);
            long pack = lines.isEmpty() ? 0 : packing;
            // Codes are trimmed and upper-cased before lookup, so " off10 " finds OFF10.
            Integer off = offs.get(p.getOrDefault("codoff", "").trim().toUpperCase());
            int pct = off == null ? 0 : off;
            // The discount applies to the goods only and is truncated by integer division. With
            // all 250000, 10% off, send 30000 and packing 5000, the payment is 250000 - 25000 +
            // 30000 + 5000 = 260000. With all 999 and 15%, 14985/100 = 149 is taken off.
            payment = all - all * pct / 100 + send + pack;
            // Codoff is "" for an unknown code and otherwise the percent; Offpay is always "0".
            factor = o("Codoff", off == null ? "" : String.valueOf(pct), "Allamount", String.valueOf(all),
                    "Sendvalue", String.valueOf(send), "Payment", String.valueOf(payment),
                    "Offpay", "0", "Packing", String.valueOf(pack));
        }
    }

    /** Records an order (a tracking code, the buyer's phone, date and time) whose items {Id,Title,Number,Value,Pic} get the status. */
    static void addOrder(Map<String, String> p, List<Map<String, Object>> lines, String ref, String status) {
        // Every item gets the same status.
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : lines)
            items.add(o("Id", l.get("Id"), "Title", l.get("Title"), "Number", l.get("Number"), "Value", l.get("Value"), "Pic", l.get("Pic"), "Status", status));
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Tehran"));
        // The date is stored in the Jalali calendar, read from the Tehran clock.
        int[] j = jalali(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        // phone is used when given; a blank phone falls back to mobile.
        String phone = p.getOrDefault("phone", "").isBlank() ? p.getOrDefault("mobile", "") : p.get("phone");
        // Tracking codes count up by 7 from 582301, so the first order gets 582301 and the third
        // 582315. They stay distinct because orders only grow.
        Map<String, Object> ord = o("Rahgiri", String.valueOf(582301 + orders.size() * 7),
                "date", String.format("%d/%02d/%02d", j[0], j[1], j[2]),
                "time", String.format("%02d:%02d", now.getHour(), now.getMinute()),
                "phone", phone.trim(), "ref", ref, "items", items);
        // Form fields that are missing are stored as "".
        for (String k : new String[]{"namee", "family", "ostan", "city", "codpost", "addres", "text", "email", "codoff", "amount"})
            ord.put(k, p.getOrDefault(k, ""));
        orders.add(ord);
    }

    /**
     * Converts a Gregorian date to Jalali. It counts days, removes whole 33-year cycles (12053
     * days) and 4-year cycles (1461 days), then single years, which leaves a zero-based day of the
     * year.
     */
    static int[] jalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        // The first six months have 31 days and the rest 30. For a remaining days value of 200,
        // which is past 186, the month is 7 + 14/30 = 7 and the day 1 + 14 % 30 = 15.
        return days < 186 ? new int[]{jy, 1 + days / 31, 1 + days % 31} : new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    /**
     * The list row of a post; Pic is the first of its ';'-separated pictures, or "" when there are
     * none.
     */
    static Map<String, Object> row(String[] f) {
        String pic = f[8].isEmpty() ? "" : f[8].split(";")[0];
        return o("Id", Integer.parseInt(f[1]), "Weblog", f[2], "Title", f[4], "Value", f[5], "Pic", pic);
    }

    static Map<String, Object> details(String[] f, String userp) {
        int id = Integer.parseInt(f[1]);
        String[] s = shops.get(f[2]), c = cats.get(f[3]);
        Map<String, Object> d = row(f);
        // Every call adds one view before answering, so the first detail request shows View "1".
        // Number is the stock, or "" for no cap; Favorite is "1" when this userp has favoured the
        // post.
        d.putAll(o("Allpic", f[8].replace(';', '|'), "View", String.valueOf(views.merge(id, 1, Integer::sum)),
                "Posttext", f[9], "Cat1", c[2], "Catid1", Integer.parseInt(c[1]), "Sharelink", "http://shop.example/p/" + id,
                "Number", stock.containsKey(id) ? String.valueOf(stock.get(id)) : "",
                "Favorite", favs.getOrDefault(userp, Set.of()).contains(id) ? "1" : "0", "Buylink", f[7],
                "Shopname", s[2], "Shopphone", s[4], "Phone", s[5], "Domain", s[7], "Address", s[6]));
        return d;
    }

    /**
     * A null pagen returns the whole list. An unparsable or non-positive pagen counts as page 1,
     * and a page past the end is empty; a page in range is a subList view of l.
     */
    static List<Map<String, Object>> page(List<Map<String, Object>> l, String pagen) {
        if (pagen == null) return l;
        int from = (Math.max(intOr(pagen, 1), 1) - 1) * PAGE;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(from + PAGE, l.size()));
    }

    /** The app's list convention: objects joined by commas, no brackets, one extra (trailing comma); empty list = "". */
    static String list(List<Map<String, Object>> l) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> m : l) b.append(js(m)).append(',');
        return b.toString();
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, so JSON fields come out in
     * the order written; an odd argument count throws.
     */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String js(Object v) {
        if (v instanceof Number) return v.toString();
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                b.append(b.length() > 1 ? "," : "").append(js(e.getKey())).append(':').append(js(e.getValue()));
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : (List<?>) v) j.add(js(x));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(v).toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /**
     * A null or unparsable value gives the default; surrounding spaces are ignored, so " 5 " gives
     * 5.
     */
    static int intOr(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; }
    }

    /** A 48x48 placeholder PNG of one solid colour, the colour taken from the picture's name. */
    static byte[] png(String name) throws IOException {
        // Each path is drawn once and then served from this cache.
        byte[] cached = pngs.get(name);
        if (cached != null) return cached;
        // Width and height are both w; h only supplies the colour bits.
        int w = 48, h = name.hashCode();
        // Each scanline is a filter byte of 0 followed by 48 RGB pixels. Every channel is 96 plus
        // seven hash bits, so it lies in 96..223.
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (96 + (h & 127));
            row[2 + 3 * x] = (byte) (96 + ((h >> 8) & 127));
            row[3 + 3 * x] = (byte) (96 + ((h >> 16) & 127));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // The same row is compressed 48 times to form the image data.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { for (int y = 0; y < w; y++) d.write(row); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ih = new ByteArrayOutputStream();
        DataOutputStream ihd = new DataOutputStream(ih);
        ihd.writeInt(w); ihd.writeInt(w); ihd.write(new byte[]{8, 2, 0, 0, 0});
        // IHDR holds the width, the height, bit depth 8 and colour type 2 (RGB), matching three
        // bytes per pixel in the row.
        chunk(out, "IHDR", ih.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        pngs.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /**
     * Writes a PNG chunk: length, type, data, then a CRC32 over the type and the data.
     */
    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
