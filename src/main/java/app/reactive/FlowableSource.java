/*
 * Lets an implementer expose its values as an RxJava Flowable.
 */
package app.reactive;

public interface FlowableSource<T> {

    io.reactivex.Flowable<T> asFlowable();
}
