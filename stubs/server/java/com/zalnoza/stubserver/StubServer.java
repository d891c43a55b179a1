// Stand-in backend for the tests and the start command: the app's form-POST protocol on 127.0.0.1, state in memory.
package com.zalnoza.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    /** One area of the backend: registers its handlers and keeps its own state. */
    public interface Module { void register(StubServer s); }

    public interface Handler { Object handle(Call c); }

    /** One request: the parsed `rest` JSON {path, res, payload, token, ...}. */
    public static class Call {
        public final JsonObject json;
        public final String path, res, token;

        Call(JsonObject json) {
            this.json = json;
            path = text(json, "path");
            res = text(json, "res");
            token = text(json, "token");
        }

        public JsonArray payload() {
            JsonElement p = json.get("payload");
            return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
        }

        /** The first payload element (the request entity), or an empty object. */
        public JsonObject arg() {
            JsonArray p = payload();
            return p.size() > 0 && p.get(0).isJsonObject() ? p.get(0).getAsJsonObject() : new JsonObject();
        }

        public String str(String name) { return text(arg(), name); }

        public int integer(String name) {
            JsonElement e = arg().get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }

        @Override public String toString() { return path + "/" + res + " " + payload(); }
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static StubServer sServer;
    private final Gson mGson = new Gson();
    private final HttpServer mHttp;
    private final Map<String, Handler> mHandlers = new HashMap<>();
    private final List<Call> mCalls = new ArrayList<>();
    private List<Module> mModules;

    private StubServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mHttp.createContext("/AppResolveDatas.ashx", this::resolve);
        mHttp.createContext("/files/", this::file);
        reset();
        mHttp.start();
    }

    public static synchronized StubServer get() {
        if (sServer == null) {
            try {
                sServer = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /** Starts the server if needed and points both of the app's hosts at it (before the app's first request). */
    public static StubServer pointApp() {
        StubServer s = get();
        com.zalnoza.medicinejd.http.live.RetrofitHelperString.BASEURL = s.baseUrl();
        com.zalnoza.medicinejd.http.vedio.RetrofitHelperString.BASEURL = s.baseUrl();
        return s;
    }

    /** Drops all state and calls: every module starts again from its seed. */
    public synchronized StubServer reset() {
        mHandlers.clear();
        mCalls.clear();
        mModules = List.of(
                new CourseModule(),
                new HomeModule(),
                new PersonModule(),
                new QuestionModule(),
                new ExamModule(),
                new VideoModule());
        for (Module m : mModules) m.register(this);
        return this;
    }

    public String baseUrl() { return "http://127.0.0.1:" + mHttp.getAddress().getPort(); }

    public synchronized void on(String path, String res, Handler h) { mHandlers.put(path + "/" + res, h); }

    public synchronized <T> T module(Class<T> cls) {
        for (Module m : mModules) if (cls.isInstance(m)) return cls.cast(m);
        throw new IllegalArgumentException("no module " + cls.getSimpleName());
    }

    public synchronized List<Call> calls() { return new ArrayList<>(mCalls); }

    /** The seed of one area, stubs/server/data/<area>.json, with {base} replaced by baseUrl(). */
    public JsonObject seed(String area) {
        try {
            String s = new String(Files.readAllBytes(dir("data").resolve(area + ".json")), StandardCharsets.UTF_8);
            return JsonParser.parseString(s.replace("{base}", baseUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> ok(List<?> payload) { return fail(0, payload); }

    public static Map<String, Object> fail(int status, List<?> payload) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("payload", payload);
        return m;
    }

    static Path dir(String name) { return Paths.get(System.getProperty("user.dir"), "stubs", "server", name); }

    private void resolve(HttpExchange ex) throws IOException {
        String rest = "";
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (kv.startsWith("rest=")) rest = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
        }
        Object reply;
        synchronized (this) {
            Call c = new Call(JsonParser.parseString(rest).getAsJsonObject());
            mCalls.add(c);
            Handler h = mHandlers.get(c.path + "/" + c.res);
            if (h == null) System.err.println("stub server: no handler for " + c);
            try {
                reply = h == null ? fail(404, List.of()) : h.handle(c);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail(500, List.of());
            }
        }
        send(ex, 200, "text/plain; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path f = dir("files").resolve(name);
        if (!Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "html", "text/html; charset=utf-8",
                "mp4", "video/mp4").getOrDefault(ext, "application/octet-stream");
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
