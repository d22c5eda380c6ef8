/*
 * Stateless shared stream mapper that compiles each string with Pattern.compile; an invalid
 * expression throws PatternSyntaxException out of the stream.
 */
package io.embrace.android.embracesdk;

import java.util.regex.Pattern;

import java9.util.function.Function;

public final class RegexCompiler implements Function {
    public static final RegexCompiler INSTANCE;
    
    static {
        INSTANCE = new RegexCompiler();
    }

    private RegexCompiler() {}
    
    @Override
    public final Object apply(final Object o) {
        return Pattern.compile((String)o);
    }
    
}
