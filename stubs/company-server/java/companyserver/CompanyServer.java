/*
 * Stand-in for the company server of the sticker app, which can't be had: a small HTTP server for
 * runs and tests on a loopback port. It answers only the calls the app makes (login, branch
 * details, pincode list, single pincode, waybill details, print-log upload) from its own data
 * file (users, branches, pincodes, waybills) and from what the app sends.
 */
package companyserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompanyServer {

    /** The data file's contents. */
    static class Data {
        String appVersion;
        String apkLink;
        List<Branch> branches;
        List<User> users;
        List<Pincode> pincodes;
        List<Waybill> waybills;
    }

    static class Branch {
        String id;
        String name;
    }

    static class User {
        String userid;
        String password;
        String name;
        String branch;
        boolean locked;
    }

    static class Pincode {
        String pincode;
        String destination;
        String gateway;
        String ptype;
    }

    static class Waybill {
        String waybillNo;
        String bookingBranch;
        String toBranch;
        String pincode;
        String pkg;
        String pickupDate;
        String modes;
        String ewayblFlag;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private volatile Data data;
    private final List<JsonObject> printLogs = Collections.synchronizedList(new ArrayList<JsonObject>());

    private CompanyServer(Path dataFile, int port) throws IOException {
        load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/sticker/", this::handle);
        http.start();
    }

    /** Starts the server on the given loopback port (0: a free one). */
    public static CompanyServer start(Path dataFile, int port) throws IOException {
        return new CompanyServer(dataFile, port);
    }

    /** Replaces the data with the file's, as the company would change its records. */
    public void load(Path dataFile) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Data.class);
    }

    /** The address the app's sticker.server.url setting takes. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/sticker/";
    }

    /** The print records accepted so far. */
    public List<JsonObject> printLogs() {
        return new ArrayList<>(printLogs);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/company-server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8099;
        CompanyServer server = start(dataFile, port);
        System.out.println("Company server stand-in at " + server.baseUrl() + " (app setting: -Dsticker.server.url="
                + server.baseUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sticker/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Object reply;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("login")) {
            reply = login(body(exchange));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("branchDetail")) {
            reply = branchDetail(body(exchange));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("pincodes")) {
            reply = pincodes(null);
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("pincode")) {
            reply = pincodes(query.get("pincode"));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("waybill")) {
            reply = waybill(query.get("waybillNo"));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("printLog")) {
            reply = printLog(body(exchange));
        } else {
            status = 404;
            reply = result("failed", "No such request: " + exchange.getRequestMethod() + " " + path);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = GSON.fromJson(in, JsonObject.class);
            return body != null ? body : new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, Object> result(String result, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("message", message);
        return reply;
    }

    private User user(String userid) {
        for (User u : data.users) {
            if (u.userid.equals(userid)) {
                return u;
            }
        }
        return null;
    }

    private String branchName(String id) {
        for (Branch b : data.branches) {
            if (b.id.equals(id)) {
                return b.name;
            }
        }
        return null;
    }

    private Map<String, Object> login(JsonObject request) {
        User user = user(text(request, "userid"));
        if (user == null) {
            return result("failed", "User not found");
        }
        if (user.locked) {
            return result("failed", "ACCOUNTLOCKED: " + user.userid);
        }
        if (!user.password.equals(text(request, "password"))) {
            return result("failed", "Invalid Credentials");
        }
        return result("success", "Login successful");
    }

    private Map<String, Object> branchDetail(JsonObject request) {
        User user = user(text(request, "userid"));
        if (user == null) {
            return result("failed", "User not found");
        }
        Map<String, Object> reply = result("success", "Branch details of " + user.userid);
        reply.put("branchId", user.branch);
        reply.put("branchName", branchName(user.branch));
        reply.put("userName", user.name);
        reply.put("version", data.appVersion);
        reply.put("apkLink", data.apkLink);
        return reply;
    }

    /** The whole list, or the entries of one pincode (no list when it is unknown). */
    private Map<String, Object> pincodes(String only) {
        List<Pincode> list = new ArrayList<>();
        for (Pincode p : data.pincodes) {
            if (only == null || p.pincode.equals(only)) {
                list.add(p);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pincodes", list.isEmpty() && only != null ? null : list);
        return reply;
    }

    private Map<String, Object> waybill(String waybillNo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Waybill w : data.waybills) {
            if (w.waybillNo.equals(waybillNo)) {
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("waybillNo", w.waybillNo);
                detail.put("bookingBrName", branchName(w.bookingBranch));
                detail.put("toBranch", branchName(w.toBranch));
                detail.put("gateway", gateway(w.pincode));
                detail.put("pincode", w.pincode);
                detail.put("pkg", w.pkg);
                detail.put("pickupDate", w.pickupDate);
                detail.put("modes", w.modes);
                detail.put("ewayblFlag", w.ewayblFlag);
                reply.put("status", "success");
                reply.put("msg", "");
                List<Object> found = new ArrayList<>();
                found.add(detail);
                reply.put("data", found);
                return reply;
            }
        }
        reply.put("status", "failed");
        reply.put("msg", "Waybill " + waybillNo + " not found");
        reply.put("data", new ArrayList<>());
        return reply;
    }

    private String gateway(String pincode) {
        for (Pincode p : data.pincodes) {
            if (p.pincode.equals(pincode)) {
                return p.gateway;
            }
        }
        return null;
    }

    /** A print record is accepted when it names a known branch (the app writes it as userid) and a waybill. */
    private Map<String, Object> printLog(JsonObject record) {
        String userid = text(record, "userid");
        String wb = text(record, "wb");
        if (branchName(userid) == null) {
            return result("failed", "Unknown branch " + userid);
        }
        if (wb == null || wb.isEmpty()) {
            return result("failed", "No waybill");
        }
        printLogs.add(record);
        return result("success", "Print log of " + wb + " saved");
    }
}
