package util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a file's text over HTTP on the calling thread.
 */
public class UrlDownloader {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The body of a successful GET, or null when the url is empty or the fetch fails.
     */
    public static String fetchText(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
