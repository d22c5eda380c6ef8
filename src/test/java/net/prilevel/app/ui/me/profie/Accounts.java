package net.prilevel.app.ui.me.profie;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import backend.Backend;
import backend.State;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.TestBackend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Users with a complete profile, and what other users do through the backend meanwhile. */
final class Accounts {
    private Accounts() {
    }

    /** Signs in the user of this phone number, with a complete profile. */
    static UserInfoEntity signIn(Backend backend, String phone, String firstName, String lastName) {
        synchronized (backend.state) {
            State.Account account = backend.state.account("phone:+1 " + phone);
            account.info.addProperty("first_name", firstName);
            account.info.addProperty("last_name", lastName);
            account.info.addProperty("username", (firstName + phone).toLowerCase());
            account.info.addProperty("email", firstName.toLowerCase() + "@example.com");
            account.info.addProperty("date_of_birth", 631152000L);
            account.info.addProperty("username_change", 1);
        }
        return TestBackend.signIn(backend, phone);
    }

    /** The user's request to the backend, as another phone sends it; gives the reply's data. */
    static JsonObject post(Backend backend, UserInfoEntity user, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(backend.url() + path).header("token", user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 200) throw new IOException(reply.get("message").getAsString());
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
        }
    }

    /** The host schedules a live an hour from now; gives its channel id. */
    static String createLive(Backend backend, UserInfoEntity host, String title) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("channel_title", title);
        body.addProperty("time", System.currentTimeMillis() + 3600_000L);
        return post(backend, host, "livestream/create", body).get("channel_id").getAsString();
    }
}
