package com.belberen.moca.probes.asyncexec;

/**
 * One task of an asynchronous executor as JMX shows it: id, task, status and the age of the
 * status in milliseconds.
 */
public class AsynchronousExecution {

    /**
     * This is a snapshot whose values are fixed here, so later status changes of the task are not
     * seen. The task is held only as text.
     */
    public AsynchronousExecution(long id, String callable, String status, long age) {
        _id = id;
        _callable = callable;
        _status = status;
        _age = age;
    }

    public long getId() {
        return _id;
    }

    public String getCallable() {
        return _callable;
    }

    public String getStatus() {
        return _status;
    }

    public long getAge() {
        return _age;
    }

    private final long _id;
    private final String _callable;
    private final String _status;
    private final long _age;
}
