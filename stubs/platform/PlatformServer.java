// Stands in for the game platform's server (init, event log, and later sign-in, billing, push and
// plugin updates): a small HTTP server on 127.0.0.1 at the port of the settings' AK_SERVER_URL,
// started by the example and by tests. Each path answers from the request's form parameters and
// what the server keeps in memory, as {"state":1,"msg":"","data":{...}} (state 0 with a msg for a
// failure). A test reads and changes the public fields, or makes a path give a fixed answer.
// A new endpoint is one handle(path, Endpoint) line in the constructor.
// Pay: /sdk/pay issues an order for the game's order id, kept unpaid until a test calls markPaid;
// /sdk/order_state tells the state of the orders asked about; /sdk/page stands in for the web
// pages; /sdk/icon/<pay>.png serves a small one-colour PNG for the channel lists of the init data.
// Plugins: /sdk/plugin/update answers the newest version of a plugin that a test put here
// (putPlugin) when it is newer than the one the request says is installed; the plugin's file is
// served at /sdk/plugin/file/<name>_<version>.apk as the properties text (name=, version=) that the
// RePlugin stand-in installs, with its md5 in the answer.
package platform;

import cc.sylerel.framework.util.PlatformConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    /** Answers one path from the request's parameters. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private static PlatformServer sRunning;

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, JSONObject> mFixedAnswers = new ConcurrentHashMap<String, JSONObject>();

    /** The data /sdk/init answers with. */
    public volatile JSONObject initData;
    /** The parameters of each event /sdk/event was sent, in order. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
    /** The orders /sdk/pay issued, by the game's order id: {order_id, state (1 paid), uid, money, pay_type}. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /** How many times /sdk/order_state and the channel icons were asked for. */
    public final AtomicInteger orderStateRequests = new AtomicInteger();
    public final AtomicInteger iconRequests = new AtomicInteger();

    /** The parameters of each push id signed up (/sdk/push/sign), in order. */
    public final List<Map<String, String>> pushSigns = new CopyOnWriteArrayList<Map<String, String>>();
    /** The parameters of each push message reported (/sdk/push), in order. */
    public final List<Map<String, String>> pushReports = new CopyOnWriteArrayList<Map<String, String>>();
    /** The online push messages (/sdk/push/online) and tips (/sdk/tips/online) waiting for each uid. */
    public final Map<String, JSONArray> onlinePushes = new ConcurrentHashMap<String, JSONArray>();
    public final Map<String, JSONArray> onlineTips = new ConcurrentHashMap<String, JSONArray>();

    /** The newest version of each plugin, by name: {plugin_name, plugin_ver, update_url, md5, update_type, content}. */
    public final Map<String, JSONObject> plugins = new ConcurrentHashMap<String, JSONObject>();
    /** The parameters of each plugin update check (/sdk/plugin/update), in order. */
    public final List<Map<String, String>> pluginChecks = new CopyOnWriteArrayList<Map<String, String>>();
    /** The plugin files served, by path. */
    private final Map<String, byte[]> mPluginFiles = new ConcurrentHashMap<String, byte[]>();

    /** Starts the server (or takes the running one) with its first state. */
    public static synchronized PlatformServer start() throws IOException {
        if (sRunning == null) {
            URI uri = URI.create(PlatformConfig.getInstance().getData("AK_SERVER_URL", ""));
            sRunning = new PlatformServer(uri.getPort());
        }
        sRunning.reset();
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    private PlatformServer(int port) throws IOException {
        handle("/sdk/init", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(initData);
            }
        });
        handle("/sdk/event", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                events.add(params);
                return success(new JSONObject());
            }
        });
        handle("/sdk/push/sign", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!params.containsKey("push_id") || params.get("push_id").isEmpty()) {
                    return failure("缺少push_id");
                }
                pushSigns.add(params);
                return success(new JSONObject());
            }
        });
        handle("/sdk/push", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                if (!params.containsKey("msg_id") || params.get("msg_id").isEmpty()) {
                    return failure("缺少msg_id");
                }
                pushReports.add(params);
                return success(new JSONObject());
            }
        });
        handle("/sdk/push/online", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(uidList(onlinePushes, params.get("uid")));
            }
        });
        handle("/sdk/tips/online", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(uidList(onlineTips, params.get("uid")));
            }
        });

        // Pay
        handle("/sdk/pay", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String orderId = params.get("order_id");
                JSONObject order = orders.get(orderId);
                if (order == null) {
                    order = new JSONObject().put("order_id", orderId).put("state", 0);
                    orders.put(orderId, order);
                }
                order.put("uid", params.get("uid")).put("money", params.get("money"))
                        .put("pay_type", params.get("pay_type"));
                JSONObject data = new JSONObject().put("order_id", orderId);
                if ("youyu".equals(params.get("pay_type"))) {
                    data.put("appno", "yy-" + params.get("partner_id")).put("param", "order=" + orderId);
                }
                return success(data);
            }
        });
        handle("/sdk/order_state", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                orderStateRequests.incrementAndGet();
                JSONArray states = new JSONArray();
                for (String orderId : params.get("order_ids").split(",")) {
                    JSONObject order = orders.get(orderId);
                    if (order != null) {
                        states.put(new JSONObject().put("order_id", orderId).put("state", order.getInt("state"))
                                .put("money", order.optString("money")));
                    }
                }
                return success(new JSONObject().put("orders", states));
            }
        });
        handle("/sdk/page", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(new JSONObject().put("page", params.get("page")));
            }
        });

        // Plugins
        handle("/sdk/plugin/update", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                pluginChecks.add(params);
                JSONObject info = plugins.get(params.get("plugin_name"));
                int installed = new JSONObject(params.get("plugin_info")).optInt("plugin_ver", -1);
                if (info == null || info.getInt("plugin_ver") <= installed) {
                    return success(new JSONObject());
                }
                return success(info);
            }
        });

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/sdk/plugin/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] file = mPluginFiles.get(path);
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length);
                OutputStream out = exchange.getResponseBody();
                out.write(file);
                out.close();
            }
        });
        mServer.createContext("/sdk/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                iconRequests.incrementAndGet();
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        image.setRGB(x, y, exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                OutputStream out = exchange.getResponseBody();
                png.writeTo(out);
                out.close();
            }
        });
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** Back to the first state: the default init data, no events, no fixed answers. */
    public void reset() {
        try {
            JSONArray loginSort = new JSONArray()
                    .put(new JSONObject().put("name", "快速登陆").put("logo", "1").put("icon", "0"))
                    .put(new JSONObject().put("name", "手机登陆").put("logo", "2").put("icon", "0"))
                    .put(new JSONObject().put("name", "账号登陆").put("logo", "3").put("icon", "0"));
            initData = new JSONObject()
                    .put("login_sort", loginSort)
                    .put("idno_check", "0")
                    .put("partner_out", 0)
                    .put("is_toutiao_sdk", "1")
                    .put("toutiao_real_amount", "0")
                    .put("toutiao_day2_not_upload", "0")
                    .put("toutiao_day2_money", "10")
                    .put("is_kuaishou_sdk", "1")
                    .put("is_uc_sdk", "1")
                    .put("is_gdt_sdk", "1")
                    .put("pay_list", new JSONArray()
                            .put(payChannel("支付宝", "alipaywap"))
                            .put(payChannel("微信支付", "wxwap")))
                    .put("pay_tips", "1");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        events.clear();
        mFixedAnswers.clear();
        pushSigns.clear();
        pushReports.clear();
        onlinePushes.clear();
        onlineTips.clear();
        orders.clear();
        orderStateRequests.set(0);
        iconRequests.set(0);
        plugins.clear();
        pluginChecks.clear();
        mPluginFiles.clear();
    }

    /** A new version of a plugin (update_type 0 none, 1 optional, 2 forced); answers its update info. */
    public JSONObject putPlugin(String name, int version, int updateType) throws Exception {
        byte[] file = ("name=" + name + "\nversion=" + version + "\n").getBytes("UTF-8");
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        String path = "/sdk/plugin/file/" + name + "_" + version + ".apk";
        mPluginFiles.put(path, file);
        JSONObject info = new JSONObject().put("plugin_name", name).put("plugin_ver", version)
                .put("update_url", PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path)
                .put("md5", md5.toString()).put("update_type", updateType).put("content", name + " " + version);
        plugins.put(name, info);
        return info;
    }

    /** A channel of the init data's pay_list; its icon is served here. */
    public static JSONObject payChannel(String name, String pay) throws JSONException {
        String base = PlatformConfig.getInstance().getData("AK_SERVER_URL", "");
        return new JSONObject().put("name", name).put("ico", pay).put("pay", pay)
                .put("ico_url", base + "/sdk/icon/" + pay + ".png?v=1");
    }

    /** The player paid this issued order (as the billing side would report it). */
    public void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("state", 1);
    }

    /** From now until reset, the path answers with this (e.g. failure("...")). */
    public void setAnswer(String path, JSONObject answer) {
        mFixedAnswers.put(path, answer);
    }

    public void handle(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    public static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("state", 1).put("msg", "").put("data", data);
    }

    public static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("state", 0).put("msg", msg);
    }

    /** {"list":[...]}: what waits for the uid, an empty list for an unknown one. */
    private static JSONObject uidList(Map<String, JSONArray> byUid, String uid) throws JSONException {
        JSONArray list = uid == null ? null : byUid.get(uid);
        return new JSONObject().put("list", list == null ? new JSONArray() : list);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = mEndpoints.get(path);
        int status = 200;
        String body;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            JSONObject fixed = mFixedAnswers.get(path);
            if (fixed != null) {
                body = fixed.toString();
            } else if (endpoint != null) {
                body = endpoint.answer(params).toString();
            } else {
                status = 404;
                body = failure("no such path: " + path).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new TreeMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
