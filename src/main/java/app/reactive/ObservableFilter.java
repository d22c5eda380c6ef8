package app.reactive;

/**
 * Adds a per-item matches test on top of the extended interface.
 */
public interface ObservableFilter<T> extends io.reactivex.i_2<T> {

    boolean matches(T t);
}
