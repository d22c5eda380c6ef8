/*
 * Holds a start and end time set by callers; only the end time can be read back.
 */
package net.prilevel.app.entry;

/**
 * A time range in epoch milliseconds.
 */
public class TimeInfo {
    private long startTime;
    private long endTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
