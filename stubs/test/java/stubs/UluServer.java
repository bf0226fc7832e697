package stubs;

import android.content.Context;

import com.mitetor.utils.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the ULU account/pay server, on the port of ulu_server_url. It checks each
 * request's signature with AppUtils.sign, and keeps users, orders and tracked events. Answers are
 * {"code":0,...} or {"code":n,"msg":...}.
 */
public class UluServer {
    // device ID to uid
    public final Map<String, String> users = new ConcurrentHashMap<>();
    // order ID to the order request, with "paid"
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public void start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        URI url = URI.create(app.getString(app.getResources().getIdentifier("ulu_server_url", "string", app.getPackageName())));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject event(String name) {
        for (JSONObject event : events) {
            if (name.equals(event.optString("event"))) {
                return event;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object signature = request.remove("signature");
            if (!AppUtils.sign(request, request.getLong("timestamp")).equals(signature)) {
                reply = error(2, "bad signature");
            } else {
                reply = answer(exchange.getRequestURI().getPath(), request);
            }
        } catch (JSONException e) {
            reply = error(1, e.toString());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/login":
                String uid = users.computeIfAbsent(request.optString("deviceId"), device -> "u" + UUID.randomUUID());
                return ok().put("uid", uid).put("token", UUID.randomUUID().toString());
            case "/order":
                String orderId = "ULU" + UUID.randomUUID();
                orders.put(orderId, request.put("paid", false));
                return ok().put("orderId", orderId);
            case "/verify":
                JSONObject order = orders.get(request.optString("orderId"));
                if (order == null) {
                    return error(3, "unknown order");
                }
                order.put("paid", true);
                return ok();
            case "/track":
                events.add(request);
                return ok();
            default:
                return error(4, "not found");
        }
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("code", 0));
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject(Map.of("code", code, "msg", msg));
    }
}
