/*
 * Binds one ApiClientRetryWorker so a two-argument forEach can hand each failed ApiRequest and its
 * SessionMessage to addFailedCall.
 */
package io.embrace.android.embracesdk;

import java9.util.function.BiConsumer;

public final class FailedSessionCallRecorder implements BiConsumer {
    public final ApiClientRetryWorker retryWorker;

    public FailedSessionCallRecorder(final ApiClientRetryWorker retryWorker) {
        this.retryWorker = retryWorker;
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        this.retryWorker.addFailedCall((ApiRequest)o, (SessionMessage)o2);
    }
}
