/*
 * Lets an implementer expose its values as an RxJava Observable through asSingle.
 */
package app.reactive;

import io.reactivex.Observable;

public interface SingleSource<T> {

    Observable<T> asSingle();
}
