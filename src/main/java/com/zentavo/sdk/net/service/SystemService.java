/*
 * Sends form-encoded POST requests, each on its own new thread, to a server whose base address
 * comes from app meta-data, and turns the JSON answer into one of two callbacks. A connection
 * failure, a non-200 status, a nonzero or missing code, or any thrown exception goes to
 * ErrorRunnable on the worker thread. Only a zero code reaches SuccessRunnable, which is posted to
 * the main looper.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.service.SGBaseNet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the SDK's server, whose address is the ZENTAVO_SERVER_URL meta-data. The server
 * answers JSON: {"code":0,"data":{...}} on success, another code with "msg" on failure.
 */
public class SystemService {

    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIME_OUT = 30 * 1000;

    /** Told the message of a failed request, on the request's own thread. */
    public interface ErrorRunnable {
        void run(String msg);
    }

    /** Told the answer's data, on the UI thread. */
    public interface SuccessRunnable {
        void run(JSONObject data);
    }

    /**
     * Posts params, form-encoded, to the server's path on a background thread.
     */
    public static void request(final Context context, final String path, final Map<String, String> params,
                               final SuccessRunnable onSuccess, final ErrorRunnable onError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Base and path are joined as plain text with no separator added, so path must
                    // carry its own leading slash when the base has no trailing one.
                    URL url = new URL(SGHttpUtils.getStringFromMetaData(context, "ZENTAVO_SERVER_URL") + path);
                    HttpURLConnection connection = SGBaseNet.createConnection(context, url);
                    if (connection == null) {
                        onError.run("can't connect to " + url);
                        return;
                    }
                    connection.setConnectTimeout(TIME_OUT);
                    connection.setReadTimeout(TIME_OUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        onError.run("server answered " + status);
                        return;
                    }
                    final JSONObject answer = new JSONObject(read(connection.getInputStream()));
                    connection.disconnect();
                    // A missing code counts as -1, so an answer without one is a failure; its msg,
                    // or the fixed text, goes to onError.
                    if (answer.optInt("code", -1) != 0) {
                        onError.run(answer.optString("msg", "request failed"));
                        return;
                    }
                    // Only the success path moves to the UI thread. onSuccess always gets an
                    // object: an empty one when data is absent or is not an object.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = answer.optJSONObject("data");
                            onSuccess.run(data == null ? new JSONObject() : data);
                        }
                    });
                } catch (Exception e) {
                    // This catches bad URLs, IO errors and JSON parse errors alike; String.valueOf
                    // turns a null exception message into the text null.
                    SGLog.e("request " + path + ": " + e);
                    onError.run(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped rather than sent. Keys and values are URL-encoded, so a
            // value of a b is sent as a+b, and pairs are joined by & in the map's iteration order.
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
