// Stand-in for the app's API server, which can't be had: the JDK's HTTP server on 127.0.0.1 with in-memory state loaded from stubs/server/data.json.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/*
 * POST /api/mobile/app/<command>?access_token=T, JSON body -> 200 JSON object, or 400 {"msg"}; unknown token 401 {"msg"};
 * unknown command 404 {"msg"}.
 * login: body {"username": login name, e-mail or 12-character civil ID, "password"} -> {"access_token": String,
 * "profile": the user's profile object (data.json's user without "password"), "yearService": "YYYY",
 * "currentYear": "YYYY", "season": "1".."4" (the current quarter), "isLotteryLive": int, "prizedPeriodId": long, "prized",
 * "sugalaa": {announcement, alink, lotteries[{period, lottery_number}]} (see Receipts)}.
 * oauth/check, checkEmail, checkCivilId -> {"login_name", "email", "civilId", "tin", "firstname", "lastname"}.
 */
public class ApiServer {

    public interface Handler {
        // body: the JSON body (with the query parameters of a path request); user: the token's user, or null.
        // Answers a JSONObject or JSONArray (sent as JSON), a byte[] (sent as a PNG image) or a String (an HTML page).
        Object handle(JSONObject body, JSONObject user) throws Exception;
    }

    public static class Refusal extends RuntimeException {
        final int status;

        public Refusal(String msg) {
            this(400, msg);
        }

        public Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static final String WRONG_LOGIN = "Нэвтрэх нэр эсвэл нууц үг буруу байна";
    private static final File DIR = new File("stubs/server");
    private static ApiServer shared;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Boolean> open = new HashMap<String, Boolean>();
    private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
    private JSONObject data;

    /** The one server of this JVM, started on the first call. */
    public static synchronized ApiServer start() throws Exception {
        if (shared == null) shared = new ApiServer();
        return shared;
    }

    private ApiServer() throws Exception {
        reset();
        open("login", (body, user) -> login(body));
        openPath("POST", "mobile/oauth/check", (body, user) -> check(body, "loginName", "loginname"));
        openPath("POST", "mobile/oauth/checkEmail", (body, user) -> check(body, "email", "email"));
        openPath("POST", "mobile/oauth/checkCivilId", (body, user) -> check(body, "civilId", "civilId"));
        openPath("GET", "feed", (body, user) -> feed());
        byte[] png = Files.readAllBytes(new File(DIR, "feed.png").toPath());
        JSONArray feed = data.getJSONArray("feed");
        for (int i = 0; i < feed.length(); i++) openPath("GET", "img/" + feed.get(i) + ".png", (body, user) -> png);
        // Each file registers the commands and paths of its jobs.
        Accounts.register(this);
        Receipts.register(this);
        Payments.register(this);
        Taxes.register(this);
        Farms.register(this);
        Complaints.register(this);
        Sessions.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Each character as its zero-padded three-digit code, the form that Shared.bits_onn reads. */
    public static String bits(String plain) {
        StringBuilder sb = new StringBuilder();
        for (char c : plain.toCharArray()) sb.append(String.format("%03d", (int) c));
        return sb.toString();
    }

    /** Reloads data.json and forgets every token. */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        tokens.clear();
        // Sessions opened elsewhere (the web portal), whose tokens its login QR codes show.
        JSONObject sessions = data.optJSONObject("sessions");
        JSONArray names = sessions == null ? null : sessions.names();
        for (int i = 0; names != null && i < names.length(); i++) tokens.put(names.getString(i), findUser(sessions.getString(names.getString(i))));
    }

    /** The whole in-memory state (data.json as loaded, changed by the handlers). */
    public JSONObject data() {
        return data;
    }

    /** A command that needs a known access_token. */
    public void on(String command, Handler h) {
        onPath("POST", "mobile/app/" + command, h);
    }

    /** The handler registered so far for a command, or null. */
    public Handler handler(String command) {
        return handlers.get("POST mobile/app/" + command);
    }

    /** A command that any access_token may send (user null when the token is unknown). */
    public void open(String command, Handler h) {
        openPath("POST", "mobile/app/" + command, h);
    }

    /** A path under /api/ that needs a known access_token (query parameter or Bearer header). */
    public void onPath(String method, String path, Handler h) {
        handlers.put(method + " " + path, h);
        open.put(method + " " + path, false);
    }

    public void openPath(String method, String path, Handler h) {
        handlers.put(method + " " + path, h);
        open.put(method + " " + path, true);
    }

    /** The user whose loginName, e-mail (with "@") or 12-character civil ID is name, or null. */
    public JSONObject findUser(String name) throws Exception {
        String key = name.contains("@") ? "email" : name.length() == 12 ? "civilId" : "loginName";
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (name.equalsIgnoreCase(users.getJSONObject(i).optString(key))) return users.getJSONObject(i);
        }
        return null;
    }

    /** A new access_token of the user. */
    public String tokenFor(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private JSONObject login(JSONObject body) throws Exception {
        JSONObject user = findUser(body.optString("username").trim());
        if (user == null || !user.optString("password").equals(body.optString("password"))) throw new Refusal(WRONG_LOGIN);
        return session(user);
    }

    /** The login answer for the user, with a new access_token. */
    JSONObject session(JSONObject user) throws Exception {
        String token = tokenFor(user);
        JSONObject profile = new JSONObject(user.toString());
        profile.remove("password");
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        return new JSONObject().put("access_token", token).put("profile", profile)
                .put("yearService", year).put("currentYear", year)
                .put("season", String.valueOf(now.get(Calendar.MONTH) / 3 + 1))
                .put("isLotteryLive", data.optInt("isLotteryLive"))
                .put("prizedPeriodId", data.optLong("prizedPeriodId")).put("prized", data.optString("prized")).put("sugalaa", Receipts.sugalaa(this, user));
    }

    private JSONObject check(JSONObject q, String key, String param) throws Exception {
        if (q.optString("appId").isEmpty() || q.optString("appSecret").isEmpty()) throw new Refusal(401, "Апп бүртгэлгүй байна");
        String name = q.optString(param);
        JSONObject user = findUser(name);
        if (user == null || !name.equalsIgnoreCase(user.optString(key)) || !user.optString("password").equals(q.optString("password"))) {
            throw new Refusal(WRONG_LOGIN);
        }
        return new JSONObject().put("login_name", user.optString("loginName")).put("email", user.optString("email"))
                .put("civilId", user.optString("civilId")).put("tin", user.optString("tin"))
                .put("firstname", user.optString("firstname")).put("lastname", user.optString("lastname"));
    }

    private JSONObject feed() throws Exception {
        JSONArray feed = data.getJSONArray("feed");
        JSONArray contents = new JSONArray();
        for (int i = 0; i < feed.length(); i++) contents.put(new JSONObject().put("url", url() + "img/" + feed.get(i) + ".png"));
        return new JSONObject().put("totalContent", contents.length()).put("contents", contents);
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object answer = null;
        String msg = null;
        try {
            String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject in = new JSONObject();
            if (type != null && type.startsWith("application/json") && !body.trim().isEmpty()) in = new JSONObject(body);
            else in = new JSONObject(params(body));
            String token = query.remove("access_token");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7);
            for (Map.Entry<String, String> e : query.entrySet()) if (!in.has(e.getKey())) in.put(e.getKey(), e.getValue());
            synchronized (this) {
                Handler h = handlers.get(key);
                JSONObject user = token == null ? null : tokens.get(token);
                if (h == null) throw new Refusal(404, "Хүсэлт олдсонгүй");
                if (user == null && !open.get(key)) throw new Refusal(401, "Нэвтрэх эрхийн хугацаа дууссан байна");
                // An open command is handed a token that is no session's (qr_login checks a receipt's QR by it).
                if (user == null && token != null) in.put("access_token", token);
                answer = h.handle(in, user);
            }
        } catch (Refusal r) {
            status = r.status;
            msg = r.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            msg = String.valueOf(e);
        }
        try {
            if (msg != null) answer = new JSONObject().put("msg", msg);
            byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                    : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    private static Map<String, String> params(String s) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
