// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * One timing in progress, started by {@link MadTimer#time()}.
 */
public class MadTimerContext {
    private final MadTimer _timer;
    private final String _context;
    private final long _start = System.nanoTime();

    MadTimerContext(MadTimer timer, String context) {
        _timer = timer;
        _context = context;
    }

    /**
     * Records the time since start in the timer.
     *
     * @return the elapsed time in nanoseconds
     */
    public long stop() {
        long elapsed = System.nanoTime() - _start;
        _timer.update(elapsed, _context);
        return elapsed;
    }
}
