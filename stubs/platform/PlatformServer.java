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
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one server per process: start builds it on the first call, reading the port from
 * AK_SERVER_URL only then, and every later call to start runs reset too, so each test begins from
 * the defaults whether or not an earlier test stopped the server. Each request outside the
 * plugin-file and icon paths goes to answer, which merges the query string and the form body into
 * one sorted map (a body value wins over a query value with the same key). It then answers with
 * the fixed answer set for that path if there is one, else with the path's endpoint, else with a
 * 404 failure; an exception on the way gives status 500 with the exception's string as the body.
 * Each successful login, registration or bind gives the account a new token and sdk_token, and
 * bind_phone and id_check accept only the sdk_token issued last.
 */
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

    /** A platform account (login and account endpoints). type: 1 account, 2 phone, 5 guest. */
    public static class Account {
        public String uid;
        public String name;
        public String password = "";
        public String phone = "";
        public int type;
        /** The device a guest account belongs to. */
        public String deviceId = "";
        public String realName = "";
        public String idCard = "";
        public String token = "";
        public String sdkToken = "";
    }

    /** Accounts by user id. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** The SMS code last sent to each phone, until it is used. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** The agreement texts /sdk/agreement answers with. */
    public volatile String agreement;
    public volatile String privacyAgreement;
    private final Random mRandom = new Random();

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

        // Login and account endpoints.
        handle("/sdk/sms_code", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String phone = value(params, "phone");
                if (phone.isEmpty()) {
                    return failure("手机号码不能为空");
                }
                codes.put(phone, String.format("%06d", mRandom.nextInt(1000000)));
                return success(new JSONObject());
            }
        });
        handle("/sdk/login_v4", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String phone = value(params, "phone");
                if (!useCode(phone, value(params, "code"))) {
                    return failure("验证码错误");
                }
                Account account = byPhone(phone);
                boolean isNew = account == null;
                if (isNew) {
                    account = addAccount(phone, "", phone);
                }
                return login(account, isNew);
            }
        });
        handle("/sdk/guest_login", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String deviceId = value(params, "device_id");
                Account account = guestOf(deviceId);
                boolean isNew = account == null;
                if (isNew) {
                    account = addAccount("", String.format("%08d", mRandom.nextInt(100000000)), "");
                    account.name = "guest" + account.uid;
                    account.type = 5;
                    account.deviceId = deviceId;
                }
                JSONObject answer = login(account, isNew);
                answer.getJSONObject("data").put("password", account.password);
                return answer;
            }
        });
        handle("/sdk/login", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String name = value(params, "user_name");
                Account account = byName(name);
                if (account == null) {
                    account = byPhone(name);
                }
                if (account == null || account.password.isEmpty() || !account.password.equals(value(params, "password"))) {
                    return failure("用户名或密码错误");
                }
                return login(account, false);
            }
        });
        handle("/sdk/register", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String name = value(params, "user_name");
                String password = value(params, "password");
                if (name.isEmpty() || password.length() < 6) {
                    return failure("账号或密码格式不对");
                }
                if (byName(name) != null) {
                    return failure("账号已存在");
                }
                return login(addAccount(name, password, ""), true);
            }
        });
        handle("/sdk/mobile_exist", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(new JSONObject().put("exist", byPhone(value(params, "phone")) == null ? 0 : 1));
            }
        });
        handle("/sdk/mobile_uid", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = byPhone(value(params, "phone"));
                if (account == null) {
                    return failure("该手机号未绑定账号");
                }
                return success(new JSONObject().put("uid", account.uid));
            }
        });
        handle("/sdk/mobile_register", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                String phone = value(params, "phone");
                if (byPhone(phone) != null) {
                    return failure("手机号已注册");
                }
                if (!useCode(phone, value(params, "code"))) {
                    return failure("验证码错误");
                }
                return login(addAccount(phone, value(params, "password"), phone), true);
            }
        });
        handle("/sdk/guest_bind_phone", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = guestOf(value(params, "device_id"));
                if (account == null) {
                    return failure("游客账号不存在");
                }
                return bind(account, value(params, "phone"), value(params, "code"));
            }
        });
        handle("/sdk/guest_bind_account", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = guestOf(value(params, "device_id"));
                if (account == null) {
                    return failure("游客账号不存在");
                }
                String name = value(params, "user_name");
                if (byName(name) != null) {
                    return failure("账号已存在");
                }
                account.name = name;
                account.password = value(params, "password");
                account.type = 1;
                return login(account, false);
            }
        });
        handle("/sdk/bind_phone", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = signedIn(params);
                if (account == null) {
                    return failure("登录已失效，请重新登录");
                }
                return bind(account, value(params, "phone"), value(params, "code"));
            }
        });
        handle("/sdk/id_check", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = signedIn(params);
                if (account == null) {
                    return failure("登录已失效，请重新登录");
                }
                String name = value(params, "name");
                String idCard = value(params, "id_card");
                if (name.isEmpty() || !idCardValid(idCard)) {
                    return failure("身份信息有误");
                }
                account.realName = name;
                account.idCard = idCard;
                return success(new JSONObject());
            }
        });
        handle("/sdk/agreement", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                return success(new JSONObject().put("agreement", agreement).put("privacyAgreement", privacyAgreement));
            }
        });
        handle("/sdk/edit_pwd", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = accounts.get(value(params, "uid"));
                String password = value(params, "password");
                if (account == null || !useCode(account.phone, value(params, "code"))) {
                    return failure("验证码错误");
                }
                if (password.length() < 6 || password.length() > 12 || !password.equals(value(params, "password_repeat"))) {
                    return failure("密码格式不对");
                }
                account.password = password;
                return success(new JSONObject().put("username", account.name));
            }
        });
        handle("/sdk/partner_user", new Endpoint() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                Account account = accounts.get(value(params, "user_id"));
                if (account == null) {
                    return failure("用户不存在");
                }
                return success(new JSONObject().put("user_name", account.name).put("passwd", account.password));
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
        resetAccounts();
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

    // Login and account state.

    /** A new account (type 1, or 2 when it has a phone); for the endpoints and for tests. */
    public Account addAccount(String name, String password, String phone) {
        Account account = new Account();
        account.uid = String.valueOf(10000 + accounts.size());
        account.name = name;
        account.password = password;
        account.phone = phone;
        account.type = phone.isEmpty() ? 1 : 2;
        accounts.put(account.uid, account);
        return account;
    }

    private void resetAccounts() {
        accounts.clear();
        codes.clear();
        agreement = "<p>用户协议</p>";
        privacyAgreement = "<p>隐私政策</p>";
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private boolean useCode(String phone, String code) {
        if (phone.isEmpty() || code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Account byName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account guestOf(String deviceId) {
        for (Account account : accounts.values()) {
            if (account.type == 5 && account.deviceId.equals(deviceId)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose user_id and sdk_token the request carries. */
    private Account signedIn(Map<String, String> params) {
        Account account = accounts.get(value(params, "user_id"));
        if (account == null || account.sdkToken.isEmpty() || !account.sdkToken.equals(value(params, "sdk_token"))) {
            return null;
        }
        return account;
    }

    private JSONObject bind(Account account, String phone, String code) throws JSONException {
        if (byPhone(phone) != null) {
            return failure("手机号已绑定其他账号");
        }
        if (!useCode(phone, code)) {
            return failure("验证码错误");
        }
        account.phone = phone;
        account.type = 2;
        return login(account, false);
    }

    /** New tokens for the account, and its login data. */
    private JSONObject login(Account account, boolean isNew) throws JSONException {
        account.token = UUID.randomUUID().toString();
        account.sdkToken = UUID.randomUUID().toString();
        return success(lastLogin(account, isNew));
    }

    private static JSONObject lastLogin(Account account, boolean isNew) throws JSONException {
        return new JSONObject()
                .put("user_id", account.uid)
                .put("user_name", account.name)
                .put("nick_name", account.name)
                .put("token", account.token)
                .put("sdk_token", account.sdkToken)
                .put("user_type", account.type)
                .put("phone", account.phone)
                .put("bind_phone", account.phone.isEmpty() ? 0 : 1)
                .put("id_check", account.idCard.isEmpty() ? 0 : 1)
                .put("is_new", isNew ? 1 : 0);
    }

    /** An 18-character id number whose last character is its check digit (GB 11643). */
    private static boolean idCardValid(String idCard) {
        if (!idCard.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == "10X98765432".charAt(sum % 11);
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
