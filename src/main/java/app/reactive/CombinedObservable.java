/*
 * Combines an IntObservable source with a Lifecycle in one type and adds no members of its own.
 */
package app.reactive;

import streams.Lifecycle;

public interface CombinedObservable<T> extends IntObservable<T>, Lifecycle { }
