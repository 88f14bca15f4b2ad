/*
 * Reads a Command definition, from a stream or from a file, and tags it with the ComponentLevel
 * given; any failure is reported as RepositoryReadException.
 */
package com.belberen.moca.server.repository.file;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.ComponentLevel;

import java.io.File;
import java.io.InputStream;

public interface CommandReader {

    public Command read(InputStream in, ComponentLevel level) throws RepositoryReadException;
    
    public Command read(File commandFile, ComponentLevel level) throws RepositoryReadException;
}
