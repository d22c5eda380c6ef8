/*
 * Key-value storage for long values, with a caller-supplied default on lookup and a clear
 * operation.
 */
package app.store;

public interface LongStore {

    void putLong(String key, long value);
    long getLong(String key, long defaultValue);

    void clear();
}
