/*
 * Stateless shared function that returns the key of a Map.Entry, for use as a stream mapper; any
 * other input fails the cast.
 */
package io.embrace.android.embracesdk;

import java.util.Map;

import java9.util.function.Function;

public final class EntryKeyExtractor implements Function {
    public static final EntryKeyExtractor INSTANCE;
    
    static {
        INSTANCE = new EntryKeyExtractor();
    }

    private EntryKeyExtractor() {}
    
    @Override
    public final Object apply(final Object o) {
        return ((Map.Entry<?, ?>)o).getKey();
    }
}
