/*
 * Stand-in of the app's backend server. The real server cannot be had, so this small replacement was
 * written from the app's requests (the paths and parameters the app sends, the answers it reads).
 * It is used by the tests and by the start example: it runs on 127.0.0.1 inside the test JVM, loads
 * its data from stubs/server/data.json (or the file named by the system property "standin.data"),
 * keeps its state in memory and computes every answer from the request and that data.
 * Every JSON answer is {"status":"ok","data":...} or {"status":"error","message":...}; unknown paths 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Time format of rebate records, e.g. 2026-12-18 13:05:09 gives "2026-12-1813:05:09.0". */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss'.0'");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One JSON endpoint: parameters in, the "data" value out; a thrown exception becomes an error answer. */
    private interface Route {
        Object answer(Map<String, String> p) throws Exception;
    }

    /** A refusal with a message for the app (answered as {"status":"error","message":...}). */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final Path dir;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    private StandInServer(int port) throws IOException, JSONException {
        Path file = Paths.get(System.getProperty("standin.data", "stubs/server/data.json")).toAbsolutePath();
        data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        dir = file.getParent();
        for (String key : new String[] {"goods", "classifications", "users", "orders", "exchange_goods",
                "rebates", "exchanges", "feedback", "tokens"}) {
            if (data.optJSONArray(key) == null) data.put(key, new JSONArray());
        }
        for (String key : new String[] {"entries", "income", "clicks", "update"}) {
            if (data.optJSONObject(key) == null) data.put(key, new JSONObject());
        }
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return base;
    }

    /** The live data (also holding the state: users, tokens, rebates, exchanges, feedback, clicks). */
    public JSONObject data() {
        return data;
    }

    // ------------------------------------------------------------------ routes

    private void addRoutes() {
        routes.put("/goods/list", this::goodsList);
        routes.put("/goods/classification", p -> abs(array("classifications")));
        routes.put("/entry/list", p -> {
            JSONArray group = data.getJSONObject("entries").optJSONArray(str(p, "id"));
            return group == null ? new JSONArray() : abs(group);
        });
        routes.put("/user/login", this::login);
        routes.put("/user/info", p -> {
            JSONObject user = userByTaobaoId(str(p, "taobao_id"));
            if (user == null) throw new Fail("not bound");
            return abs(user);
        });
        routes.put("/user/unbind", p -> {
            user(p).put("taobao_id", "");
            return new JSONObject();
        });
        routes.put("/taobao/token", this::token);
        routes.put("/taobao/pdum/get", this::pdum);
        routes.put("/income/get", p -> {
            JSONObject income = income(str(user(p), "user_id"));
            return new JSONObject().put("money", income.optDouble("money", 0))
                    .put("fl_money", income.optDouble("fl_money", 0));
        });
        routes.put("/rebate/apply", this::rebateApply);
        routes.put("/rebate/records", p -> page(ofUser(array("rebates"), str(user(p), "user_id")), p));
        routes.put("/feedback", p -> {
            String content = str(p, "content");
            if (content.isEmpty()) throw new Fail("content is empty");
            array("feedback").put(new JSONObject().put("user_id", str(p, "user_id"))
                    .put("content", content).put("time", now()));
            return new JSONObject();
        });
        routes.put("/statistics/click", p -> {
            String id = str(p, "goods_id");
            if (id.isEmpty()) throw new Fail("goods_id is empty");
            JSONObject clicks = data.getJSONObject("clicks");
            int n = clicks.optInt(id, 0) + 1;
            clicks.put(id, n);
            return new JSONObject().put("clicks", n);
        });
        routes.put("/update/check", p -> {
            JSONObject update = (JSONObject) abs(data.getJSONObject("update"));
            return update.put("url", base + "/update/app.apk");
        });
        routes.put("/OrderReturn/getAllShop.json", p -> page(list(array("exchange_goods")), p));
        routes.put("/OrderReturn/getProductById.json", p -> abs(product(str(p, "productId"))));
        routes.put("/OrderReturn/taoBaoOrderAdd.json", this::exchange);
        routes.put("/OrderReturn/addOrderForm.json", this::exchange);
        routes.put("/OrderReturn/getOrderForm.json",
                p -> page(ofUser(array("exchanges"), str(user(p), "user_id")), p));
    }

    private Object goodsList(Map<String, String> p) throws JSONException {
        String word = decodeAgain(str(p, "word"));
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : list(array("goods"))) {
            if (word.isEmpty() || str(g, "goods_name").contains(word) || str(g, "category").contains(word)) {
                goods.add(g);
            }
        }
        Comparator<JSONObject> order = switch (str(p, "sort")) {
            case "sale" -> byNumber("goods_insales").reversed();
            case "highpricecoupon" -> byNumber("cut_money").reversed();
            case "lowgoodprice" -> byNumber("goods_price");
            case "highgoodprice" -> byNumber("goods_price").reversed();
            default -> null; // "" and anything else: data order
        };
        if (order != null) goods.sort(order);
        return page(goods, p);
    }

    private Object login(Map<String, String> p) throws JSONException {
        String taobaoId = str(p, "taobao_id");
        if (taobaoId.isEmpty()) throw new Fail("taobao_id is empty");
        JSONObject user = userByTaobaoId(taobaoId);
        if (user == null) {
            int id = 1000;
            for (JSONObject u : list(array("users"))) id = Math.max(id, u.optInt("user_id"));
            id++;
            String nick = str(p, "nick");
            user = new JSONObject().put("user_id", id).put("name", nick.isEmpty() ? "用户" + id : nick)
                    .put("icon_url", "/img/avatar" + id + ".png").put("taobao_id", taobaoId).put("phone", "")
                    .put("special_id", "").put("relation_id", "");
            array("users").put(user);
            income(String.valueOf(id));
        }
        return abs(user);
    }

    private Object token(Map<String, String> p) throws JSONException {
        if (str(p, "code").isEmpty()) throw new Fail("code is empty");
        JSONObject token = new JSONObject().put("access_token", randomHex(16)).put("refresh_token", randomHex(16))
                .put("expires_in", 86400).put("re_expires_in", 2592000)
                .put("taobao_user_id", String.valueOf(1_000_000_000L + RANDOM.nextInt(1_000_000_000)));
        array("tokens").put(new JSONObject(token.toString()).put("code", str(p, "code")));
        return token;
    }

    private Object pdum(Map<String, String> p) throws JSONException {
        String accessToken = str(p, "accesstoken");
        boolean issued = false;
        for (JSONObject t : list(array("tokens"))) {
            issued |= !accessToken.isEmpty() && accessToken.equals(str(t, "access_token"));
        }
        if (!issued) throw new Fail("invalid access token");
        JSONObject user = user(p);
        String id = str(user, "user_id");
        user.put("special_id", "sp" + id).put("relation_id", "rl" + id);
        return new JSONObject().put("special_id", "sp" + id).put("relation_id", "rl" + id);
    }

    private Object rebateApply(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String orderNum = str(p, "order_num");
        if (orderNum.isEmpty()) throw new Fail("order_num is empty");
        boolean known = false;
        JSONArray orders = array("orders");
        for (int i = 0; i < orders.length(); i++) known |= orderNum.equals(orders.optString(i));
        boolean applied = false;
        for (JSONObject r : list(array("rebates"))) {
            applied |= orderNum.equals(str(r, "order_num")) && r.optInt("status") == 1;
        }
        int status = known && !applied ? 1 : 2;
        String failure = status == 1 ? "" : applied ? "该订单已申请过返利" : "订单号不存在";
        String time = now();
        JSONObject record = new JSONObject().put("user_id", user.opt("user_id")).put("order_num", orderNum)
                .put("status", status).put("failure_info", failure).put("create_time", time).put("update_time", time);
        array("rebates").put(record);
        return new JSONObject(record.toString());
    }

    private Object exchange(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String userId = str(user, "user_id");
        JSONObject product = product(str(p, "product_id"));
        int num = number(p, "num", 1);
        if (num < 1) throw new Fail("num must be at least 1");
        double value = round(product.optDouble("price", 0) * num);
        JSONObject income = income(userId);
        double money = income.optDouble("money", 0);
        if (money < value) throw new Fail("余额不足");
        income.put("money", round(money - value));
        JSONArray exchanges = array("exchanges");
        exchanges.put(new JSONObject().put("id", exchanges.length() + 1).put("user_id", user.opt("user_id"))
                .put("name", str(product, "name") + " x" + num).put("value", value).put("status", 1)
                .put("number", p.get("number")).put("pay_name", p.get("pay_name"))
                .put("time", now()));
        return new JSONObject().put("value", value);
    }

    // ------------------------------------------------------------------ data helpers

    private JSONArray array(String key) {
        return data.optJSONArray(key); // never null: made present at start
    }

    private JSONObject user(Map<String, String> p) {
        String id = str(p, "user_id");
        for (JSONObject u : list(array("users"))) {
            if (!id.isEmpty() && id.equals(str(u, "user_id"))) return u;
        }
        throw new Fail("no such user: " + id);
    }

    private JSONObject userByTaobaoId(String taobaoId) {
        for (JSONObject u : list(array("users"))) {
            if (!taobaoId.isEmpty() && taobaoId.equals(str(u, "taobao_id"))) return u;
        }
        return null;
    }

    private JSONObject income(String userId) throws JSONException {
        JSONObject all = data.getJSONObject("income");
        JSONObject income = all.optJSONObject(userId);
        if (income == null) {
            income = new JSONObject().put("money", 0.0).put("fl_money", 0.0);
            all.put(userId, income);
        }
        return income;
    }

    private JSONObject product(String id) {
        for (JSONObject g : list(array("exchange_goods"))) {
            if (!id.isEmpty() && id.equals(str(g, "id"))) return g;
        }
        throw new Fail("no such product: " + id);
    }

    /** The records of one user, newest first. */
    private static List<JSONObject> ofUser(JSONArray records, String userId) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : list(records)) if (userId.equals(str(r, "user_id"))) mine.add(r);
        Collections.reverse(mine);
        return mine;
    }

    /** One page (start_page or startPage, 1-based; size, default 20) of the list, addresses made absolute. */
    private JSONArray page(List<JSONObject> all, Map<String, String> p) {
        int pageNo = Math.max(1, number(p, p.containsKey("start_page") ? "start_page" : "startPage", 1));
        int size = number(p, "size", 20);
        if (size < 1) size = 20;
        JSONArray out = new JSONArray();
        for (long i = (long) (pageNo - 1) * size; i < Math.min(all.size(), (long) pageNo * size); i++) {
            out.put(abs(all.get((int) i)));
        }
        return out;
    }

    /** A copy of a data value with relative addresses ("/img/...", "/pages/...") prefixed by the base URL. */
    private Object abs(Object value) {
        try {
            if (value instanceof String && ((String) value).startsWith("/")) return base + value;
            if (value instanceof JSONArray) {
                JSONArray in = (JSONArray) value, out = new JSONArray();
                for (int i = 0; i < in.length(); i++) out.put(abs(in.get(i)));
                return out;
            }
            if (value instanceof JSONObject) {
                JSONObject in = (JSONObject) value, out = new JSONObject();
                for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, abs(in.get(key)));
                }
                return out;
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) out.add(o);
        }
        return out;
    }

    private static Comparator<JSONObject> byNumber(String key) {
        return Comparator.comparingDouble(g -> g.optDouble(key, 0));
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "").trim();
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    /** The word may arrive URL-encoded once more than the transport needs; decode what is left. */
    private static String decodeAgain(String word) {
        return word.indexOf('%') >= 0 || word.indexOf('+') >= 0 ? decode(word) : word;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.matches("/img/[^/]+\\.png")) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("img.png")));
            } else if (path.matches("/pages/[^/]+\\.html")) {
                send(ex, 200, "text/html; charset=utf-8", html(path.substring(7, path.length() - 5)));
            } else if (path.equals("/update/app.apk")) {
                String text = "stand-in package " + data.getJSONObject("update").optString("version_name") + "\n";
                send(ex, 200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
            } else if (routes.containsKey(path)) {
                send(ex, 200, "application/json; charset=utf-8", answer(routes.get(path), ex));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] answer(Route route, HttpExchange ex) throws IOException, JSONException {
        JSONObject out = new JSONObject();
        try {
            Map<String, String> p = params(ex);
            Object value;
            synchronized (this) {
                value = route.answer(p);
            }
            out.put("status", "ok").put("data", value);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            out = new JSONObject().put("status", "error").put("message", message);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Query parameters merged with a form-urlencoded body (the body wins on a clash). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || !type.contains("json"))) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private byte[] html(String name) {
        String title = name;
        if (name.startsWith("goods_")) {
            for (JSONObject g : list(array("goods"))) {
                if (name.equals("goods_" + str(g, "id"))) title = name + " " + str(g, "goods_name");
            }
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>stand-in page</p></body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
