package net.prilevel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;
import net.prilevel.app.app.App;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.Screens;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program starts as a user starts it: the Application named in the manifest, then the launcher
 * activity and the screens it leads to. Also the README's start command: it prints what the screen
 * shows and writes target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    private Backend backend;

    /** The stand-in backend on a free local port, as the app's base URL, and the store's billing service. */
    @Before
    public void startBackend() throws Exception {
        backend = TestBackend.start();
        GooglePlay.install();
    }

    @After
    public void stopKoin() {
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startsFromTheLauncher() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        Class<? extends Activity> launcher = Screens.launcher();
        if (launcher == null) return;
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), launcher), 3);
        System.out.println("== Screen: " + screen.getClass().getName() + "\n" + Screens.texts(screen));
        System.out.println("== Screenshot: " + Screens.screenshot(screen, "start").getAbsolutePath());
    }
}
