// Stands in for Branch's link service (the API that Branch.setAPIUrl points the app at), which can't
// be reached here: the calls Branch makes to open a session and to make a short link.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Branch talks to its API over HTTPS only (Backend.branchUrl()), with the app's Branch key in each
 * body. v1/url {data: the link's parameters, channel, feature, ...} -> {url}: a short link under
 * the base URL, the same for the same parameters, whose parameters the backend keeps (State.links);
 * v1/install and v1/open {link_identifier or android_app_link_url or external_intent_uri: the link
 * that opened the app, if any} -> the session: {session_id, randomized_bundle_token,
 * randomized_device_token, link, data: the link's parameters with +clicked_branch_link, as JSON
 * text}.
 */
class BranchArea implements Area {
    private static final String PASSWORD = "stand-in";
    private static final String[] LINK_FIELDS = {"data", "channel", "feature", "campaign", "stage", "tags", "alias",
            "type", "duration"};
    private static SSLContext tls;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("v1/url", false, call -> {
            key(call);
            // The link is what Branch sends of it; the rest of the body tells of the device.
            JsonObject link = new JsonObject();
            for (String field : LINK_FIELDS) {
                if (call.body.has(field)) link.add(field, call.body.get(field));
            }
            String id = null;
            for (Map.Entry<String, JsonObject> made : state.links.entrySet()) {
                if (made.getValue().equals(link)) id = made.getKey();
            }
            if (id == null) {
                id = state.newSecret().substring(0, 10);
                state.links.put(id, link);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("url", state.baseUrl + "l/" + id);
            return json(call, reply);
        });
        Backend.Route session = call -> {
            key(call);
            JsonObject data = new JsonObject();
            String opened = null;
            for (String field : new String[]{"link_identifier", "android_app_link_url", "external_intent_uri"}) {
                String value = call.optString(field, "");
                if (value.contains("/l/")) opened = value.substring(value.indexOf("/l/") + 3).split("[?#]")[0];
            }
            JsonObject link = opened == null ? null : state.links.get(opened);
            if (link != null && link.has("data")) {
                JsonElement params = link.get("data");
                data = params.isJsonObject() ? params.getAsJsonObject().deepCopy()
                        : JsonParser.parseString(params.getAsString()).getAsJsonObject();
            }
            data.addProperty("+clicked_branch_link", link != null);
            data.addProperty("+is_first_session", call.path.equals("v1/install"));
            JsonObject reply = new JsonObject();
            reply.addProperty("session_id", state.newSecret());
            reply.addProperty("randomized_bundle_token", call.optString("randomized_bundle_token", state.newSecret()));
            reply.addProperty("randomized_device_token", call.optString("randomized_device_token", state.newSecret()));
            reply.addProperty("link", link != null ? state.baseUrl + "l/" + opened : "");
            reply.addProperty("data", data.toString());
            return json(call, reply);
        };
        backend.serve("v1/install", false, session);
        backend.serve("v1/open", false, session);
    }

    /** Branch's keys start with key_live_ or key_test_. */
    private static void key(Call call) throws Failure {
        if (!call.optString("branch_key", "").matches("key_(live|test)_.+")) {
            throw new Failure(Backend.FAILED, "Invalid or missing app id, Branch key, or secret", 400);
        }
    }

    private static byte[] json(Call call, JsonObject reply) {
        call.replyType = "application/json";
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The TLS setup of the stand-in: a self-signed certificate for 127.0.0.1, made once with the
     * JDK's keytool. As trust, it is what a device set up for the stand-in accepts.
     */
    static synchronized SSLContext tls() {
        if (tls == null) {
            try {
                File store = File.createTempFile("stand-in", ".p12");
                Files.delete(store.toPath());
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD.toCharArray());
                }
                store.delete();
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD.toCharArray());
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in's certificate could not be made", e);
            }
        }
        return tls;
    }
}
