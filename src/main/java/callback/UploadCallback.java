package callback;

import java.io.File;

/** Progress of a file transfer: started, done with the local file, or failed. */
public interface UploadCallback {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable throwable);
}
