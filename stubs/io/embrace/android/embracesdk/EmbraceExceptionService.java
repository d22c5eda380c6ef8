// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the exception service's mapping
// of an exception class to its name.
package io.embrace.android.embracesdk;

final class EmbraceExceptionService {

    private EmbraceExceptionService() {
    }

    static String mapExceptionClass(Class exceptionClass) {
        return exceptionClass.getName();
    }
}
