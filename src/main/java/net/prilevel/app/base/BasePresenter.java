package net.prilevel.app.base;

import com.google.gson.Gson;

import disposables.DisposableHandle;
import disposables.DisposableSet;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import http.MediaTypes;
import http.RequestBody;

import schedulers.RxSchedulers;
import mainthread.RxMainScheduler;

public abstract class BasePresenter<T, E> {
    /**
     * Held weakly so the presenter does not keep the view alive, which means getView can return
     * null.
     */
    private WeakReference<T> viewRef;
    protected E model;
    private DisposableSet disposables = new DisposableSet();

    protected abstract E createModel();

    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
        // A fresh model is made on every attach.
        this.model = createModel();
    }

    public T getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            // The set is nulled, so after detach addDisposable drops everything and a later attach
            // does not restore it.
            disposables = null;
        }
    }

    public void addDisposable(DisposableHandle d) {
        if (disposables != null && d != null)
            disposables.add(d);
    }

    public <T> void subscribe(Observable<T> observable, HttpObserver<T> cb) {

        // Added to the set so that detachView disposes it. Errors are replaced after observeOn, on
        // the main thread.
        addDisposable(observable.subscribeOn(RxSchedulers.io())
                .observeOn(RxMainScheduler.main())
                .onErrorReturn(throwable -> null)
                .subscribeWith(cb)
        );
    }

    public RequestBody createBody(HashMap map) {
        String requestData = new Gson().toJson(
                map);
        return RequestBody.create(MediaTypes.parse("application/json;charset=UTF-8"), requestData);
    }

}
