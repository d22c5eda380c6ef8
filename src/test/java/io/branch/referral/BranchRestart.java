package io.branch.referral;

/**
 * Branch keeps one instance per process, made by the first application; tests that point it at the
 * stand-in start it afresh, as a new process of the app would (Branch's own shutDown).
 */
public final class BranchRestart {
    private BranchRestart() {
    }

    public static void restart() {
        Branch.shutDown();
    }
}
