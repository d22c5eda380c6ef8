package app.installations;

import com.google.firebase.installations.g_2;

import async.AsyncResult;

/**
 * Both lookups return an AsyncResult instead of the value itself.
 */
public interface InstallationsProvider {

    AsyncResult<String> getId();
    AsyncResult<g_2> getToken(boolean forceRefresh);
}
