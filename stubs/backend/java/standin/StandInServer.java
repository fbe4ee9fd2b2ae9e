// Stand-in for the app's backend (its PHP JSON API can't be had here). It does the API's work for
// every action the app calls, under /api/v2/users.php/<action> (form-encoded POST in,
// {"status","message","data"} out), and serves the files under /admin/uploads/. Its state is
// loaded from stubs/backend/data.json at start and kept in memory. SMS (OTPs, reset passwords)
// are printed to its log. Nobody pays here: purchase() is called only by tests.
// Serves http on 127.0.0.1:80 and https on 127.0.0.1:443 (key store: -Dstandin.keystore).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String API = "/api/v2/users.php/";
    private static final String UPLOADS = "/admin/uploads/";

    private final Path root = Paths.get(System.getProperty("standin.root", "stubs/backend"));
    private final SecureRandom random = new SecureRandom();
    private final JsonArray users, courses, lessons, audios, notifications;
    private final JsonArray feedback = new JsonArray();
    /** "userid:courseid" -> {course_purchased, renewrequest} */
    private final Map<String, JsonObject> purchases = new HashMap<>();
    /** mobile -> the last SMS sent to it */
    private final Map<String, String> sms = new HashMap<>();
    /** paths of requests that sent a secret key over plain http */
    private final List<String> keysInTheClear = new ArrayList<>();
    private HttpServer http, https;

    private StandInServer() throws IOException {
        try (Reader in = Files.newBufferedReader(root.resolve("data.json"))) {
            JsonObject data = new JsonParser().parse(in).getAsJsonObject();
            users = data.getAsJsonArray("users");
            courses = data.getAsJsonArray("courses");
            lessons = data.getAsJsonArray("lessons");
            audios = data.getAsJsonArray("audios");
            notifications = data.getAsJsonArray("notifications");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[standin] serving http on 127.0.0.1:80 and https on 127.0.0.1:443");
    }

    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.http = bindWithRetry(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
        HttpsServer https = bindWithRetry(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50));
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        server.https = https;
        for (HttpServer s : new HttpServer[]{server.http, server.https}) {
            s.createContext("/", server::handle);
            s.start();
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The billing service's confirmation that a user bought (or must renew) a course: tests only. */
    public synchronized void purchase(int userId, int courseId, boolean renewRequest) {
        JsonObject state = new JsonObject();
        state.addProperty("course_purchased", 1);
        state.addProperty("renewrequest", renewRequest ? 1 : 0);
        purchases.put(userId + ":" + courseId, state);
    }

    /** The last SMS the gateway sent to a mobile number, or null. */
    public synchronized String sms(String mobile) {
        return sms.get(mobile);
    }

    /** Feedback received so far: userid_pk, title, description. */
    public synchronized JsonArray feedback() {
        return feedback.deepCopy();
    }

    /** Paths of the requests so far that sent their secret key over plain http. */
    public synchronized List<String> keysSentInTheClear() {
        return new ArrayList<>(keysInTheClear);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!(exchange instanceof HttpsExchange) && exchange.getRequestHeaders().containsKey("secretkey"))
            synchronized (this) {
                keysInTheClear.add(path);
            }
        byte[] body;
        String type = "application/json";
        int code = 200;
        if (path.startsWith(API)) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = answer(path.substring(API.length()), parseForm(form),
                    exchange.getRequestHeaders().getFirst("secretkey")).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = root.resolve("uploads").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith(UPLOADS) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = Files.probeContentType(file);
            } else {
                body = "Not Found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
                code = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
        }
        return params;
    }

    private synchronized JsonObject answer(String action, Map<String, String> p, String secretKey) {
        switch (action) {
            case "login": return login(p);
            case "user_registration": return register(p);
            case "verify_otp": return verifyOtp(p);
            case "forgot_password": return forgotPassword(p);
        }
        if (!Arrays.asList("change_password", "get_course_list", "get_lesson_list", "get_audio_list",
                "get_fav_audio_list", "get_notification_list", "send_feedback", "update_profile").contains(action))
            return reply("failed", "Unknown action " + action, null);
        JsonObject user = secretKey == null ? null : find(users, u -> secretKey.equals(str(u, "secretkey")));
        if (user == null)
            return reply("unauthorise", "Your session has expired. Please login again.", null);
        switch (action) {
            case "change_password": return changePassword(user, p);
            case "get_course_list": return courseList(user);
            case "get_lesson_list": return lessonList(user, p);
            case "get_audio_list": return audioList(user, p);
            case "get_fav_audio_list": return favouriteAudioList(p);
            case "get_notification_list": return list(notifications, n -> true);
            case "send_feedback": return sendFeedback(user, p);
            default: return updateProfile(user, p);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = find(users, u -> str(u, "mobile").equals(p.get("mobile")));
        if (user == null)
            return reply("failed", "Mobile number is not registered", null);
        if (!str(user, "password").equals(p.get("password")))
            return reply("failed", "Invalid password", null);
        if (!"1".equals(str(user, "user_verified"))) {
            JsonObject data = new JsonObject();
            data.add("userid_pk", user.get("userid_pk"));
            data.add("mobile", user.get("mobile"));
            data.add("user_verified", user.get("user_verified"));
            return reply("success", "Please verify your mobile number", data);
        }
        return reply("success", "Login successful", profile(user, true));
    }

    private JsonObject register(Map<String, String> p) {
        for (String field : new String[]{"username", "mobile", "email", "password"})
            if (p.getOrDefault(field, "").isEmpty())
                return reply("failed", "Please enter " + field, null);
        if (find(users, u -> str(u, "mobile").equals(p.get("mobile"))) != null)
            return reply("failed", "Mobile number is already registered", null);
        JsonObject user = new JsonObject();
        int id = 1;
        for (JsonElement u : users)
            id = Math.max(id, u.getAsJsonObject().get("userid_pk").getAsInt() + 1);
        user.addProperty("userid_pk", id);
        for (String field : new String[]{"username", "mobile", "email", "password", "profession", "education"})
            user.addProperty(field, p.getOrDefault(field, ""));
        user.addProperty("user_verified", "0");
        user.addProperty("otp", String.format("%04d", random.nextInt(10000)));
        users.add(user);
        sendSms(str(user, "mobile"), "Your OTP is " + str(user, "otp"));
        JsonObject data = new JsonObject();
        data.addProperty("userid_pk", id);
        data.add("mobile", user.get("mobile"));
        return reply("success", "OTP sent to your mobile number", data);
    }

    private JsonObject verifyOtp(Map<String, String> p) {
        JsonObject user = find(users, u -> str(u, "userid_pk").equals(p.get("userid_pk")));
        if (user == null)
            return reply("failed", "User not found", null);
        if (!user.has("otp") || !str(user, "otp").equals(p.get("otp")))
            return reply("failed", "Invalid OTP", null);
        user.remove("otp");
        user.addProperty("user_verified", "1");
        return reply("success", "Mobile number verified", profile(user, true));
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject user = find(users, u -> str(u, "mobile").equals(p.get("mobile")));
        if (user == null)
            return reply("failed", "Mobile number is not registered", null);
        String password = String.format("%06d", random.nextInt(1000000));
        user.addProperty("password", password);
        sendSms(str(user, "mobile"), "Your new password is " + password);
        return reply("success", "New password sent to your mobile number", null);
    }

    private JsonObject changePassword(JsonObject user, Map<String, String> p) {
        if (!str(user, "password").equals(p.get("old_password")))
            return reply("failed", "Current password is wrong", null);
        if (p.getOrDefault("new_password", "").isEmpty())
            return reply("failed", "Please enter new password", null);
        user.addProperty("password", p.get("new_password"));
        return reply("success", "Password changed", null);
    }

    private JsonObject courseList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement c : courses) {
            JsonObject course = c.getAsJsonObject().deepCopy();
            JsonObject state = purchases.get(str(user, "userid_pk") + ":" + str(course, "courseid_pk"));
            course.addProperty("course_purchased", state == null ? 0 : 1);
            course.addProperty("renewrequest", state == null ? 0 : state.get("renewrequest").getAsInt());
            list.add(course);
        }
        return list(list, c -> true);
    }

    /** Free courses, and bought ones without a renewal due, are open. */
    private boolean isOpen(JsonObject user, String courseId) {
        JsonObject course = find(courses, c -> str(c, "courseid_pk").equals(courseId));
        JsonObject state = purchases.get(str(user, "userid_pk") + ":" + courseId);
        return course != null && (course.get("price").getAsDouble() == 0
                || state != null && state.get("renewrequest").getAsInt() == 0);
    }

    private JsonObject lessonList(JsonObject user, Map<String, String> p) {
        String courseId = p.get("courseid_fk");
        if (!isOpen(user, courseId))
            return reply("failed", "Please buy this course first", null);
        return list(lessons, l -> str(l, "courseid_fk").equals(courseId));
    }

    /** is_lesson_list "1": the lesson's learning tracks, "0": its revision tracks. */
    private JsonObject audioList(JsonObject user, Map<String, String> p) {
        if (!isOpen(user, p.get("courseid_fk")))
            return reply("failed", "Please buy this course first", null);
        return list(audios, a -> str(a, "courseid_fk").equals(p.get("courseid_fk"))
                && str(a, "lessonid_fk").equals(p.get("lessonid_fk"))
                && str(a, "is_lesson").equals(p.get("is_lesson_list")));
    }

    /** The favourites' ids come comma-joined in courseid_fk. */
    private JsonObject favouriteAudioList(Map<String, String> p) {
        List<String> ids = Arrays.asList(p.getOrDefault("courseid_fk", "").split(","));
        return list(audios, a -> ids.contains(str(a, "audioid_pk")));
    }

    private JsonObject sendFeedback(JsonObject user, Map<String, String> p) {
        if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("description", "").isEmpty())
            return reply("failed", "Please enter title and message", null);
        JsonObject entry = new JsonObject();
        entry.add("userid_pk", user.get("userid_pk"));
        entry.addProperty("title", p.get("title"));
        entry.addProperty("description", p.get("description"));
        feedback.add(entry);
        return reply("success", "Feedback sent", null);
    }

    private JsonObject updateProfile(JsonObject user, Map<String, String> p) {
        if (p.getOrDefault("username", "").isEmpty())
            return reply("failed", "Please enter your name", null);
        for (String field : new String[]{"username", "email", "profession", "education"})
            user.addProperty(field, p.getOrDefault(field, ""));
        return reply("success", "Profile updated", profile(user, false));
    }

    /** The user's profile; a login or verification also issues a new secret key, ending the old one. */
    private JsonObject profile(JsonObject user, boolean newKey) {
        if (newKey)
            user.addProperty("secretkey", UUID.randomUUID().toString().replace("-", ""));
        JsonObject data = new JsonObject();
        for (String field : new String[]{"userid_pk", "username", "mobile", "email", "profession", "education", "user_verified", "secretkey"})
            data.add(field, user.get(field));
        return data;
    }

    private void sendSms(String mobile, String text) {
        sms.put(mobile, text);
        System.out.println("[standin] SMS to " + mobile + ": " + text);
    }

    private static JsonObject list(JsonArray all, Predicate<JsonObject> filter) {
        JsonArray data = new JsonArray();
        for (JsonElement e : all)
            if (filter.test(e.getAsJsonObject()))
                data.add(e);
        return data.size() == 0 ? reply("failed", "No Data Found", null) : reply("success", "", data);
    }

    private static JsonObject find(JsonArray all, Predicate<JsonObject> filter) {
        for (JsonElement e : all)
            if (filter.test(e.getAsJsonObject()))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (data != null)
            reply.add("data", data);
        return reply;
    }

    private interface Binder<T> {
        T bind() throws IOException;
    }

    /** Ports 80/443 may still be held for a moment by an earlier server. */
    private static <T> T bindWithRetry(Binder<T> binder) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return binder.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline)
                    throw e;
                Thread.sleep(250);
            }
        }
    }

    /** The JDK's own TLS provider, so that Robolectric's Conscrypt is not used here. */
    private static SSLContext serverTls() throws Exception {
        char[] pass = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
