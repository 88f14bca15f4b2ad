/*
 * Builds the command repository from configuration. Each entry of the product directory setting
 * becomes a cmdsrc source directory, and the XML file readers read those directories. Warnings and
 * left-out files go to the log instead of stopping the build, and the resulting counts are logged.
 */
package com.belberen.moca.server.repository.file;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.file.xml.XMLRepositoryFileReaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the command repository from the XML sources under every product directory
 * ({@code server.prod-dirs}): {@code <prod-dir>/src/cmdsrc/<level>/}.
 */
public class Mbuild {

    public static final String SOURCE_DIRECTORY = "src" + File.separator + "cmdsrc";

    /**
     * @return the repository read from the product directories; files that cannot be read are
     * logged and left out
     */
    public static CommandRepository getCommandRepository() {
        List<File> dirs = new ArrayList<File>();
        String prodDirs = ServerUtils.globalContext().getConfigurationElement("server.prod-dirs");
        // A missing setting leaves the list empty, which yields a repository with no levels.
        if (prodDirs != null) {
            // Splits on the platform path separator and skips blank entries: on Unix, "/opt/a:
            // :/opt/b" yields /opt/a/src/cmdsrc and /opt/b/src/cmdsrc.
            for (String prodDir : prodDirs.split(File.pathSeparator)) {
                if (!prodDir.trim().isEmpty()) {
                    dirs.add(new File(prodDir.trim(), SOURCE_DIRECTORY));
                }
            }
        }
        CommandRepository repo = new CommandRepositoryReader(new XMLRepositoryFileReaderFactory(),
            new CommandRepositoryReader.RepositoryReaderEvents() {
                @Override
                public void reportWarning(String source, String message) {
                    _logger.warn(source + ": " + message);
                }

                @Override
                public void reportError(String source, RepositoryReadException e) {
                    _logger.error(source + " left out: " + e.getMessage());
                }
            }).read(dirs);
        // Commands are counted once per level definition, so a name overridden at two levels
        // counts twice.
        _logger.info("Command repository read from " + dirs + ": " + repo.getLevels().size()
            + " levels, " + repo.getAllCommands().size() + " commands, "
            + repo.getAllTriggers().size() + " triggers");
        return repo;
    }

    private static final Logger _logger = LogManager.getLogger(Mbuild.class);
}
