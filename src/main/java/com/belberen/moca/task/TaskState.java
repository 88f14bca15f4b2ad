/*
 * Enumerates the five lifecycle states a task can be in.
 */
package com.belberen.moca.task;

@SuppressWarnings("javadoc")
public enum TaskState {
    INITIAL,
    STARTING,
    RUNNING,
    DIED,
    STOPPED
}
