package com.belberen.moca.common.search;

import java.util.Date;

/**
 * Whether index rebuilds are scheduled, how far apart, and when the next one runs.
 */
public class ScheduledIndexStatus {

    /**
     * When nothing is scheduled, IndexService passes false, a delay of 0 and a null next run.
     */
    public ScheduledIndexStatus(boolean scheduled, long delay, Date nextRun) {
        _scheduled = scheduled;
        _delay = delay;
        _nextRun = nextRun;
    }

    public boolean isScheduled() {
        return _scheduled;
    }

    /**
     * @return the milliseconds between the end of one rebuild and the start of the next
     */
    public long getDelay() {
        return _delay;
    }

    /**
     * @return the time of the next rebuild, null when none is scheduled
     */
    public Date getNextRun() {
        return _nextRun;
    }

    private final boolean _scheduled;
    private final long _delay;
    private final Date _nextRun;
}
