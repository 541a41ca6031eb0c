/*
 * Stand-in for the app's social server, which can't be had here: a small HTTP server on this
 * machine that answers the medal and task lists from the tables below, as JSON arrays.
 *   GET /medals               all medals
 *   GET /medals?uid=N         the medals user N holds
 *   GET /tasks?kind=K&uid=N   the tasks of kind K (main, daily, copy), each with "done" for user N
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SocialServer {
    /** The port that the app's api_url names. */
    public static final int PORT = 38561;

    /** Name, description, and the uids that hold the medal. */
    private static final Object[][] MEDALS = {
            {"新人勋章", "完成注册", new int[]{1, 2}},
            {"活跃勋章", "连续登录七天", new int[]{1}},
            {"社交达人", "关注二十位好友", new int[]{2}},
            {"内容创作者", "发布十条动态", new int[]{}},
    };
    /** Kind, name, description, and the uids that have done the task. */
    private static final Object[][] TASKS = {
            {"main", "完善资料", "上传头像并填写简介", new int[]{1}},
            {"main", "第一条动态", "发布一条动态", new int[]{}},
            {"daily", "每日签到", "今天签到一次", new int[]{1, 2}},
            {"daily", "点赞三次", "给三条动态点赞", new int[]{}},
            {"copy", "探索频道", "浏览五个频道", new int[]{2}},
    };

    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/medals", exchange -> {
            String uid = query(exchange).get("uid");
            StringBuilder json = new StringBuilder("[");
            for (Object[] medal : MEDALS) {
                if (uid == null || holds(medal[2], uid)) {
                    item(json, medal[0], medal[1], "");
                }
            }
            answer(exchange, json);
        });
        server.createContext("/tasks", exchange -> {
            Map<String, String> query = query(exchange);
            StringBuilder json = new StringBuilder("[");
            for (Object[] task : TASKS) {
                if (task[0].equals(query.get("kind"))) {
                    item(json, task[1], task[2], ",\"done\":" + holds(task[3], query.get("uid")));
                }
            }
            answer(exchange, json);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean holds(Object uids, String uid) {
        return Arrays.stream((int[]) uids).anyMatch(u -> String.valueOf(u).equals(uid));
    }

    private static void item(StringBuilder json, Object name, Object desc, String more) {
        json.append(json.length() > 1 ? "," : "")
                .append("{\"name\":\"").append(name).append("\",\"desc\":\"").append(desc).append('"')
                .append(more).append('}');
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, StringBuilder json) throws IOException {
        byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new SocialServer().start(port);
        System.out.println("social server stand-in on 127.0.0.1:" + port);
    }
}
