/*
 * Stateless shared function that returns the value of a Map.Entry, for use as a stream mapper; any
 * other input fails the cast.
 */
package io.embrace.android.embracesdk;

import java.util.Map;

import java9.util.function.Function;

public final class EntryValueExtractor implements Function {
    public static final EntryValueExtractor INSTANCE;
    
    static {
        INSTANCE = new EntryValueExtractor();
    }

    private EntryValueExtractor() {}
    
    @Override
    public final Object apply(final Object o) {
        return ((Map.Entry<Object, Object>)o).getValue();
    }
}
