/*
 * Supplies daemon threads for executors, so their threads never keep the JVM from exiting.
 */
package com.belberen.moca.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads with the given name, optionally numbered ("name-1", "name-2", ...).
 */
public class DaemonThreadFactory implements ThreadFactory {

    public DaemonThreadFactory(String name, boolean numbered) {
        _name = name;
        _numbered = numbered;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at zero, so the first numbered thread is name-1; unnumbered threads
        // all share one name.
        Thread thread = new Thread(r, _numbered ? _name + "-" + _count.incrementAndGet() : _name);
        thread.setDaemon(true);
        return thread;
    }

    private final String _name;
    private final boolean _numbered;
    private final AtomicInteger _count = new AtomicInteger();
}
