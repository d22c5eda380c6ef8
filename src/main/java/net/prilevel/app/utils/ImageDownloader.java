/*
 * Fetches a remote file into the app's cache directory through LivePresenter. It either runs on an
 * RxJava background thread and reports to one stored listener, or hands progress to a
 * caller-supplied UploadCallback. The single shared instance holds the listener, so setListener
 * affects every later asynchronous download until it is replaced.
 */
package net.prilevel.app.utils;

import android.content.Context;

import io.reactivex.Observable;

import java.io.File;

import loader.LivePresenter;
import callback.UploadCallback;

import storage.CacheDirs;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ImageDownloader {

    public interface DownloadListener {
        void onFileReady(File file, int code);
        void onError();
    }

    private DownloadListener listener;

    private static ImageDownloader instance;

    public static ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /**
     * This call blocks; downloadAsync reaches it on the IO scheduler, so it stays off the main
     * thread.
     */
    private static File downloadToFile(Context context,
                                       String url,
                                       File tempFile) throws Exception {

        return LivePresenter.with(context)
                .cacheDir(CacheDirs.of(context))
                .url(url)
                .fetch(url);
    }

    private void notifyError(Throwable t) throws Exception {
        if (listener != null) {
            listener.onError();
        }
    }

    private void notifySuccess(File f) throws Exception {
        if (listener != null) {
            // Success always reports code 0.
            listener.onFileReady(f, 0);
        }
    }

    public ImageDownloader setListener(DownloadListener l) {
        this.listener = l;
        return this;
    }

    public Disposable downloadAsync(final Context ctx, final String url) {

        // The fetch runs on the IO scheduler and the callbacks on the main thread. An error first
        // reaches the listener through doOnError, then the empty error consumer absorbs it so
        // RxJava does not raise it as unhandled.
        return Observable.just(new File(url))  // dummy initial value
                .map(file -> downloadToFile(ctx, url, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> notifyError(throwable))
                .subscribe(file -> notifySuccess(file), throwable -> { });
    }

    /**
     * Results go to cb instead of the shared listener.
     */
    public void downloadWithCallback(Context c, String url, UploadCallback cb) {

        LivePresenter.with(c)
                .cacheDir(CacheDirs.of(c))
                .url(url)
                .callback(cb)
                .start();
    }
}
