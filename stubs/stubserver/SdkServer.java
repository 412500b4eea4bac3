/* Stand-in for the SDK's game server (a game's server is not rebuilt here): answers Api's paths and the push pull on 127.0.0.1. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
    private static final String APP_KEY = "fq-demo-app-key";
    private static HttpServer server;
    private static String host;
    private static long since; // icon list "time": the server's start, so a read item stays read
    private static final Set<String> tokens = new HashSet<>();
    private static final Map<String, String> orders = new HashMap<>(); // order id -> amount
    private static final Map<String, JSONObject> roles = new HashMap<>();
    private static final Map<String, JSONArray> pushes = new HashMap<>();
    private static boolean webPay, showFloat = true;
    private static String updStatus = "0", updVersions = "", updUrl = "";

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                // started from a daemon thread so its dispatcher thread is a daemon too and the JVM can exit
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                t.setDaemon(true);
                t.start();
                t.join();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            host = "http://127.0.0.1:" + server.getAddress().getPort();
            since = System.currentTimeMillis() / 1000;
        }
        System.setProperty("fq.api.base", host + "/v4");
        return host + "/v4";
    }

    public static String pushUrl() {
        return host + "/push/pull";
    }

    public static synchronized void addPush(String imei, long id, String title, String content, long startTimeSeconds) {
        if (!pushes.containsKey(imei)) pushes.put(imei, new JSONArray());
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("content", content);
        m.put("startTime", startTimeSeconds);
        pushes.get(imei).put(new JSONObject(m));
    }

    public static synchronized void setWebPay(boolean on) {
        webPay = on;
    }

    public static synchronized void setShowFloat(boolean show) {
        showFloat = show;
    }

    public static synchronized void setUpdate(String status, String versions, String url) {
        updStatus = status;
        updVersions = versions;
        updUrl = url;
    }

    /** The last role posted to /user/create_role with this role_id, or null. */
    public static synchronized JSONObject role(String roleId) {
        return roles.get(roleId);
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = params(query);
        String body = read(ex.getRequestBody());
        if (path.startsWith("/icon/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.equals("/push/pull")) {
            JSONArray list = pushes.get(params(body).get("imei"));
            send(ex, 200, "application/json", (list == null ? "[]" : list.toString()).getBytes("UTF-8"));
        } else if (path.startsWith("/v4/home/") && !path.equals("/v4/home/iconlist")
                || path.equals("/v4/pay/web") || path.equals("/v4/pay/offline")) {
            String page = "<html><body><h3>" + path + "</h3><p>" + (query == null ? "" : query.replace("<", "&lt;"))
                    + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
        } else if (path.startsWith("/v4/")) {
            Map<String, Object> out = new HashMap<>();
            try {
                out.put("data", api(path.substring(3), q, body));
                out.put("errno", 1);
                out.put("msg", "ok");
            } catch (ApiError e) {
                out.put("errno", e.errno);
                out.put("msg", e.getMessage());
            } catch (Exception e) {
                out.put("errno", 0);
                out.put("msg", "bad request: " + e);
            }
            send(ex, 200, "application/json", new JSONObject(out).toString().getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private static Object api(String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("/game/init") || path.equals("/game/token")) {
            if (!md5(body + APP_KEY).equals(q.get("sign"))) throw new ApiError(0, "sign error");
            JSONObject b = new JSONObject(body);
            String packageId = str(b, "package_id");
            if (packageId.isEmpty()) throw new ApiError(0, "package_id missing");
            String token = md5(UUID.randomUUID().toString());
            tokens.add(token);
            JSONObject d = new JSONObject().put("token", token);
            if (path.equals("/game/token")) return d;
            String cache = str(b, "sdk_cache");
            return d.put("sdk_cache", cache.isEmpty() ? UUID.randomUUID().toString() : cache)
                    .put("show_ltd", "0")
                    .put("pay_offline_url", "/pay/offline?package_id=" + packageId)
                    .put("update_status", updStatus).put("update_versions", updVersions)
                    .put("update_url", updUrl).put("update_notice", "Version " + updVersions + " is ready: " + updUrl);
        }
        String token = q.get("token");
        if (!tokens.contains(token)) throw new ApiError(2, "token invalid");
        if (path.equals("/home/iconlist")) {
            JSONArray list = new JSONArray();
            for (String type : new String[]{"notice", "service"}) {
                list.put(new JSONObject().put("type", type)
                        .put("name", Character.toUpperCase(type.charAt(0)) + type.substring(1))
                        .put("icon", host + "/icon/" + type + ".png").put("link", host + "/v4/home/" + type)
                        .put("time", String.valueOf(since)));
            }
            return new JSONObject().put("show", showFloat ? "1" : "0").put("list", list);
        }
        if (path.equals("/user/create_role")) {
            JSONObject b = new JSONObject(body);
            if (str(b, "role_id").isEmpty()) throw new ApiError(0, "role_id missing");
            roles.put(str(b, "role_id"), b);
            return new JSONArray();
        }
        if (path.equals("/sdk/setting")) {
            return new JSONObject().put("google_pay_key", "gpk-" + md5(token + APP_KEY));
        }
        if (path.equals("/pay/init")) {
            JSONObject b = new JSONObject(body);
            String id = String.valueOf(System.currentTimeMillis()) + (orders.size() + 1);
            orders.put(id, str(b, "amount"));
            JSONObject d = new JSONObject().put("order_id", id).put("cut", webPay ? "1" : "0");
            return d.put("pay_url", webPay ? host + "/v4/pay/web?order_id=" + id : "");
        }
        if (path.equals("/pay/verify/google")) {
            JSONArray in = new JSONArray(body), out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject p = in.getJSONObject(i).getJSONObject("INAPP_PURCHASE_DATA");
                String amount = orders.get(str(p, "developerPayload"));
                if (amount != null) {
                    out.put(new JSONObject().put("purchaseToken", str(p, "purchaseToken"))
                            .put("amount", amount).put("currency", "USD"));
                }
            }
            return out;
        }
        throw new ApiError(0, "unknown path " + path);
    }

    private static class ApiError extends Exception {
        final int errno;

        ApiError(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    // "" for a missing or null value (the client's JSONObject(Map) writes null fields as JSON null)
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    // a 48x48 PNG in one colour taken from the icon's name
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
