/*
 * A Flowable subscriber that also supplies a predicate deciding which items match.
 */
package app.reactive;

public interface ObservableFilter<T> extends io.reactivex.FlowableSubscriber<T> {

    boolean matches(T t);
}
