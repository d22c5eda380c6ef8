// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the event service's mapping of
// a started event to its name.
package io.embrace.android.embracesdk;

final class EmbraceEventService {

    private EmbraceEventService() {
    }

    static String mapEventDescription(EventDescription description) {
        return description.eventName;
    }

    static final class EventDescription {
        final String eventName;

        EventDescription(String eventName) {
            this.eventName = eventName;
        }
    }
}
