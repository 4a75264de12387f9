// Stand-in for the SDK's and the publisher's servers: one small in-process HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps users, tokens and each area's records in
// memory and answers from what each request carries. Wire: a JSON POST, answered with
// {"code":1,"msg":"","data":{...}} on success or {"code":<error>,"msg":"..."}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    public interface Route {
        JSONObject handle(JSONObject body) throws Refusal, JSONException;
    }

    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** For runs: paths that answer as if the server were down (HTTP 503). */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private int nextUserId = 100001;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        PublisherRoutes.register(this);
        AdReportRoutes.register(this);
        AccountRoutes.register(this);
        RealnameRoutes.register(this);
        BindRoutes.register(this);
        OrderRoutes.register(this);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The bodies received on a path, oldest first. */
    public List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (Object[] r : received) {
            if (r[0].equals(path)) {
                bodies.add((JSONObject) r[1]);
            }
        }
        return bodies;
    }

    public synchronized JSONObject newUser() throws JSONException {
        JSONObject user = new JSONObject().put("userId", String.valueOf(nextUserId++));
        users.put(user.getString("userId"), user);
        return user;
    }

    public JSONObject userByToken(String token) throws Refusal {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            throw new Refusal(2008, "token expired");
        }
        return users.get(userId);
    }

    /** Gives the user a fresh token and refresh token and answers them with the user's id. */
    public JSONObject issueTokens(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, user.getString("userId"));
        refreshTokens.put(refresh, user.getString("userId"));
        return new JSONObject().put("userId", user.getString("userId")).put("token", token)
                .put("accessToken", token).put("refreshToken", refresh);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = read(exchange.getRequestBody());
        JSONObject body;
        try {
            body = new JSONObject(raw);
        } catch (JSONException e) {
            body = new JSONObject();
            try {
                body.put("_raw", raw);
            } catch (JSONException ignored) {
            }
        }
        received.add(new Object[]{path, body});
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            Route route = routes.get(path);
            if (down.contains(path)) {
                status = 503;
            } else if (route == null) {
                status = 404;
                answer.put("code", 404).put("msg", "no such path " + path);
            } else {
                try {
                    JSONObject data = route.handle(body);
                    answer.put("code", 1).put("msg", "").put("data", data == null ? new JSONObject() : data);
                } catch (Refusal r) {
                    answer.put("code", r.code).put("msg", r.getMessage());
                }
            }
        } catch (JSONException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
