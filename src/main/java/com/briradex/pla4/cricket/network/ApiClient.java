/*
 * Sends HTTP requests to the app's backend with HttpURLConnection on a shared pool of background
 * threads and hands results back on the main thread. Each public call serializes its body, then
 * queues a task that runs execute, which builds the URL with resolve, checks the status and reads
 * the answer as UTF-8 text. The task either parses that text as a JSONObject or passes it on raw,
 * and posts onSuccess or onError through deliver. Every failure, including a non-2xx status or an
 * answer that does not parse, reaches onError as its exception message.
 */
package com.briradex.pla4.cricket.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briradex.pla4.cricket.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * REST client of the app's backend. Requests run on a background executor; callbacks are posted to
 * the main looper. After release() no callback of this client is delivered any more.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(JSONObject response);

        void onError(String error);
    }

    public interface StringCallback {
        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Static, so all ApiClient instances share one cached pool; threads are made on demand and
     * marked daemon, so a pending request does not keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by release on any thread and read on the main thread in deliver; volatile makes the
     * write visible there.
     */
    private volatile boolean released;

    public ApiClient(Context context) {
    }

    public void release() {
        released = true;
    }

    /** GET base + path + id; a null id adds nothing. */
    public void get(String path, String id, ApiCallback callback) {
        get(path + (id == null ? "" : id), callback);
    }

    /** GET base + path, or the given URL when it starts with "http". */
    public void get(String pathOrUrl, ApiCallback callback) {
        sendForJson("GET", pathOrUrl, null, null, callback);
    }

    public void post(String path, JSONObject body, ApiCallback callback) {
        // body.toString() runs on the caller's thread, so a null body throws NullPointerException
        // here before any request is queued.
        sendForJson("POST", path, body.toString(), "application/json; charset=utf-8", callback);
    }

    /** POST of a raw string body (text/plain). */
    public void post(String path, String body, ApiCallback callback) {
        sendForJson("POST", path, body, "text/plain; charset=utf-8", callback);
    }

    /** POST of a JSON body whose answer is plain text (the bracket HTML). */
    public void post(String url, JSONObject body, final StringCallback callback) {
        final String target = url;
        // The JSON becomes text before the task is queued, so changes the caller makes to body
        // afterwards do not alter what is sent.
        final String payload = body.toString();
        EXECUTOR.execute(() -> {
            try {
                final String text = execute("POST", target, payload, "application/json; charset=utf-8");
                deliver(() -> callback.onSuccess(text));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so onError
                // never receives a null String.
                final String message = String.valueOf(e.getMessage());
                deliver(() -> callback.onError(message));
            }
        });
    }

    private void sendForJson(final String method, final String pathOrUrl, final String body, final String contentType,
                             final ApiCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                // The whole answer must be one JSON object; an array or an HTML body throws
                // JSONException, which the catch below turns into onError.
                final JSONObject response = new JSONObject(execute(method, pathOrUrl, body, contentType));
                deliver(() -> callback.onSuccess(response));
            } catch (Exception e) {
                final String message = String.valueOf(e.getMessage());
                deliver(() -> callback.onError(message));
            }
        });
    }

    private void deliver(final Runnable delivery) {
        // released is checked when the posted task runs, not when it is queued, so results already
        // in flight when release() is called are dropped as well.
        mainHandler.post(() -> {
            if (!released) {
                delivery.run();
            }
        });
    }

    /** Runs one request and returns the answer's text; a non-2xx status is thrown as an exception. */
    private static String execute(String method, String pathOrUrl, String body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(pathOrUrl)).openConnection();
        try {
            connection.setRequestMethod(method);
            // 15 s to connect and 30 s per read; a timeout throws an IOException that ends in
            // onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json, text/html, */*");
            // Only requests with a body write output and set a Content-Type; GET passes null and
            // sends neither.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request and blocks for the answer; a 404, for example,
            // becomes the exception text "HTTP 404 Not Found" that onError receives, and the
            // finally block still disconnects.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new Exception("HTTP " + status + " " + connection.getResponseMessage());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // Decoding waits until all chunks are collected, so a multi-byte UTF-8 character split
        // across two 8192-byte reads still decodes correctly.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Base per build type (as SocketService picks it) + "/cricket/api/" + path; "http..." is used as is. */
    static String resolve(String pathOrUrl) {
        if (pathOrUrl.startsWith("http")) {
            return pathOrUrl;
        }
        String base;
        switch (ServerConfig.getBuildType()) {
            case "debug":
                base = ServerConfig.getLocalUrl();
                break;
            case "development":
                base = ServerConfig.getServerUrl();
                break;
            default:
                base = ServerConfig.getWebUrl();
                break;
        }
        // For example, "update_event_relationship" in a debug build becomes getLocalUrl() +
        // "/cricket/api/update_event_relationship".
        return base + "/cricket/api/" + pathOrUrl;
    }
}
