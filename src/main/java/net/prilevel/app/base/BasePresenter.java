/*
 * Presenter base that holds its view through a weak reference, builds a fresh model on each
 * attachView, and tracks subscriptions from subscribe in a CompositeDisposable. detachView clears
 * the view and disposes every tracked subscription, after which getView returns null.
 */
package net.prilevel.app.base;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class BasePresenter<T, E> {
    private WeakReference<T> viewRef;
    protected E model;
    private CompositeDisposable disposables = new CompositeDisposable();

    protected abstract E createModel();

    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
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
            // The set is nulled after disposal, so later addDisposable calls do nothing and their
            // subscriptions are not tracked.
            disposables = null;
        }
    }

    public void addDisposable(Disposable d) {
        if (disposables != null && d != null)
            disposables.add(d);
    }

    /**
     * The method's own T shadows the presenter's view type. RxJava rejects the null fallback item,
     * so a failure still ends in cb.onError rather than onNext.
     */
    public <T> void subscribe(Observable<T> observable, HttpObserver<T> cb) {

        addDisposable(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> null)
                .subscribeWith(cb)
        );
    }

    public RequestBody createBody(HashMap map) {
        String requestData = new Gson().toJson(
                map);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestData);
    }

}
