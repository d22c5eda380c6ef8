/*
 * Runs the feedback repository's three calls in order against the test backend, awaiting each
 * through the app's HttpObserver, then reads backend state to check the uploaded bytes and the
 * feedback's log path. The upload URL reply supplies both the address for the upload and the file
 * path for the feedback, so the calls must run in this order.
 */
package net.prilevel.app.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.UserSession;
import backend.Backend;
import io.reactivex.Observable;
import net.prilevel.app.app.App;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UploadUrlResponseEntity;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** Sending feedback with a log: a signed request for an upload URL, the upload, then the feedback. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadRepositoryTest {
    private Backend backend;
    private HttpResult<?> reply;
    /**
     * Never reset, so once a call fails every later await in the same test fails as well.
     */
    private String failure;

    @Before
    public void start() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void stop() {
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void uploadsTheLogAndSubmitsTheFeedback() throws Exception {
        // Saving the signed-in user gives the repository the session it uses for its requests.
        UserSession.saveUserInfo(App.instance, TestBackend.signIn(backend, "5550201"));
        // Taken from the Koin graph that TestBackend.start set up.
        LogUploadRepository repository = KoinJavaComponent.get(LogUploadRepository.class, null, null);
        File log = File.createTempFile("app", ".log");
        Files.write(log.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));

        UploadUrlResponseEntity url = (UploadUrlResponseEntity) await(repository.requestUploadUrl()).data;
        await(repository.uploadFile(url.getPre_url(), log));
        await(repository.submitLog("It froze", url.getFile_path()));

        // The returned path carries a "media/" prefix, and the backend keys its uploads by the
        // rest of it.
        String name = url.getFile_path().substring("media/".length());
        assertArrayEquals(Files.readAllBytes(log.toPath()), backend.state.uploads.get(name).bytes);
        assertEquals(url.getFile_path(), backend.state.feedbackLogs.get(0).get("log_file_path").getAsString());
    }

    private <T> HttpResult<?> await(Observable<HttpResult<T>> call) throws InterruptedException {
        // Cleared so the wait below cannot pass on the previous call's reply.
        reply = null;
        call.subscribe(new HttpObserver<HttpResult<T>>() {
            @Override
            protected void onSuccess(HttpResult<T> result) {
                reply = result;
            }

            @Override
            protected void onFail(String msg) {
                failure = msg;
            }
        });
        // Waits until either callback has fired.
        TestBackend.await(() -> reply != null || failure != null);
        assertNull(failure);
        return reply;
    }
}
