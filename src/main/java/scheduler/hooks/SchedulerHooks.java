/*
 * Lets optional handlers replace RxJava schedulers. initScheduler builds a scheduler from a
 * Callable, passing the Callable to the init handler if one is set, and onScheduler passes a
 * scheduler through the scheduler handler if one is set. Any error is rethrown through
 * Exceptions.propagate.
 */
package scheduler.hooks;

import io.reactivex.Scheduler;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

public final class SchedulerHooks {
    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;
    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    static <T, R> R applyHandler(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Any Throwable from the handler, checked or not, is rethrown through
            // Exceptions.propagate.
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * If the handler returns null, this fails with a NullPointerException instead of handing null
     * on.
     */
    static Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        return Objects.requireNonNull(applyHandler(f, s), "Scheduler Callable returned null");
    }

    static Scheduler callScheduler(Callable<Scheduler> s) {
        try {
            return Objects.requireNonNull(s.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> s) {
        Objects.requireNonNull(s, "scheduler == null");
        // The volatile field is read once into a local, so the null check and the call see the
        // same handler even if it is swapped mid-call.
        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callScheduler(s);
        }
        return applyInitHandler(f, s);
    }

    public static Scheduler onScheduler(Scheduler s) {
        Objects.requireNonNull(s, "scheduler == null");
        Function<Scheduler, Scheduler> f = schedulerHandler;
        if (f == null) {
            return s;
        }
        return applyHandler(f, s);
    }
}
