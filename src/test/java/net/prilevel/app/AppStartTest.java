package net.prilevel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import net.prilevel.app.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts: Robolectric creates the Application named in the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void applicationStartsAndStartsKoin() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
    }
}
