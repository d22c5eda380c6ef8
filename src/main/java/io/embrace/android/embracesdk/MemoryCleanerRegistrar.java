/*
 * Stateless shared consumer that hands each MemoryCleanerListener to
 * EmbraceMemoryCleanerService.cleanListener while a stream walks the listener collection.
 */
package io.embrace.android.embracesdk;

import java9.util.function.Consumer;

public final class MemoryCleanerRegistrar implements Consumer {
    public static final MemoryCleanerRegistrar INSTANCE;
    
    static {
        INSTANCE = new MemoryCleanerRegistrar();
    }

    private MemoryCleanerRegistrar() {}
    
    @Override
    public final void accept(final Object o) {
        EmbraceMemoryCleanerService.cleanListener((MemoryCleanerListener)o);
    }
}
