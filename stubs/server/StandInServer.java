/*
 * Stand-in for the app's backend, which can't be had (not the real service). It answers the
 * requests the app makes, on 127.0.0.1 at the ports its URLs name: 80 (user API, uploads, actions,
 * config view, media, share pages, purchase check), 8001 (comment module) and 3005 (content API).
 * stubs/hosts maps the app's host names here (-Djdk.net.hosts.file=stubs/hosts).
 *
 * Tests: StandInServer.start() / stop(). Alone: java -cp <classes and gson> server.StandInServer
 * [dataDir [filesDir]].
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start replaces any running instance. It stops the old servers, builds one Store from the data
 * and files directories, and binds one HttpServer per port to the loopback address, all sharing
 * one cached thread pool. If any port fails to bind, the servers already started are stopped and
 * the exception is rethrown. Each request runs its handler while holding the Store's monitor, so
 * handlers never run at the same time and can change the Store without locks of their own; the
 * test helpers take the same lock. An exception from a handler becomes a 500 JSON error object,
 * and the finally block closes the exchange in every case. The static helpers parse bodies, forms,
 * query strings and multipart parts, and send JSON, files or raw bytes. send passes -1 as the
 * length for an empty body, which the JDK server takes to mean no response body.
 */
public final class StandInServer {

    private static final String USER_API = "/api/index.php/";
    static final String MEDIA_PREFIX = "http://media.sample-api.example/poem/user_mp3/";
    static final String SHARE_PREFIX = "http://poem.sample-api.example/share/";
    static final String AVATAR_PREFIX = "http://venus.service.example/userAvatars/";

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static Store store;

    private StandInServer() {
    }

    /** Starts with the data beside the sources (stubs/server/data) and files under target/. */
    public static void start() throws IOException {
        start(new File(System.getProperty("standin.data", "stubs/server/data")),
                new File(System.getProperty("standin.files", "target/stand-in-server")));
    }

    public static synchronized void start(File dataDir, File filesDir) throws IOException {
        stop();
        store = new Store(dataDir, filesDir);
        executor = Executors.newCachedThreadPool();
        try {
            listen(80, new MainSite(store));
            listen(8001, new CommentModule(store));
            listen(3005, new ContentApi(store));
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private static void listen(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (store) {
                    handler.handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                json(exchange, 500, error(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    public static synchronized void stop() {
        for (HttpServer server : servers)
            server.stop(0);
        servers.clear();
        if (executor != null)
            executor.shutdownNow();
        executor = null;
    }

    /** A test's own call: the purchase check then answers this trade_state ("0" is paid). */
    public static synchronized void setTradeState(String partnerId, String orderId, String tradeState) {
        synchronized (store) {
            store.tradeStates.put(partnerId + "/" + orderId, tradeState);
        }
    }

    /** What the app reported (report_record), as JSON text, for tests. */
    public static synchronized String reports() {
        synchronized (store) {
            return store.reports.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0)
            start(new File(args[0]), new File(args.length > 1 ? args[1] : "target/stand-in-server"));
        else
            start();
        System.out.println("Stand-in server on 127.0.0.1 ports 80, 8001, 3005");
    }

    // ---- helpers shared by the three sites ----

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(body(exchange), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return query(new String(body(exchange), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null)
            return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The bytes of the multipart part with this name, or null. */
    static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            return null;
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] data = body(exchange);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(data, delimiter, headersStart);
            if (headersEnd < 0 || next < 0)
                return null;
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(data, from, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static void json(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
    }

    static void file(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile() && !file.getName().startsWith("."))
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        else
            json(exchange, 404, error("no such file"));
    }

    static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", false);
        reply.addProperty("error", message);
        return reply;
    }

    static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * Port 80: the user API, the avatar and audio uploads, record metadata, the actions endpoint,
     * the config view, media files, share pages and the purchase check.
     */
    static final class MainSite implements HttpHandler {
        private final Store store;
        private final Actions actions;

        MainSite(Store store) {
            this.store = store;
            this.actions = new Actions(store);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.equals(USER_API + "common/user.json") && method.equals("POST"))
                register(exchange);
            else if (path.equals(USER_API + "common/user.json") && method.equals("PUT"))
                updateUser(exchange);
            else if (path.startsWith(USER_API + "common/user/check/"))
                login(exchange, path.substring((USER_API + "common/user/check/").length()));
            else if (path.startsWith(USER_API + "common/user/user_id/"))
                fetchUser(exchange, path.substring((USER_API + "common/user/user_id/").length()).replace(".json", ""));
            else if (path.startsWith(USER_API + "validation/mobile/mobile_number/"))
                validate(exchange, path.substring((USER_API + "validation/mobile/mobile_number/").length()));
            else if (path.equals("/userAvatars/upload.php"))
                uploadAvatar(exchange);
            else if (path.startsWith("/userAvatars/"))
                file(exchange, new File(store.filesDir, "avatars/" + new File(path).getName()), "image/jpeg");
            else if (path.equals("/projects/poem/audio_upload.php"))
                uploadAudio(exchange);
            else if (path.equals("/record") && method.equals("POST"))
                saveRecord(exchange);
            else if (path.equals("/actions") && method.equals("POST"))
                json(exchange, 200, actions.handle(jsonBody(exchange)));
            else if (path.equals("/config/_design/config/_view/poemsforchild"))
                configView(exchange);
            else if (path.startsWith("/poem/user_mp3/"))
                file(exchange, new File(store.filesDir, "media/" + new File(path).getName()), "audio/mpeg");
            else if (path.startsWith("/images/"))
                file(exchange, new File(store.dataDir, "images/" + new File(path).getName()), "image/png");
            else if (path.startsWith("/share/"))
                sharePage(exchange, path.substring("/share/".length()));
            else if (path.startsWith("/retrieve/"))
                purchase(exchange, path.substring("/retrieve/".length()));
            else
                json(exchange, 404, error("no such path: " + path));
        }

        private void register(HttpExchange exchange) throws IOException {
            Map<String, String> form = form(exchange);
            String mobile = form.getOrDefault("mobile_number", "");
            JsonObject reply = new JsonObject();
            if (mobile.isEmpty() || form.getOrDefault("password", "").isEmpty() || store.userByMobile(mobile) != null) {
                reply.add("user", null);
                reply.addProperty("message", mobile.isEmpty() ? "missing mobile_number" : "registered or invalid");
            } else {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", store.newId());
                user.addProperty("user_name", form.getOrDefault("user_name", ""));
                user.addProperty("email", "");
                user.addProperty("mobile_number", mobile);
                user.addProperty("avatar", form.getOrDefault("avatar", ""));
                user.addProperty("auth_type", "native");
                user.addProperty("password", form.get("password"));
                store.users.put(user.get("user_id").getAsString(), user);
                reply.addProperty("message", "success");
                reply.add("user", store.userView(user));
            }
            json(exchange, 200, reply);
        }

        /** Change password (old_pwd), reset password (val_code) or profile (user_name, avatar). */
        private void updateUser(HttpExchange exchange) throws IOException {
            Map<String, String> form = form(exchange);
            JsonObject user = store.userByMobile(form.getOrDefault("mobile_number", ""));
            if (user == null) {
                json(exchange, 200, message("no such user"));
            } else if (form.containsKey("old_pwd")) {
                if (!Store.text(user, "password").equals(form.get("old_pwd"))) {
                    json(exchange, 200, message("invalid"));
                    return;
                }
                user.addProperty("password", form.get("new_pwd"));
                json(exchange, 200, message("success"));
            } else if (form.containsKey("val_code")) {
                String code = store.validationCodes.get(Store.text(user, "mobile_number"));
                if (code == null || !code.equals(form.get("val_code")) || form.getOrDefault("new_pwd", "").isEmpty()) {
                    json(exchange, 200, message("invalid"));
                    return;
                }
                store.validationCodes.remove(Store.text(user, "mobile_number"));
                user.addProperty("password", form.get("new_pwd"));
                json(exchange, 200, message("success"));
            } else {
                if (form.containsKey("user_name"))
                    user.addProperty("user_name", form.get("user_name"));
                if (form.containsKey("avatar"))
                    user.addProperty("avatar", form.get("avatar"));
                JsonObject reply = message("success");
                reply.add("user", store.userView(user));
                json(exchange, 200, reply);
            }
        }

        /** {md5}/mobile_number/{phone}.json */
        private void login(HttpExchange exchange, String rest) throws IOException {
            String[] parts = rest.replace(".json", "").split("/");
            JsonObject user = parts.length == 3 ? store.userByMobile(parts[2]) : null;
            if (user == null || !Store.text(user, "password").equals(parts[0])) {
                json(exchange, 200, message("invalid"));
                return;
            }
            JsonObject reply = message("success");
            reply.add("user", store.userView(user));
            json(exchange, 200, reply);
        }

        private void fetchUser(HttpExchange exchange, String userId) throws IOException {
            JsonObject user = store.users.get(userId);
            if (user == null) {
                json(exchange, 404, message("no such user"));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("user", store.userView(user));
            json(exchange, 200, reply);
        }

        /**
         * {phone}[/type/forgot].json. No SMS goes out: the code is in the reply, which the app
         * compares with what the user types. code 0: not registered yet, 1: registered, 3: no number.
         */
        private void validate(HttpExchange exchange, String rest) throws IOException {
            String mobile = rest.replace(".json", "").split("/")[0];
            JsonObject reply = new JsonObject();
            if (mobile.isEmpty()) {
                reply.addProperty("code", 3);
            } else {
                reply.addProperty("code", store.userByMobile(mobile) == null ? 0 : 1);
                reply.addProperty("validation_code", store.newValidationCode(mobile));
            }
            json(exchange, 200, reply);
        }

        private void uploadAvatar(HttpExchange exchange) throws IOException {
            byte[] image = multipartFile(exchange, "file");
            JsonObject reply = new JsonObject();
            if (image == null || image.length == 0) {
                reply.addProperty("code", "1");
            } else {
                String name = store.newId() + ".jpg";
                Files.write(new File(store.filesDir, "avatars/" + name).toPath(), image);
                reply.addProperty("code", "0");
                reply.addProperty("path", AVATAR_PREFIX + name);
            }
            json(exchange, 200, reply);
        }

        /** Step 1 of a record upload: the sound file becomes a media file named {id}.mp3. */
        private void uploadAudio(HttpExchange exchange) throws IOException {
            byte[] sound = multipartFile(exchange, "file");
            JsonObject reply = new JsonObject();
            if (sound == null || sound.length == 0) {
                reply.addProperty("status", "failed");
            } else {
                String name = store.newId() + ".mp3";
                Files.write(new File(store.filesDir, "media/" + name).toPath(), sound);
                reply.addProperty("status", "success");
                reply.addProperty("converted_file_name", name);
            }
            json(exchange, 200, reply);
        }

        /** Step 2 of a record upload: the record's metadata, for a sound file uploaded before. */
        private void saveRecord(HttpExchange exchange) throws IOException {
            JsonObject sent = jsonBody(exchange);
            String id = Store.text(sent, "server_record_id");
            JsonObject reply = new JsonObject();
            if (id.isEmpty() || !new File(store.filesDir, "media/" + new File(id).getName()).isFile()
                    || Store.text(sent, "user_id").isEmpty()) {
                reply.addProperty("ok", false);
                json(exchange, 200, reply);
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("server_record_id", id);
            record.addProperty("user_id", Store.text(sent, "user_id"));
            int contentId = Integer.parseInt(Store.text(sent, "content_id"));
            record.addProperty("content_id", contentId);
            record.add("content", store.content(contentId));
            if (sent.has("record_name") && !Store.text(sent, "record_name").isEmpty())
                record.addProperty("record_name", Store.text(sent, "record_name"));
            if (sent.has("duration"))
                record.addProperty("duration", Store.text(sent, "duration"));
            record.addProperty("length", Long.parseLong(Store.text(sent, "length")));
            record.addProperty("platform", Store.text(sent, "platform"));
            record.addProperty("format", Store.text(sent, "format"));
            record.addProperty("local_record_id", Store.text(sent, "local_record_id"));
            record.addProperty("promotion_date", Store.text(sent, "promotion_date"));
            if (sent.has("promotion_tag"))
                record.addProperty("promotion_tag", Store.text(sent, "promotion_tag"));
            record.addProperty("time", System.currentTimeMillis());
            record.addProperty("hide", false);
            store.records.put(id, record);
            reply.addProperty("ok", true);
            json(exchange, 200, reply);
        }

        private void configView(HttpExchange exchange) throws IOException {
            JsonObject row = new JsonObject();
            row.addProperty("id", "config");
            row.addProperty("key", "poemsforchild");
            JsonObject value = store.config.deepCopy();
            value.add("example_records", store.exampleRecords());
            row.add("value", value);
            JsonArray rows = new JsonArray();
            rows.add(row);
            JsonObject reply = new JsonObject();
            reply.addProperty("total_rows", 1);
            reply.addProperty("offset", 0);
            reply.add("rows", rows);
            json(exchange, 200, reply);
        }

        private void sharePage(HttpExchange exchange, String recordId) throws IOException {
            JsonObject record = store.record(recordId);
            if (record == null) {
                send(exchange, 404, "text/html; charset=utf-8", "<html><body>No such record.</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject content = record.getAsJsonObject("content");
            String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(Store.text(content, "subject"))
                    + "</title></head><body><h1>" + escape(Store.text(content, "subject")) + "</h1><p>"
                    + escape(Store.text(content, "author")) + "</p><p>"
                    + escape(Store.text(store.userInfo(Store.text(record, "user_id")), "username")) + " "
                    + escape(Store.text(record, "record_name")) + "</p><audio controls src=\""
                    + MEDIA_PREFIX + escape(Store.text(record, "server_record_id")) + "\"></audio></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        /** {partner}/{order}: unpaid (trade_state "1") unless a test set the order's state. */
        private void purchase(HttpExchange exchange, String rest) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("trade_state", store.tradeStates.getOrDefault(rest, "1"));
            json(exchange, 200, reply);
        }
    }
}
