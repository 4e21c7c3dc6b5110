/*
 * Stand-in for the game servers (the 980x API and the YL API), which cannot be had here. A plain HTTP
 * server on this machine's loopback (the JDK's com.sun.net.httpserver) that answers each path the SDKs
 * call with the JSON fields their code reads. The 980x request bodies are RSA-encrypted for the real
 * server; this stand-in does not decrypt them, so its 980x answers come from its own state. The YL
 * answers come from the form fields it gets. Tests and the start example run it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** The port that src/main/assets/yl_setting.json and the game980x.base.url setting name. */
    public static final int PORT = Integer.getInteger("standin.port", 18980);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** Where the 980x pay page sends the player who pays; the SDK's pay page watches for it. */
    public static final String PAY_NOTIFY_URL = "http://sdk.example/pay-notify/ali-pay-app";

    private static HttpServer server;
    /** Paths asked for, in order (path and query), so a run can see what the SDK called. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The form fields of the last request on each path, so a run can see what the SDK sent. */
    public static final Map<String, Map<String, String>> forms = new ConcurrentHashMap<>();
    private static final Map<String, String> nextReplies = new ConcurrentHashMap<>();
    private static final Set<String> failNext = ConcurrentHashMap.newKeySet();

    // YL state, from the form fields it gets
    private static final Map<String, String> ylPasswords = new HashMap<>();
    private static final Map<String, String> ylCodes = new HashMap<>();
    private static final Map<String, String> ylTokens = new HashMap<>();
    private static final Set<String> paidTrades = new HashSet<>();
    private static final Set<String> claimedGifts = new HashSet<>();
    private static int serial = 1000;

    // 980x state
    private static final Set<Integer> myPacks = new HashSet<>();

    /**
     * Starts the server once per JVM, and points it at this copy of the class: each Robolectric
     * sandbox loads its own copy, and the one that calls start last answers.
     */
    public static synchronized void start() throws IOException {
        server = (HttpServer) System.getProperties().get(GameServer.class.getName());
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.start();
            System.getProperties().put(GameServer.class.getName(), server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", GameServer::handle);
    }

    /** A test's own call: the next request on this path (e.g. "v1/public/login") gets this reply. */
    public static void replyNext(String path, String json) {
        nextReplies.put(path, json);
    }

    /** A test's own call: the next request on this path gets a reply that breaks off (a server failure). */
    public static void failNext(String path) {
        failNext.add(path);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (failNext.remove(path)) {
            exchange.sendResponseHeaders(500, 64);
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(query);
        form.putAll(parseForm(readBody(exchange.getRequestBody())));
        forms.put(path, form);
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            String next = nextReplies.remove(path);
            if (next != null) {
                reply = next;
            } else if (path.startsWith("v1/")) {
                reply = answer980x(path.substring(3), form).toString();
            } else if (path.startsWith("pay/page")) {
                type = "text/html; charset=utf-8";
                reply = "<html><body><a id=\"pay\" href=\"" + PAY_NOTIFY_URL + "?out_trade_no="
                        + form.get("out_trade_no") + "&total_amount=" + form.get("total_amount") + "\">Pay</a></body></html>";
            } else if (path.startsWith("yl/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name.equals("page")) {
                    type = "text/html; charset=utf-8";
                    // Pay (the player pays), open the pay app of the platform (it comes back to the game), close (the JS bridge)
                    String trade = form.get("trade_no");
                    String app = "alipay".equals(form.get("pay_platform")) ? "alipays://platformapi/startapp?trade_no="
                            : "union_pay".equals(form.get("pay_platform")) ? "upwrp://pay?trade_no=" : "weixin://wap/pay?trade_no=";
                    reply = "<html><body><a id=\"pay\" href=\"" + BASE + "yl/pay/paid?trade_no=" + trade + "\">Pay</a>"
                            + " <a id=\"app\" href=\"" + app + trade + "\">Pay app</a>"
                            + " <button id=\"close\" onclick=\"java.sicpayClickClose()\">Close</button></body></html>";
                } else {
                    reply = answerYl(name, form).toString();
                }
            } else {
                reply = new JSONObject().put("ret", 404).put("msg", "no such path").toString();
            }
        } catch (JSONException e) {
            reply = "{\"ret\":500,\"success\":false,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- 980x: {ret, msg, data} ----

    private static JSONObject ok980x(Object data) throws JSONException {
        return new JSONObject().put("ret", 200).put("msg", "ok").put("data", data == null ? "" : data);
    }

    private static JSONObject user980x() throws JSONException {
        return new JSONObject().put("id", 10001).put("username", "player10001").put("tel", "13800138000")
                .put("email", "player@example.com").put("point", 12).put("access_token", "token-10001");
    }

    private static JSONObject gift980x(int id, boolean withKey) throws JSONException {
        return new JSONObject().put("id", id).put("icon", BASE + "icon.png").put("title", "Gift " + id)
                .put("desc", "Gift " + id + " for new players").put("val", withKey ? "KEY-" + id : "");
    }

    private static synchronized JSONObject answer980x(String method, Map<String, String> form) throws JSONException {
        switch (method) {
            case "public/login":
            case "public/register":
            case "member/get-user-info":
            case "member/change-username":
            case "member/bind-info":
            case "member/un-bind-info":
            case "member/change-password":
            case "public/forgot-password":
                return ok980x(user980x());
            case "public/contact-info":
                return ok980x(new JSONObject().put("worktime", "9:00-18:00").put("qq", "10001")
                        .put("tel", new JSONObject().put("china", "400-000-0000")));
            case "order/index": {
                // 25 orders in pages of 20
                int page = Integer.parseInt(form.getOrDefault("page", "1"));
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * 20 + 1; i <= Math.min(page * 20, 25); i++) {
                    items.put(new JSONObject().put("id", i).put("out_trade_no", "order-" + i).put("subject", "Coins " + i)
                            .put("total_amount", i * 100).put("status", 1).put("created_at", "2026-12-01 10:00:00"));
                }
                return ok980x(new JSONObject().put("items", items));
            }
            case "pack/index":
            case "pack/my-pack": {
                JSONArray items = new JSONArray();
                for (int id = 1; id <= 3; id++) {
                    if (method.equals("pack/index") || myPacks.contains(id)) {
                        items.put(gift980x(id, myPacks.contains(id)));
                    }
                }
                return ok980x(new JSONObject().put("items", items));
            }
            case "pack/get-pack": {
                int id = Integer.parseInt(form.getOrDefault("id", "1"));
                myPacks.add(id);
                return ok980x(gift980x(id, true));
            }
            case "pay/unifiedorder":
                return ok980x(new JSONObject().put("payUrl", BASE + "pay/page?out_trade_no=" + (++serial) + "&total_amount=100"));
            case "pay/goolepayinfo":
                return ok980x(null).put("publicKey", PlayBilling.publicKeyBase64())
                        .put("payItems", new JSONArray().put(new JSONObject().put("bundle", "coins_100")));
            case "game/get-game-pay-state":
                return ok980x(new JSONObject().put("state", 1));
            case "pay/googlepayverify":
            case "game-role/sync-info":
            case "member/push-login-log":
            case "public/get-verify":
                return ok980x(null);
            default:
                return new JSONObject().put("ret", 404).put("msg", "no such method");
        }
    }

    // ---- YL: {success, message, ...} ----

    private static JSONObject ylFail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject ylAccount(String username, String password) throws JSONException {
        String token = "yl-token-" + (++serial);
        ylTokens.put(token, username);
        return new JSONObject().put("success", true).put("username", username).put("password", password)
                .put("access_token", token).put("server_access_token", "server-" + token)
                .put("bind_id_card", 0).put("bind_email", 0).put("bind_mobile", 0);
    }

    private static synchronized JSONObject answerYl(String name, Map<String, String> form) throws JSONException {
        String username = form.get("username");
        switch (name) {
            case "sdk_config":
                // pays through the partner the game is set up with (its partner_mark)
                return new JSONObject().put("success", true).put("pay_partner_mark", form.getOrDefault("partner_mark", "sicpay")).put("platform", "weixin,alipay,union_pay")
                        .put("kefu", new JSONObject().put("qq", "10001").put("telephone", "400-000-0000"));
            case "reg":
                if (ylPasswords.containsKey(username)) {
                    return ylFail("username taken");
                }
                ylPasswords.put(username, form.get("password"));
                return ylAccount(username, form.get("password"));
            case "guest": {
                String guest = "guest" + (++serial);
                String password = String.valueOf(100000 + serial);
                // kept as the SDK sends it at login (CommonUtils.encodePassword: MD5, upper-case hex)
                ylPasswords.put(guest, md5Hex(password));
                return ylAccount(guest, password);
            }
            case "login":
                if (form.get("password") == null || !form.get("password").equals(ylPasswords.get(username))) {
                    return ylFail("wrong username or password");
                }
                return ylAccount(username, form.get("password"));
            case "email":
            case "sms": {
                String target = form.containsKey("email") ? form.get("email") : username;
                if (target == null || (!ylPasswords.containsKey(target) && !form.containsKey("email"))) {
                    return ylFail("no such account");
                }
                ylCodes.put(target, "123456");
                return new JSONObject().put("success", true).put("send_target", target);
            }
            case "email_change_password":
            case "mobile_change_password":
                if (!"123456".equals(form.get("code")) || !ylCodes.containsKey(username)) {
                    return ylFail("wrong code");
                }
                ylPasswords.put(username, form.get("password"));
                return new JSONObject().put("success", true);
            case "change_password": {
                String user = ylTokens.get(form.get("access_token"));
                if (user == null || !form.get("old_password").equals(ylPasswords.get(user))) {
                    return ylFail("wrong password");
                }
                ylPasswords.put(user, form.get("new_password"));
                return ylAccount(user, form.get("new_password"));
            }
            case "bind_id_card":
            case "bind_email":
                if (!ylTokens.containsKey(form.get("access_token"))) {
                    return ylFail("not logged in");
                }
                if (name.equals("bind_email") && !"123456".equals(form.get("code"))) {
                    return ylFail("wrong code");
                }
                return new JSONObject().put("success", true);
            case "order": {
                String tradeNo = "T" + (++serial);
                return new JSONObject().put("success", true).put("trade_no", tradeNo)
                        .put("pay_url", BASE + "yl/pay/page?trade_no=" + tradeNo + "&pay_platform=" + form.get("pay_platform"));
            }
            case "paid":
                paidTrades.add(form.get("trade_no"));
                return new JSONObject().put("success", true);
            case "pay_status":
                return new JSONObject().put("success", true).put("pay_status", paidTrades.contains(form.get("trade_no")) ? "1" : "0");
            case "get_gift_list": {
                JSONArray gifts = new JSONArray();
                for (int id = 1; id <= 2; id++) {
                    gifts.put(new JSONObject().put("id", String.valueOf(id)).put("title", "Gift " + id).put("content", "100 coins")
                            .put("code", claimedGifts.contains(id + "") ? "CODE-" + id : "").put("start_time", "1765000000")
                            .put("end_time", "1797000000").put("type", "new player").put("condition", "level 1")
                            .put("expires", "30 days").put("usage", "enter it in the game"));
                }
                return new JSONObject().put("success", true).put("data", gifts.toString());
            }
            case "get_gift_code":
                if (!ylTokens.containsKey(form.get("access_token"))) {
                    return ylFail("not logged in");
                }
                claimedGifts.add(form.get("gift_id"));
                return new JSONObject().put("success", true).put("code", "CODE-" + form.get("gift_id"));
            default:
                return ylFail("no such method");
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
