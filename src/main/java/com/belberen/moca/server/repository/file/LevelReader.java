/*
 * Reads a ComponentLevel definition from a stream or from a file, reporting failure as
 * RepositoryReadException.
 */
package com.belberen.moca.server.repository.file;

import com.belberen.moca.server.repository.ComponentLevel;

import java.io.File;
import java.io.InputStream;

public interface LevelReader {
    
    public ComponentLevel read(InputStream in) throws RepositoryReadException;
    
    public ComponentLevel read(File componentLevelFile) throws RepositoryReadException;
}
