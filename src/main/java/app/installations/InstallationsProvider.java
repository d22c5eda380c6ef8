package app.installations;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

/**
 * Both lookups return a Task instead of the value itself.
 */
public interface InstallationsProvider {

    Task<String> getId();
    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
