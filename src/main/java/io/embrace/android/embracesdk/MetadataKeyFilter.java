/*
 * Stateless shared predicate that keeps only strings accepted by MetadataUtils.isAcceptedValue;
 * input that is not a string fails the cast.
 */
package io.embrace.android.embracesdk;

import java9.util.function.Predicate;

public final class MetadataKeyFilter implements Predicate {
    public static final MetadataKeyFilter INSTANCE;
    
    static {
        INSTANCE = new MetadataKeyFilter();
    }

    private MetadataKeyFilter() {}
    
    @Override
    public final boolean test(final Object o) {
        return MetadataUtils.isAcceptedValue((String)o);
    }
}
