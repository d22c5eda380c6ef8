/*
 * Runs a CircularProgressView countdown under Robolectric and records each finish callback's flag
 * in a list. Letting the countdown run out should record exactly one true, and stopping it early
 * should record exactly one false. Each test builds the view through startCountdown, moves the
 * main looper's clock forward, then compares the list.
 */
package net.prilevel.app.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The co-host countdown tells a timeout (true) from an early stop (false) by this callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CircularProgressViewTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<Boolean> finishes = new ArrayList<>();

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private CircularProgressView startCountdown() {
        CircularProgressView view = new CircularProgressView(RuntimeEnvironment.getApplication(), null);
        view.setOnFinishListener(timeout -> {
            finishes.add(timeout);
            // The listener is a Kotlin function type, so Java must return Unit explicitly.
            return Unit.INSTANCE;
        });
        // 5000 sits between the 2-second and 6-second looper advances below.
        view.start(5000, 0);
        return view;
    }

    @Test
    public void reportsTimeoutOnceTheTimeRunsOut() {
        startCountdown();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(true), finishes);
    }

    @Test
    public void stopBeforeTheEndReportsNoTimeout() {
        CircularProgressView view = startCountdown();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.stop();
        // Idling past the end after stop checks that no later timeout callback follows the false
        // one.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(false), finishes);
    }
}
