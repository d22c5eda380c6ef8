package app.reactive;

/**
 * Extends ReactiveSource with an int-to-int transform hook for implementers.
 */
public interface IntObservable<T> extends ReactiveSource<T> {

    int transform(int i);
}
