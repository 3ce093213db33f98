// Stand-in for the app's backend (https://stepapp.example/api.php), which can't be had here:
// a small JDK HttpServer on 127.0.0.1 that keeps users, their gold rows and vars in memory
// and answers the actions the app posts (form field "ac"). Its config comes from config.json beside it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StepAppServer {
    private final JsonObject data;
    private final HttpServer server;
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> byCode = new HashMap<>();

    public static class User {
        public String id;
        public String nickname;
        public String avatar = "";
        public String gold;
        public int popStyle;
        public Map<String, String> vars = new LinkedHashMap<>();
        public transient Map<String, Long> rows = new HashMap<>(); // "id-int_rq" -> gold
        public transient int signDays;
    }

    public StepAppServer(String configFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public User user(int uid) {
        return users.get(uid);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        JsonObject out = new JsonObject();
        Object result;
        synchronized (this) {
            result = answer(p);
        }
        out.addProperty("status", !(result instanceof String));
        out.addProperty("msg", result instanceof String ? (String) result : "ok");
        if (!(result instanceof String)) {
            out.add("data", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // 返回 data，或出错信息（String）
    private Object answer(Map<String, String> p) {
        String ac = String.valueOf(p.get("ac"));
        if (ac.equals("config")) {
            return data.get("config");
        }
        if (ac.equals("ntf")) {
            return data.get("ntf");
        }
        if (ac.equals("login")) {
            String code = p.get("code");
            if (code == null || code.isEmpty()) {
                return "登录失败";
            }
            Integer uid = byCode.get(code);
            if (uid == null) {
                uid = 10001 + users.size();
                User u = new User();
                u.id = String.valueOf(uid);
                u.nickname = "微信用户" + uid;
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("userVars").entrySet()) {
                    u.vars.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
                users.put(uid, u);
                byCode.put(code, uid);
            }
            return withGold(users.get(uid));
        }
        User u;
        try {
            u = users.get(Integer.parseInt(p.get("uid")));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            return "用户不存在";
        }
        switch (ac) {
            case "user":
                break;
            case "synch": // 已领取的金币记录，按 id-int_rq 去重
                for (JsonElement e : JsonParser.parseString(p.get("rows")).getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject();
                    u.rows.put(row.get("id").getAsString() + "-" + row.get("int_rq").getAsString(), row.get("gold").getAsLong());
                }
                break;
            case "saveSignIn":
                u.signDays++;
                break;
            case "saveCodeReward":
                u.vars.put("pid_gold", "1000");
                break;
            case "saveBindWxReward": // 绑定微信奖励只发一次
                if (u.vars.containsKey("bind_wx_gold_rq")) {
                    return "已领取过绑定微信奖励";
                }
                u.vars.put("bind_wx_gold_rq", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                break;
            case "savePidGold1":
                u.vars.remove("pid_gold1");
                break;
            default:
                return "未知操作";
        }
        return withGold(u);
    }

    private User withGold(User u) {
        long gold = 0;
        for (long g : u.rows.values()) {
            gold += g;
        }
        u.gold = String.valueOf(gold);
        u.vars.put("acc_balance", String.valueOf(gold));
        return u;
    }
}
