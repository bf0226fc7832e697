/*
 * Each post starts a new thread that sends body to GameInfo.serverUrl plus path and parses the
 * reply as a JSON object. Whether the request succeeds or fails, exactly one JSONObject reaches
 * the callback, posted to the main looper.
 */
package com.mitetor.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs JSON to the ULU server on a background thread and hands the reply to the callback on the
 * main looper. A network error is handed on as {"code":-1,"msg":...}.
 */
public class HttpUtils {
    /**
     * Bound to the main looper when the class loads, so callbacks run on the main thread no matter
     * which thread called post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(JSONObject result);
    }

    public static void post(final String path, final String body, final Callback callback) {
        new Thread(() -> {
            JSONObject result;
            try {
                // path is concatenated to serverUrl as is, so the two must join into a valid URL
                // without any added separator.
                HttpURLConnection conn = (HttpURLConnection) new URL(GameInfo.serverUrl + path).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The connect and the read each time out after 10 seconds, and a timeout surfaces
                // as the code -1 reply.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // For HTTP error statuses getInputStream throws, so those also become the -1 reply
                // instead of the server's body.
                try (InputStream in = conn.getInputStream()) {
                    // A body that is not a JSON object throws JSONException and is handled the
                    // same way.
                    result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                result = new JSONObject(Map.of("code", -1, "msg", e.toString()));
            }
            // With a null callback the request still runs and the reply is dropped.
            if (callback != null) {
                final JSONObject reply = result;
                mainHandler.post(() -> callback.onResult(reply));
            }
        }).start();
    }
}
