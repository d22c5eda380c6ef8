/*
 * Stateless shared stream mapper that turns each EmbraceEventService.EventDescription into the
 * result of EmbraceEventService.mapEventDescription; other inputs fail the cast.
 */
package io.embrace.android.embracesdk;

import java9.util.function.Function;

public final class EventDescriptionMapper implements Function {
    public static final EventDescriptionMapper INSTANCE;
    
    static {
        INSTANCE = new EventDescriptionMapper();
    }

    private EventDescriptionMapper() {}
    
    @Override
    public final Object apply(final Object o) {
        return EmbraceEventService.mapEventDescription((EmbraceEventService.EventDescription)o);
    }
}
