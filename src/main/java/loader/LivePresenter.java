/*
 * Turns a path or URL into a local File. fetch blocks the calling thread: it returns local paths
 * and file URIs as they are and downloads anything else over HTTP into a cache file. start runs
 * fetch for the url set by url() on a new thread and reports through the UploadCallback on the
 * main looper. The setters only store fields, so they must be called before fetch or start.
 */
package loader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import callback.UploadCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a file to a local one: with(context).cacheDir(dir).url(url) then fetch(url) on a worker
 * thread, or callback(cb).start() in the background with the callback on the main thread. A local
 * path or file URI is used as it is; anything else is downloaded into the cache directory.
 */
public class LivePresenter {
    /**
     * One client is shared by every presenter, so all downloads reuse its connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private String cacheDir;
    private String url;
    private UploadCallback callback;

    private LivePresenter(Context context) {
        // Keeping the application context means a presenter started from a screen does not hold on
        // to that screen.
        this.context = context.getApplicationContext();
    }

    public static LivePresenter with(Context context) {
        return new LivePresenter(context);
    }

    public LivePresenter cacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public LivePresenter url(String url) {
        this.url = url;
        return this;
    }

    public LivePresenter callback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public File fetch(String url) throws IOException {
        Uri uri = Uri.parse(url);
        // A string with no scheme, such as /sdcard/a.mp4, counts as a local path, as does a file
        // URI.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File local = new File(uri.getPath());
            if (!local.exists()) {
                throw new IOException("No such file: " + url);
            }
            return local;
        }
        // With no cacheDir set, downloads go to the context's cache directory, which is created if
        // missing.
        File dir = new File(cacheDir != null ? cacheDir : context.getCacheDir().getAbsolutePath());
        dir.mkdirs();
        String name = uri.getLastPathSegment();
        // The file name is the URL's hash in hex, then an underscore, then its last path segment.
        // The same URL therefore maps to the same file and a later fetch overwrites it, while
        // different URLs ending in the same segment stay apart.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + (name == null ? "download" : name));
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Download failed with HTTP " + response.code() + ": " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return file;
    }

    public void start() {
        Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            // onStart runs on the calling thread before the download begins, while onSuccess and
            // onError are posted to the main thread.
            callback.onStart();
        }
        new Thread(() -> {
            try {
                File file = fetch(url);
                main.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        }).start();
    }
}
