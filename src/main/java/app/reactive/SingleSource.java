package app.reactive;

import io.reactivex.o_2;

/**
 * Implementers expose their data as the type returned by asSingle.
 */
public interface SingleSource<T> {

    o_2<T> asSingle();
}
