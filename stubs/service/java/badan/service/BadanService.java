// Stand-in for the badan web service: a small local HTTP server (JDK httpserver, Gson) answering
// the paths the app calls under /badan4thai, computed from badan-data.json, and serving the PDF
// and PNG files its replies link to.
package badan.service;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BadanService {

    private static final String ROOT = "/badan4thai";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BadanData data = BadanData.load();
    private final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private BadanService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "badan-service");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext(ROOT + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BadanService start() throws IOException {
        BadanService service = new BadanService();
        service.server.start();
        return service;
    }

    /** The base the app's Set.getService appends its paths to. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The suggestions posted so far, each with the fields the app sent. */
    public List<Map<String, String>> suggestions() {
        synchronized (suggestions) {
            return new ArrayList<>(suggestions);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> form = form(exchange);
            String base = base();
            JsonObject reply;
            switch (path) {
                case "/contact":
                    reply = new JsonObject();
                    reply.add("contact", data.contact);
                    reply.add("address", data.address);
                    break;
                case "/suggestion":
                    // The app reads any HTTP 200 as sent (it clears the form) and shows "message".
                    String missing = missing(form);
                    if (missing != null) {
                        sendError(exchange, 400, "กรุณากรอก" + missing);
                        return;
                    }
                    suggestions.add(form);
                    reply = new JsonObject();
                    reply.addProperty("status", "success");
                    reply.addProperty("message", "ได้รับข้อเสนอแนะของท่านแล้ว ขอบคุณค่ะ");
                    break;
                case "/ProvinceMapping":
                    reply = new JsonObject();
                    reply.add("listMenu", BadanData.withLinks(data.provinceMapping, base, true));
                    break;
                case "/badanKnowledge":
                    reply = new JsonObject();
                    reply.add("listMenu", BadanData.withLinks(data.knowledge, base, false));
                    break;
                case "/badanProvince":
                    reply = data.provinceList();
                    break;
                case "/badanAmpher":
                    reply = data.ampherList(number(form, "province_code"));
                    break;
                case "/badantambol":
                    reply = data.tambolList(number(form, "ampher_code"));
                    break;
                case "/SearchBadan":
                    if (form.containsKey("province_code")) {
                        reply = data.searchByCode(number(form, "province_code"),
                                form.containsKey("ampher_code") ? number(form, "ampher_code") : 0,
                                form.containsKey("tambol_code") ? number(form, "tambol_code") : 0);
                    } else {
                        reply = data.searchAround(coordinate(form, "lat"), coordinate(form, "lon"), form.get("province"));
                    }
                    break;
                case "/wellDetail":
                    reply = data.wellDetail(required(form, "well_Id"), base);
                    break;
                case "/geolocate":
                    reply = data.geolocate(coordinate(form, "lat"), coordinate(form, "lng"));
                    break;
                case "/drillService":
                    reply = data.drillEstimate(coordinate(form, "lat"), coordinate(form, "lng"), base);
                    break;
                default:
                    sendError(exchange, 404, "no such path: " + path);
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, e.toString());
        }
    }

    /** The label of the first required suggestion field left empty, or null. */
    private static String missing(Map<String, String> form) {
        String[][] required = {{"FullName", "ชื่อ-นามสกุล"}, {"Topic", "หัวข้อ"}, {"Message", "ข้อเสนอแนะ"}};
        for (String[] field : required) {
            String value = form.get(field[0]);
            if (value == null || value.trim().isEmpty()) {
                return field[1];
            }
        }
        return null;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring("/files/".length());
        byte[] file = name.matches("[A-Za-z0-9_-]+\\.(pdf|png)") ? resource("/files/" + name) : null;
        if (file == null) {
            sendError(exchange, 404, "no such file: " + name);
        } else {
            send(exchange, 200, name.endsWith(".pdf") ? "application/pdf" : "image/png", file);
        }
    }

    /** A file of the data folder on the class path, or null. */
    static byte[] resource(String path) {
        InputStream in = BadanService.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The query parameters and the urlencoded body (UTF-8) together. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(exchange.getRequestBody());
        parse(new String(body, StandardCharsets.UTF_8), form);
        return form;
    }

    private static void parse(String encoded, Map<String, String> form) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static int number(Map<String, String> form, String name) {
        try {
            return Integer.parseInt(required(form, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + name);
        }
    }

    private static double coordinate(Map<String, String> form, String name) {
        try {
            return Double.parseDouble(required(form, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a coordinate: " + name);
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        send(exchange, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
