// Stands in for Agora's real-time messaging SDK (io.agora.rtm.ResultCallback): how an operation's outcome comes back.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
