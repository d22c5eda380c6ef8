package app.reactive;

/**
 * Extends ObservableSource with an int-to-int transform hook for implementers.
 */
public interface IntObservable<T> extends io.reactivex.ObservableSource<T> {

    int transform(int i);
}
