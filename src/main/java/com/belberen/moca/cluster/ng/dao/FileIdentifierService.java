/*
 * Persists the local node's numeric id as plain text in one file. The file path may contain
 * environment variables, which are expanded against the current context each time the file is
 * resolved. Reading yields -1 when the file is absent or unreadable or holds non-numeric text.
 * Writing reports success as a boolean rather than throwing.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An implementation of the node identifier service that is backed by a file.
 * 
 */
public class FileIdentifierService implements NodeIdentifierService {

    /**
     * Accepts any path, which is still subject to variable expansion when resolved.
     */
    FileIdentifierService(final String file) {
        _file = file;
    }

    public FileIdentifierService() {
        _file = "$LESDIR/data/cluster.node";
    }
    
    File getNodeIdFile() {
        return new File(MocaUtils.expandEnvironmentVariables(MocaUtils.currentContext(), _file));
    }

    @Override
    public Integer getId() {
        final File nodeIdFile = getNodeIdFile();
        if (nodeIdFile.exists()) {
            String contents = null;
            try {
                contents = FileUtils.readFileToString(nodeIdFile);
                // The contents must be digits only. For example, "7" followed by a newline makes
                // parseInt fail, so the method logs the error and returns -1.
                return Integer.parseInt(contents);                              
            }
            catch (final IOException e) {
                _logger.error("Error reading file " + nodeIdFile.getAbsolutePath(), e);
            }
            catch (final NumberFormatException e) {
                _logger.error("Error getting id from file: "
                        + nodeIdFile.getAbsolutePath()
                        + " contents: ["
                        + contents + "]",
                    e);
            }
        }
        return -1;
    }

    @Override
    public boolean saveId(final Integer id) {
        final File nodeIdFile = getNodeIdFile();
        _logger.info("Saving new nodeId: {}", id);
        try {
            // Overwrites any existing contents. The id must be non-null because toString is called
            // on it.
            FileUtils.writeStringToFile(nodeIdFile,
                    id.toString());

            return true;
        }
        catch (final IOException e) {
            _logger.error("Error saving nodeId" + id + " to file: "
                    + nodeIdFile.getAbsolutePath(), e);
            return false;
        }
    }
    
    private final String _file;
    private static final Logger _logger = LogManager.getLogger();
}
