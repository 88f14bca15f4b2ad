/*
 * Reads a Trigger definition, from a stream or from a file, and tags it with the ComponentLevel
 * given; any failure is reported as RepositoryReadException.
 */
package com.belberen.moca.server.repository.file;

import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.Trigger;

import java.io.File;
import java.io.InputStream;

public interface TriggerReader {
    
    public Trigger read(InputStream in, ComponentLevel level) throws RepositoryReadException;
    
    public Trigger read(File triggerFile, ComponentLevel level) throws RepositoryReadException;
}
