// A stand-in for the shop's app API server (not the real one): a small working replacement on 127.0.0.1 for tests and local runs.
/*
 * start() binds 127.0.0.1 (port from system property shop.stub.port, else a free one) and sets
 * shop.api.server=http://127.0.0.1:<port>, which app.api.ApiClient puts in place of the scheme, host
 * and port of every request; stop() clears it. Any host and mall id are served; answers come from
 * the data below and what the app sent.
 *
 * Seed data
 *   users    alice@shop.example / alice1234 (name Alice, group 1), bob@shop.example / bob5678 (Bob, group 2)
 *   shops    1 Korean (ko_KR, KRW, default, style bottom menu, image popup P100), 2 English (en_US, USD, custom menu),
 *            3 Japanese (ja_JP, JPY)
 *   coupons  COUPON_FOR_INSTALLATION (C1001, grants mileage key mileage_install),
 *            COUPON_FOR_ACCEPTING_PUSH (C1002, grants mileage_push); benefit mileage keys: both
 *   SNS      naver, kakaosync;  push history: shop 1 three items (one for group 1), shop 2 one item
 * Endpoints
 *   GET  /api/1.0/{mall_id}/app-settings?shop_no=       {"data":{app, mall, tab_menu, ..., multi_shop}}
 *   GET  /api/1.0/{mall_id}/main-config                 {"data":{coupon_box, link_menu, cs_center, login_settings}}
 *   GET  /api/1.0/{mall_id}/coupon-box?member_id=&device_id=   {"data":{"is_used":true,"coupon_box_items":[coupons issued to them]}}
 *   POST /api/1.0/{mall_id}/coupons  coupon_key, member_id or device_id: issued once per member and key,
 *        {"response":{"code":"0000","result":{"benefit_mileage":key}}}; again: code 4090, unknown key: 4040
 *   POST /auth/token   email+password -> token (text; refused: 401 with the reason as text); auth_string=<token> -> {"user_id","user_pw"}
 *   POST /app/login    authssl=<token>, request_mode -> {"rtn_code":"1100",...,"group_no","benefit_mileage"}; bad token: 1200
 *   POST /app/logout   -> a new guest session id (text)
 *   POST /app/push-config  member_id or device_id, push_flag, push_auto_flag, push_auto_promotion_flag (T/F), shop_no
 *   GET  /openapi/app/v2/snsconfig?mall_id=             {"response":{"code":200,"result":[{type, name, login_url, icon_url, text_color, sync_key}]}}
 *   GET  /openapi/app/v2/pushhistory?shop_no=           {"response":{"code":200,"result":[push items, newest first]}}
 *   GET  /icon/<type>.png   an SNS icon made here (a solid square per provider); snsconfig's icon_url points at it
 *   POST /stub/push    shop_no, message, member_group: adds a push to the shop's history
 * failNext(n): the next n requests answer 503 (an outage, for failover and retry tests).
 */
package shop.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApiServer {
    // email, password, name, group
    private static final String[][] USERS = {
            {"alice@shop.example", "alice1234", "Alice", "1"},
            {"bob@shop.example", "bob5678", "Bob", "2"}};
    // shop_no, name, language code, language name, currency, flag, base domain, primary domain, timezone
    private static final String[][] SHOPS = {
            {"1", "한국어 쇼핑몰", "ko_KR", "한국어", "KRW", "flag_KR", "shop.example", "www.shop.example", "Asia/Seoul"},
            {"2", "English Shop", "en_US", "English", "USD", "flag_US", "en.shop.example", "en.shop.example", "America/New_York"},
            {"3", "日本語ショップ", "ja_JP", "日本語", "JPY", "flag_JP", "jp.shop.example", "jp.shop.example", "Asia/Tokyo"}};
    // coupon key, coupon no, name, benefit, period, mileage key granted
    private static final String[][] COUPONS = {
            {"COUPON_FOR_INSTALLATION", "C1001", "App install coupon", "10%", "30 days", "mileage_install"},
            {"COUPON_FOR_ACCEPTING_PUSH", "C1002", "Push accept coupon", "3,000", "14 days", "mileage_push"}};
    // type, name, login url, icon path (served here), text color, sync key, icon color
    private static final String[][] SNS = {
            {"naver", "Naver", "/login/naver", "/icon/naver.png", "#FFFFFF", "", "#03C75A"},
            {"kakaosync", "Kakao", "/login/kakao", "/icon/kakaosync.png", "#000000", "kakao-sync-key", "#FEE500"}};

    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();          // token -> email
    private final Map<String, Map<String, String>> pushFlags = new HashMap<>();
    private final Map<String, Set<String>> issued = new HashMap<>();     // member or device -> coupon keys
    private final Map<String, List<JSONObject>> pushes = new HashMap<>(); // shop no -> items, newest first
    private int pushNo = 1000;
    private int failures;

    private ShopApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        addPush("1", "Welcome to the app", "", "2024-01-02 10:00:00");
        addPush("1", "Group 1 members: double mileage today", "1", "2024-01-03 11:30:00");
        addPush("1", "신상품 입고 안내", "", "2024-01-04 09:15:00");
        addPush("2", "Spring sale starts now", "", "2024-01-05 08:00:00");
    }

    public static ShopApiServer start() throws IOException {
        ShopApiServer stub = new ShopApiServer(Integer.getInteger("shop.stub.port", 0));
        stub.server.start();
        System.setProperty("shop.api.server", "http://127.0.0.1:" + stub.port());
        return stub;
    }

    private int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("shop.api.server");
    }

    public synchronized void failNext(int count) {
        failures = count;
    }

    // The push flags last sent for a member id (or device id when no member was sent).
    public synchronized Map<String, String> pushFlags(String member) {
        return pushFlags.get(member);
    }

    private static class Status extends RuntimeException {
        final int code;
        final String text;

        Status(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/icon/")) {
            icon(ex);
            return;
        }
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String text;
        try {
            synchronized (this) {
                if (failures > 0) {
                    failures--;
                    throw new Status(503, "");
                }
                text = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p);
            }
        } catch (Status s) {
            status = s.code;
            text = s.text;
        } catch (JSONException e) {
            status = 500;
            text = "";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // An SNS icon: a solid square in the provider's icon color, made here as a PNG.
    private static void icon(HttpExchange ex) throws IOException {
        String[] sns = find(SNS, ex.getRequestURI().getPath().replaceAll("^/icon/|\\.png$", ""));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (sns != null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[48 * 48];
            Arrays.fill(pixels, Integer.decode(sns[6]));
            image.setRGB(0, 0, 48, 48, pixels, 0, 48);
            ImageIO.write(image, "png", png);
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(sns != null ? 200 : 404, sns != null ? png.size() : -1);
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private String route(String method, String path, Map<String, String> p) throws JSONException {
        String[] parts = path.split("/");
        boolean post = method.equals("POST");
        if (parts.length == 5 && path.startsWith("/api/1.0/")) {
            if (parts[4].equals("app-settings")) return appSettings(p.getOrDefault("shop_no", "1"));
            if (parts[4].equals("main-config")) return mainConfig();
            if (parts[4].equals("coupon-box")) return couponBox(member(p));
            if (parts[4].equals("coupons") && post) return issueCoupon(member(p), p.get("coupon_key"));
        }
        switch (path) {
            case "/auth/token": return post ? authToken(p) : fail(405);
            case "/app/login": return post ? login(p.get("authssl"), p.getOrDefault("request_mode", "")) : fail(405);
            case "/app/logout": return post ? UUID.randomUUID().toString() : fail(405);
            case "/app/push-config": return post ? pushConfig(member(p), p) : fail(405);
            case "/openapi/app/v2/snsconfig": return snsConfig();
            case "/openapi/app/v2/pushhistory": return pushHistory(p.getOrDefault("shop_no", "1"));
            case "/stub/push": return post ? addPush(p.get("shop_no"), p.get("message"), p.getOrDefault("member_group", ""), null).toString() : fail(405);
            default: return fail(404);
        }
    }

    private static String fail(int code) {
        return fail(code, "");
    }

    private static String fail(int code, String text) {
        throw new Status(code, text);
    }

    private static String member(Map<String, String> p) {
        String member = p.get("member_id");
        return member != null && !member.isEmpty() ? member : "device:" + p.getOrDefault("device_id", "");
    }

    private static String[] find(String[][] rows, String key) {
        for (String[] row : rows) {
            if (row[0].equals(key)) return row;
        }
        return null;
    }

    private String appSettings(String shopNo) throws JSONException {
        String[] shop = find(SHOPS, shopNo);
        if (shop == null) return fail(404);
        JSONObject d = new JSONObject();
        d.put("app", new JSONObject().put("service_status", "1").put("current_version", "1.0.0").put("update_type", "S"));
        d.put("mall", new JSONObject().put("mall_name", shop[1]));
        JSONObject tab = new JSONObject().put("background_color", "#FFFFFF");
        if (shopNo.equals("2")) {
            JSONArray menus = new JSONArray();
            String[] codes = {"HOME", "PREVIOUS", "NEXT", "REFRESH", "LINK", "RECENTLY_VIEWED_ITEMS", "NOTIFICATION", "SETTINGS"};
            for (int i = 0; i < codes.length; i++) {
                String icon = "https://" + shop[6] + "/app/icon/" + codes[i].toLowerCase(Locale.ROOT);
                menus.put(new JSONObject().put("link_code", codes[i]).put("sort_order", i + 1).put("is_display", true)
                        .put("title", codes[i]).put("image", icon + ".png").put("link", codes[i].equals("LINK") ? "product/list.html" : "/")
                        .put("selected_title", codes[i]).put("selected_image", icon + "_on.png").put("selected_link", "/"));
            }
            tab.put("type", "custom").put("menus", menus);
        } else {
            tab.put("type", "style").put("style_code", "tap_menu02");
        }
        d.put("tab_menu", tab);
        if (shopNo.equals("1")) {   // an image popup with a link, closable for a day
            d.put("popup", new JSONObject().put("popup_id", "P100").put("shop_no", "1").put("popup_type", "IMAGE")
                    .put("popup_image", "https://www.shop.example/app/popup/P100.png").put("use_link", true)
                    .put("link_type", "WEB_LINK").put("link_url", "https://www.shop.example/event/P100.html").put("close_option_type", "DAY"));
        }
        d.put("splash", new JSONObject().put("timeout", "2"));
        d.put("provide_benefit", new JSONObject().put("installation", "true").put("accepting_push", "true"));
        JSONArray mileage = new JSONArray();
        for (String[] c : COUPONS) mileage.put(c[5]);
        d.put("benefit", new JSONObject().put("mileage", mileage));
        JSONArray shops = new JSONArray();
        for (String[] s : SHOPS) {
            shops.put(new JSONObject().put("shop_no", s[0]).put("default", s[0].equals("1")).put("shop_name", s[1])
                    .put("language_code", s[2]).put("language_name", s[3]).put("currency_code", s[4]).put("flag_code", s[5])
                    .put("base_domain", s[6]).put("primary_domain", s[7]).put("timezone_name", s[8]).put("use_redirect_https", true));
        }
        d.put("multi_shop", shops);
        d.put("app_config", new JSONObject().put("display_shop_move_menu", "true"));
        d.put("start_page", new JSONObject().put("push", new JSONObject().put("is_used", "true")));
        d.put("statusbar", new JSONObject().put("is_scroll_transparent", "false").put("background_color", "#222222").put("text_color", "white"));
        d.put("login_settings", loginSettings().put("login_button", new JSONObject().put("type", "app_login")));
        return new JSONObject().put("data", d).toString();
    }

    private JSONObject loginSettings() throws JSONException {
        return new JSONObject().put("signup_button", new JSONObject().put("is_used", true).put("url", "member/join.html"));
    }

    private String mainConfig() throws JSONException {
        JSONArray links = new JSONArray()
                .put(new JSONObject().put("name", "Best items").put("url", "https://www.shop.example/product/best.html"))
                .put(new JSONObject().put("name", "Order history").put("url", "https://www.shop.example/myshop/order/list.html"));
        JSONObject d = new JSONObject()
                .put("coupon_box", new JSONObject().put("is_used", true))
                .put("link_menu", new JSONObject().put("is_used", true).put("title", "Favourites").put("link_menu_items", links))
                .put("cs_center", new JSONObject().put("is_used", true).put("phone", "1588-0000"))
                .put("login_settings", loginSettings());
        return new JSONObject().put("data", d).toString();
    }

    private String couponBox(String member) throws JSONException {
        JSONArray items = new JSONArray();
        for (String key : issued.getOrDefault(member, new LinkedHashSet<>())) {
            String[] c = find(COUPONS, key);
            items.put(new JSONObject().put("coupon_no", c[1]).put("coupon_name", c[2]).put("benefit_value", c[3])
                    .put("period", c[4]).put("url", "https://www.shop.example/myshop/coupon/coupon.html?coupon_no=" + c[1]));
        }
        return new JSONObject().put("data", new JSONObject().put("is_used", true).put("coupon_box_items", items)).toString();
    }

    private String issueCoupon(String member, String key) throws JSONException {
        String[] c = find(COUPONS, key == null ? "" : key);
        JSONObject r;
        if (c == null) {
            r = new JSONObject().put("code", "4040").put("message", "Unknown coupon");
        } else if (!issued.computeIfAbsent(member, k -> new LinkedHashSet<>()).add(key)) {
            r = new JSONObject().put("code", "4090").put("message", "Coupon already issued");
        } else {
            r = new JSONObject().put("code", "0000").put("result", new JSONObject().put("benefit_mileage", c[5]));
        }
        return new JSONObject().put("response", r).toString();
    }

    private String authToken(Map<String, String> p) throws JSONException {
        if (p.containsKey("auth_string")) {
            String[] user = find(USERS, String.valueOf(tokens.get(p.get("auth_string"))));
            if (user == null) return fail(401, "Login information is not valid.");
            return new JSONObject().put("user_id", user[0]).put("user_pw", user[1]).toString();
        }
        String[] user = find(USERS, String.valueOf(p.get("email")));
        if (user == null || !user[1].equals(p.get("password"))) return fail(401, "ID or password is incorrect.");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user[0]);
        return token;
    }

    private String login(String authssl, String mode) throws JSONException {
        String[] user = find(USERS, String.valueOf(tokens.get(authssl)));
        if (user == null) {
            return new JSONObject().put("rtn_code", "1200").put("rtn_msg", "Login information is not valid").toString();
        }
        String session = UUID.randomUUID().toString();
        StringBuilder mileage = new StringBuilder();
        for (String key : issued.getOrDefault(user[0], new LinkedHashSet<>())) {
            mileage.append(mileage.length() > 0 ? "," : "").append(find(COUPONS, key)[5]);
        }
        return new JSONObject().put("rtn_code", "1100").put("rtn_msg", "OK").put("rtn_url", "/").put("type", mode)
                .put("PHPSESSID", session).put("PHPSESSVERIFY", Integer.toHexString(session.hashCode()))
                .put("cafe_user_name", user[2]).put("group_no", user[3]).put("provider", "")
                .put("benefit_mileage", mileage.toString()).toString();
    }

    private String pushConfig(String member, Map<String, String> p) throws JSONException {
        Map<String, String> flags = new HashMap<>();
        for (String key : new String[]{"push_flag", "push_auto_flag", "push_auto_promotion_flag"}) {
            String v = p.get(key);
            if (!"T".equals(v) && !"F".equals(v)) return fail(400);
            flags.put(key, v);
        }
        flags.put("shop_no", p.getOrDefault("shop_no", "1"));
        pushFlags.put(member, flags);
        return new JSONObject().put("response", new JSONObject().put("code", "0000")).toString();
    }

    private String snsConfig() throws JSONException {
        JSONArray result = new JSONArray();
        for (String[] s : SNS) {
            result.put(new JSONObject().put("type", s[0]).put("name", s[1]).put("login_url", s[2])
                    .put("icon_url", "http://" + server.getAddress().getHostString() + ":" + port() + s[3]).put("text_color", s[4]).put("sync_key", s[5]));
        }
        return new JSONObject().put("response", new JSONObject().put("code", 200).put("result", result)).toString();
    }

    private String pushHistory(String shopNo) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject item : pushes.getOrDefault(shopNo, new ArrayList<>())) result.put(item);
        return new JSONObject().put("response", new JSONObject().put("code", 200).put("result", result)).toString();
    }

    private JSONObject addPush(String shopNo, String message, String group, String time) {
        if (find(SHOPS, String.valueOf(shopNo)) == null || message == null) fail(400);
        try {
            JSONObject item = new JSONObject().put("push_no", String.valueOf(++pushNo))
                    .put("ins_timestamp", time != null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
                    .put("member_group", group).put("message_contents", message).put("is_silent", false);
            pushes.computeIfAbsent(shopNo, k -> new ArrayList<>()).add(0, item);
            return item;
        } catch (JSONException e) {
            throw new Status(500, "");
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
