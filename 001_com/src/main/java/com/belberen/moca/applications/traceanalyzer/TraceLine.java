package com.belberen.moca.applications.traceanalyzer;

/**
 * One line of a trace file (continuation lines included) with the time it was written.
 */
public class TraceLine {

    public TraceLine(long time, String text) {
        _time = time;
        _text = text;
    }

    /**
     * @return the time of the line in milliseconds
     */
    public long getTime() {
        return _time;
    }

    public String getText() {
        return _text;
    }

    private final long _time;
    private final String _text;
}
