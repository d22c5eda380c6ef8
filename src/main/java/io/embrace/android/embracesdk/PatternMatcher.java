/*
 * Holds one string and tests each compiled Pattern against it with
 * EmbraceConfigService.matchesPattern, for filtering a stream of patterns.
 */
package io.embrace.android.embracesdk;

import java.util.regex.Pattern;

import java9.util.function.Predicate;

public final class PatternMatcher implements Predicate {
    public final String pattern;

    public PatternMatcher(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public final boolean test(final Object o) {
        return EmbraceConfigService.matchesPattern(this.pattern, (Pattern)o);
    }
}
