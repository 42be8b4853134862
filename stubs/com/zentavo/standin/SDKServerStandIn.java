/*
 * Stand-in for the SDK's server (settings, sign-in, real-name, role reports, orders), which can't be had here:
 * a small HTTP server on loopback, started by the example and the tests. It answers the SDK's
 * form-encoded requests with JSON and keeps what each request sent, so the caller can show it.
 * A real-name request gives the account the age worked out from the ID number's birth date.
 * Orders are answered unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package com.zentavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SDKServerStandIn implements HttpHandler {

    private final HttpServer server;
    private final Map<String, Object> settings;
    private final int age;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, Integer> realNameAges = new HashMap<String, Integer>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private volatile boolean paid;

    private SDKServerStandIn(int port, Map<String, Object> settings, int age) throws IOException {
        this.settings = settings;
        this.age = age;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Listens on loopback at port; answers the settings given, and age for every account not yet verified. */
    public static SDKServerStandIn start(int port, Map<String, Object> settings, int age) throws IOException {
        return new SDKServerStandIn(port, settings, age);
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on, orders are answered paid (or unpaid again). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** What each request to path ("setting", "login", "realname", "role", "order") sent, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> requests = received.get(path);
        return requests == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(read(exchange.getRequestBody()));
        JSONObject answer = new JSONObject();
        try {
            JSONObject data = answer(path, params);
            answer.put("code", data == null ? 1 : 0);
            answer.put(data == null ? "msg" : "data", data == null ? "unknown request " + path : data);
        } catch (IllegalArgumentException refused) {
            answer = new JSONObject(Map.of("code", 2, "msg", refused.getMessage()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject();
        if (path.equals("setting")) {
            data = new JSONObject(settings);
        } else if (path.equals("login")) {
            String device = params.get("device_id");
            if (device == null) {
                return null;
            }
            boolean newAccount = !accounts.containsKey(device);
            if (newAccount) {
                accounts.put(device, String.valueOf(10001 + accounts.size()));
            }
            String userId = accounts.get(device);
            data.put("user_id", userId);
            data.put("account", "player" + userId);
            data.put("session_token", UUID.randomUUID().toString());
            data.put("age", realNameAges.containsKey(userId) ? realNameAges.get(userId) : age);
            data.put("new_account", newAccount);
        } else if (path.equals("realname")) {
            String name = params.get("name");
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("the real name is empty");
            }
            int realAge = ageOf(params.get("id_number"));
            realNameAges.put(params.get("user_id"), realAge);
            data.put("age", realAge);
        } else if (path.equals("order")) {
            data.put("paid", paid);
        } else if (!path.equals("role")) {
            return null;
        }
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<Map<String, String>>());
        }
        received.get(path).add(params);
        System.out.println("server received " + path + " " + params);
        return data;
    }

    /** Whole years from the birth date (YYYYMMDD at the 7th to 14th of 18 characters) to today. */
    private static int ageOf(String idNumber) {
        try {
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (idNumber.length() != 18 || birth.isAfter(LocalDate.now())) {
                throw new DateTimeException(idNumber);
            }
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("the ID number's birth date can't be read");
        }
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
