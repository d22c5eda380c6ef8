// Stands in for Facebook's login screen and Graph API, which can't be reached here: it answers the
// SDK's login request with a user a test hands it, and the SDK's Graph requests made with that
// user's token (https://graph.facebook.com/...) with the user's profile.
package signin;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class FacebookStandIn {
    /** The profiles by token, kept in the system properties so one map serves the whole JVM. */
    private static final String PROFILES = "signin.FacebookStandIn.profiles";

    private FacebookStandIn() {
    }

    /**
     * The result of the login screen started by this intent when the user logs in as this profile
     * (a Graph "me" object: id, name, email, first_name, last_name, ...) and grants what was asked.
     */
    public static Intent loggedIn(Intent loginIntent, JSONObject profile) {
        installGraph();
        Bundle extras = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request");
        extras.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extras.getParcelable("request");
        String token = "EAAB" + UUID.randomUUID().toString().replace("-", "");
        profiles().put(token, profile.toString());
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), profile.optString("id"),
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, accessToken));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> profiles() {
        return (Map<String, String>) System.getProperties().computeIfAbsent(PROFILES, k -> new ConcurrentHashMap<String, String>());
    }

    /**
     * Routes https URLs of graph.* hosts here; other https URLs go on to the JDK's own handler.
     */
    private static synchronized void installGraph() {
        if (System.getProperties().containsKey(PROFILES)) {
            return;
        }
        profiles();
        try {
            URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (url.getHost().startsWith("graph.")) {
                        return new GraphConnection(url);
                    }
                    return new URL(jdkHttps, url.toString()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One Graph request: the profile of the token it carries, or Graph's error for an unknown token. */
    private static final class GraphConnection extends HttpURLConnection {
        private byte[] body;

        GraphConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            if (body != null) {
                return;
            }
            String token = null;
            for (String pair : String.valueOf(url.getQuery()).split("&")) {
                if (pair.startsWith("access_token=")) {
                    token = pair.substring("access_token=".length());
                }
            }
            String profile = token == null ? null : profiles().get(token);
            responseCode = profile != null ? HTTP_OK : HTTP_BAD_REQUEST;
            body = (profile != null ? profile
                    : "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}")
                    .getBytes(StandardCharsets.UTF_8);
            connected = true;
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode != HTTP_OK) {
                throw new IOException("HTTP " + responseCode);
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            connect();
            return responseCode == HTTP_OK ? null : new ByteArrayInputStream(body);
        }

        @Override
        public java.io.OutputStream getOutputStream() {
            return new java.io.ByteArrayOutputStream();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
