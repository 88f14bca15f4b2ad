package com.belberen.moca.server.legacy;

/**
 * The pool of native processes that run native (C) component libraries.
 */
public interface NativeProcessPool {

    public int getMaximumSize();

    public int getPeakSize();
}
