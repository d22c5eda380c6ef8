// Stands in for the app's backend, which can't be had here: one request as a route sees it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A request: its path, its JSON body or multipart parts or raw bytes, and the user its token names. */
public class Call {
    public final String path;
    public final JsonObject body;
    public final byte[] bytes;
    public final String contentType;
    /** The multipart parts by name; a file part's filename is in fileNames. */
    public final Map<String, List<byte[]>> parts = new HashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();
    /** The account the token names, or null. */
    public final State.Account user;
    final String token;
    String replyType = "application/octet-stream";
    private final Backend backend;

    Call(Backend backend, HttpExchange exchange) throws IOException, Failure {
        this.backend = backend;
        path = exchange.getRequestURI().getPath().substring(1);
        bytes = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        JsonObject json = new JsonObject();
        if (contentType.startsWith("application/json") && bytes.length > 0) {
            JsonElement parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) {
                throw new Failure(Backend.FAILED, "The body is not a JSON object");
            }
            json = parsed.getAsJsonObject();
        } else if (contentType.startsWith("multipart/form-data")) {
            readParts(contentType.substring(contentType.indexOf("boundary=") + 9));
        }
        body = json;
        token = exchange.getRequestHeaders().getFirst("token");
        user = backend.state.accountByToken(token);
    }

    /** A token error unless the token names a signed-in user: HTTP 440, or code 10001 if a later login replaced it. */
    void requireUser() throws Failure {
        if (user != null) {
            return;
        }
        if (token != null && backend.state.replacedTokens.containsKey(token)) {
            throw new Failure(Backend.TOKEN_REPLACED, "Your account was signed in on another device");
        }
        throw new Failure(440, "Please sign in again", 440);
    }

    public void checkSign() throws Failure {
        backend.checkSign(body);
    }

    public String string(String key) throws Failure {
        String value = optString(key, null);
        if (value == null || value.isEmpty()) {
            throw new Failure(Backend.FAILED, "Missing " + key);
        }
        return value;
    }

    public String optString(String key, String fallback) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    public int optInt(String key, int fallback) throws Failure {
        String value = optString(key, null);
        try {
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Failure(Backend.FAILED, key + " is not a number");
        }
    }

    public String partString(String name) {
        List<byte[]> values = parts.get(name);
        return values == null ? null : new String(values.get(0), StandardCharsets.UTF_8);
    }

    /** The body's values as strings, as the app signs them. */
    static Map<String, String> strings(JsonObject object) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return values;
    }

    private void readParts(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(bytes, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(bytes, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(bytes, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] value = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(bytes, headersEnd + 4, value, 0, value.length);
            String name = attribute(headers, "name");
            parts.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                fileNames.put(name, fileName);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
