package com.belberen.moca.server.legacy;

/**
 * Runs commands of native (C) component libraries in native processes. Native
 * libraries are not available to this server, so no adapter is ever given.
 */
public interface NativeLibraryAdapter {
}
