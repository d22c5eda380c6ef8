package scheduler.hooks;

import io.reactivex.Scheduler;

import java.util.Objects;
import java.util.concurrent.Callable;

import errors.ThrowableWrapper;

import functional.CheckedFunction;

public final class SchedulerHooks {
    private static volatile CheckedFunction<Callable<Scheduler>, Scheduler> initHandler;
    private static volatile CheckedFunction<Scheduler, Scheduler> schedulerHandler;

    static <T, R> R applyHandler(CheckedFunction<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Any Throwable from the handler, checked or not, is rethrown through
            // ThrowableWrapper.wrap.
            throw ThrowableWrapper.wrap(ex);
        }
    }

    static Scheduler applyInitHandler(CheckedFunction<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        // A handler's result is null-checked just like a direct Callable result, so initScheduler
        // never returns null on either path.
        return Objects.requireNonNull(applyHandler(f, s), "Scheduler Callable returned null");
    }

    static Scheduler callScheduler(Callable<Scheduler> s) {
        try {
            return Objects.requireNonNull(s.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw ThrowableWrapper.wrap(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> s) {
        Objects.requireNonNull(s, "scheduler == null");
        // Read the volatile handler once into a local so a concurrent change between the null
        // check and the call cannot swap or clear it.
        CheckedFunction<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callScheduler(s);
        }
        return applyInitHandler(f, s);
    }

    public static Scheduler onScheduler(Scheduler s) {
        Objects.requireNonNull(s, "scheduler == null");
        CheckedFunction<Scheduler, Scheduler> f = schedulerHandler;
        // With no handler installed, the scheduler passes through unchanged.
        if (f == null) {
            return s;
        }
        return applyHandler(f, s);
    }
}
