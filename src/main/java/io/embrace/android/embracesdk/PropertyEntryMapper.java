/*
 * Stateless shared stream mapper that turns each Map.Entry into the result of
 * PropertyUtils.mapPropertyEntry, for converting property entries.
 */
package io.embrace.android.embracesdk;

import java.util.Map;

import java9.util.function.Function;

public final class PropertyEntryMapper implements Function {
    public static final PropertyEntryMapper INSTANCE;
    
    static {
        INSTANCE = new PropertyEntryMapper();
    }

    private PropertyEntryMapper() {}
    
    @Override
    public final Object apply(final Object o) {
        return PropertyUtils.mapPropertyEntry((Map.Entry)o);
    }
}
