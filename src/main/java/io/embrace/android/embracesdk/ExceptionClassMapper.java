/*
 * Stateless shared stream mapper that passes each Class to
 * EmbraceExceptionService.mapExceptionClass and returns its result.
 */
package io.embrace.android.embracesdk;

import java9.util.function.Function;

public final class ExceptionClassMapper implements Function {
    public static final ExceptionClassMapper INSTANCE;
    
    static {
        INSTANCE = new ExceptionClassMapper();
    }

    private ExceptionClassMapper() {}
    
    @Override
    public final Object apply(final Object o) {
        return EmbraceExceptionService.mapExceptionClass((Class)o);
    }
}
