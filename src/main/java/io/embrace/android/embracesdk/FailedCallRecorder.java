/*
 * Binds one ApiClientRetryWorker so a two-argument forEach can hand each failed ApiRequest and its
 * untyped payload to addFailedCall.
 */
package io.embrace.android.embracesdk;

import java9.util.function.BiConsumer;

public final class FailedCallRecorder implements BiConsumer {
    public final ApiClientRetryWorker retryWorker;

    public FailedCallRecorder(final ApiClientRetryWorker retryWorker) {
        this.retryWorker = retryWorker;
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        this.retryWorker.addFailedCall((ApiRequest)o, o2);
    }
}
