/*
 * Extends the shared performance info with a list of network calls, serialized by Gson under the
 * key nr. Instances come only from newBuilder(), withNetworkCalls and build, and the constructor
 * passes the remaining builder fields to PerformanceInfo.
 */
package io.embrace.android.embracesdk;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Performance information for an event, including its network calls.
 */
final class EventPerformanceInfo extends PerformanceInfo {
    @SerializedName("nr")
    private final List<NetworkCallV2> networkCalls;

    static class Builder extends PerformanceInfo.Builder {
        private List<NetworkCallV2> networkCalls;

        private Builder() {

        }

        public EventPerformanceInfo build() {
            return new EventPerformanceInfo(this);
        }

        public Builder withNetworkCalls(List<NetworkCallV2> networkCalls) {
            this.networkCalls = networkCalls;
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private EventPerformanceInfo(Builder builder) {
        super(builder);
        // The list reference is stored as given, not copied; a builder that never had
        // withNetworkCalls called leaves it null.
        this.networkCalls = builder.networkCalls;
    }
}
