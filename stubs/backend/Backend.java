// Stands in for the app's backend (its REST API behind the base URL setting), which can't be had
// here: a small HTTP server on the JDK's com.sun.net.httpserver that keeps its own state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers as the app's backend does: POST paths under the base URL with a JSON (or multipart) body,
 * replying HTTP 200 with {code, data, message}; code 200 is success. A request needing a user
 * without a known token in the "token" header gets HTTP 440; one with a token that a later login
 * replaced gets code 10001. Signed requests carry ts and sign = MD5 of the sorted "k=v&" pairs
 * followed by one of the API keys. Each area registers its paths with serve().
 */
public class Backend {
    public static final int TOKEN_REPLACED = 10001;
    public static final int FAILED = 400;

    public final State state;
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    /** The same paths over HTTPS, for Branch, which talks to its API over HTTPS only. */
    private final HttpsServer tlsServer;
    /** The time server (NTP) the app's clock syncs with. */
    private final TimeServer timeServer = new TimeServer();
    private final String[] keys;
    private final Map<String, Route> routes = new HashMap<>();

    public interface Route {
        /** The reply's data; throws Failure for a reply with another code. */
        Object answer(Call call) throws Failure;
    }

    /** Opens the server on a local port (0 picks a free one); keys are the keys requests are signed with. */
    public Backend(int port, String... keys) throws IOException {
        this.keys = keys;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(BranchArea.tls()));
        tlsServer.createContext("/", this::handle);
        state = new State(url());
        new AccountArea().addTo(this);
        new UserArea().addTo(this);
        new SettingsArea().addTo(this);
        new LiveListArea().addTo(this);
        new HomeArea().addTo(this);
        new LiveRoomArea().addTo(this);
        new OrderArea().addTo(this);
        new ModeratorArea().addTo(this);
        new CommerceArea().addTo(this);
        new BroadcastArea().addTo(this);
        new RoomArea().addTo(this);
        new CoHostArea().addTo(this);
        new QuizArea().addTo(this);
        new LinkArea().addTo(this);
        new ModerationArea().addTo(this);
        new BranchArea().addTo(this);
        new BattleArea().addTo(this);
        new TriviaArea().addTo(this);
    }

    public Backend start() {
        server.start();
        tlsServer.start();
        timeServer.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        timeServer.stop();
    }

    /** Suspends the account as the backend's moderators do: its tokens stop working and the apps hear op 190. */
    public void suspend(String guid) throws Failure {
        synchronized (state) {
            HomeArea.suspend(state, guid);
        }
    }

    /** Makes the account a creator, as the service's staff do: it may make lives and stream. */
    public void makeCreator(String guid) throws Failure {
        synchronized (state) {
            BroadcastArea.makeCreator(state, guid);
        }
    }

    /** The base URL to give the app, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The time server's address (host:port) to give the app as its prilevel.ntp.server setting. */
    public String timeServer() {
        return timeServer.address();
    }

    /** The address to point Branch at (HTTPS, with the stand-in's certificate), ending in a slash. */
    public String branchUrl() {
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort() + "/";
    }

    /** The stand-in's certificate, as a device set up for the stand-in trusts it. */
    public static javax.net.ssl.SSLSocketFactory trustedSockets() {
        return BranchArea.tls().getSocketFactory();
    }

    /** Serves "METHOD path" (a POST when no method is given) for signed-in users only, or for anyone. */
    public void serve(String path, boolean needsUser, Route route) {
        routes.put(path.contains(" ") ? path : "POST " + path, needsUser ? call -> {
            call.requireUser();
            return route.answer(call);
        } : route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) {
                route = routes.get(exchange.getRequestMethod() + " " + path.substring(0, path.indexOf('/') + 1) + "*");
            }
            if (route == null) {
                send(exchange, 404, reply(404, null, "No such path: " + path));
                return;
            }
            Call call = new Call(this, exchange);
            Object data;
            synchronized (state) {
                data = route.answer(call);
            }
            if (data instanceof byte[]) {
                exchange.getResponseHeaders().set("Content-Type", call.replyType);
                send(exchange, 200, (byte[]) data);
            } else {
                send(exchange, 200, reply(200, data, "success"));
            }
        } catch (Failure failure) {
            send(exchange, failure.status, reply(failure.code, null, failure.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, reply(500, null, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private byte[] reply(int code, Object data, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.add("data", gson.toJsonTree(data));
        reply.addProperty("message", message);
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks ts and sign of a signed request against each API key. */
    void checkSign(JsonObject body) throws Failure {
        if (!body.has("ts") || !body.has("sign")) {
            throw new Failure(FAILED, "Missing signature");
        }
        StringBuilder origin = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(Call.strings(body)).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                origin.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        for (String key : keys) {
            if (md5Hex(origin + key).equals(body.get("sign").getAsString())) {
                return;
            }
        }
        throw new Failure(FAILED, "Signature mismatch");
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
