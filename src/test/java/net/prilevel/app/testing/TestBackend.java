package net.prilevel.app.testing;

import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;
import net.prilevel.app.entry.UserInfoEntity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend on a free local port and points the app's settings at it: the base
 * URL (prilevel.api.baseUrl), the signing keys (prilevel.api.key, prilevel.api.keyFallback) and
 * the time server (prilevel.ntp.server).
 */
public final class TestBackend {
    public static final String KEY = "test-api-key";
    public static final String KEY_FALLBACK = "test-api-key-fallback";

    private TestBackend() {
    }

    public static Backend start() throws IOException {
        System.setProperty("prilevel.api.key", KEY);
        System.setProperty("prilevel.api.keyFallback", KEY_FALLBACK);
        Backend backend = new Backend(0, KEY, KEY_FALLBACK).start();
        System.setProperty("prilevel.api.baseUrl", backend.url());
        System.setProperty("prilevel.ntp.server", backend.timeServer());
        return backend;
    }

    /**
     * Signs in the account of this phone number on the backend, made on first use, and gives the
     * user as a login replies (keep it in the app's session with UserSession.saveUserInfo).
     */
    public static UserInfoEntity signIn(Backend backend, String cellphone) {
        synchronized (backend.state) {
            return new Gson().fromJson(backend.state.signIn(backend.state.account("phone:+1 " + cellphone)), UserInfoEntity.class);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), for at most twenty seconds, as a slow, cold machine may need. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
