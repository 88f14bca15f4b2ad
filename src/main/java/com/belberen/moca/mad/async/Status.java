package com.belberen.moca.mad.async;

import java.util.concurrent.TimeUnit;

/**
 * The status text of an asynchronous task and the time it was last set.
 */
public class Status {

    public Status(String status) {
        setStatus(status);
    }

    public synchronized String getStatus() {
        return _status;
    }

    public synchronized void setStatus(String status) {
        _status = status;
        // nanoTime is only meaningful as a difference. It is monotonic, so a wall-clock change
        // does not alter the age.
        _since = System.nanoTime();
    }

    /**
     * @return the time since the status was last set, in the unit
     */
    public synchronized long getAge(TimeUnit unit) {
        // convert truncates: 1,999,999 ns gives 1 in MILLISECONDS.
        return unit.convert(System.nanoTime() - _since, TimeUnit.NANOSECONDS);
    }

    private String _status;
    private long _since;
}
