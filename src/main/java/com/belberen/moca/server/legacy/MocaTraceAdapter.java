package com.belberen.moca.server.legacy;

/**
 * The tracing part of the interface that native (C) code calls back into the
 * server through ({@link MocaServerAdapter}). Native libraries are not
 * available to this server, so nothing implements it.
 */
public interface MocaTraceAdapter {
}
