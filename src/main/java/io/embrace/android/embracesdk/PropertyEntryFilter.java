/*
 * Stateless shared predicate that keeps a Map.Entry only when PropertyUtils.isValidEntry accepts
 * it, for filtering property entries in a stream.
 */
package io.embrace.android.embracesdk;

import java.util.Map;

import java9.util.function.Predicate;

public final class PropertyEntryFilter implements Predicate {
    public static final PropertyEntryFilter INSTANCE;
    
    static {
        INSTANCE = new PropertyEntryFilter();
    }

    private PropertyEntryFilter() {}
    
    @Override
    public final boolean test(final Object o) {
        return PropertyUtils.isValidEntry((Map.Entry)o);
    }
}
