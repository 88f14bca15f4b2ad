package com.belberen.moca.server.repository.file;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.MocaCommandRepository;
import com.belberen.moca.server.repository.MocaTrigger;
import com.belberen.moca.server.repository.Trigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a command repository from source directories. Each subdirectory of a source directory
 * that holds a {@value #LEVEL_FILE} is one component level; its {@value #COMMAND_SUFFIX} files
 * are the level's commands and its {@value #TRIGGER_SUFFIX} files its triggers. Levels are read
 * in sort sequence order, so triggers of higher levels override those of lower ones. A file that
 * cannot be read is reported to the events and left out; the rest is read.
 */
public class CommandRepositoryReader {

    public static final String LEVEL_FILE = "level.xml";
    public static final String COMMAND_SUFFIX = ".mcmd";
    public static final String TRIGGER_SUFFIX = ".mtrg";

    /**
     * Receives what the readers find wrong while reading.
     */
    public interface RepositoryReaderEvents {
        /** Something in a file is ignored. */
        public void reportWarning(String source, String message);

        /** A file is left out. */
        public void reportError(String source, RepositoryReadException e);
    }

    public CommandRepositoryReader(RepositoryFileReaderFactory factory,
                                   RepositoryReaderEvents events) {
        _events = events;
        _levelReader = factory.getLevelReader(events);
        _commandReader = factory.getCommandReader(events);
        _triggerReader = factory.getTriggerReader(events);
    }

    public MocaCommandRepository read(List<File> sourceDirectories) {
        Map<ComponentLevel, File> levels = new LinkedHashMap<ComponentLevel, File>();
        for (File sourceDir : sourceDirectories) {
            // Subdirectories without a level file are skipped without any report.
            for (File dir : sortedFiles(sourceDir, null)) {
                File levelFile = new File(dir, LEVEL_FILE);
                if (!levelFile.isFile()) {
                    continue;
                }
                try {
                    // ComponentLevel does not override equals, so each level read is its own key
                    // even when names repeat.
                    levels.put(_levelReader.read(levelFile), dir);
                }
                catch (RepositoryReadException e) {
                    _events.reportError(levelFile.getPath(), e);
                }
            }
        }

        MocaCommandRepository repo = new MocaCommandRepository();
        List<ComponentLevel> sorted = new ArrayList<ComponentLevel>(levels.keySet());
        // Commands are read lowest level first, in file-name order within a level.
        sorted.sort(Comparator.comparingInt(ComponentLevel::getSortseq));
        for (ComponentLevel level : sorted) {
            repo.addLevel(level);
            for (File file : sortedFiles(levels.get(level), COMMAND_SUFFIX)) {
                try {
                    Command command = _commandReader.read(file, level);
                    if (!repo.addCommand(command)) {
                        // Within one level, the file later in name order is the one reported, and
                        // the first definition stays.
                        throw new RepositoryReadException("Command [" + command.getName()
                            + "] is defined twice in level [" + level.getName() + "]");
                    }
                }
                catch (RepositoryReadException e) {
                    _events.reportError(file.getPath(), e);
                }
            }
        }
        // Triggers are read only after all commands, so the unknown-command check sees every
        // level. Reading lowest level first lets a higher level's same-named trigger override.
        for (ComponentLevel level : sorted) {
            for (File file : sortedFiles(levels.get(level), TRIGGER_SUFFIX)) {
                try {
                    Trigger trigger = _triggerReader.read(file, level);
                    if (repo.getCommandByName(trigger.getCommand()) == null) {
                        // A trigger on an unknown command is still added; it is only warned about.
                        _events.reportWarning(file.getPath(), "Trigger [" + trigger.getName()
                            + "] fires on unknown command [" + trigger.getCommand() + "]");
                    }
                    // The trigger reader must return MocaTrigger instances, because the repository
                    // stores only those.
                    repo.addTrigger((MocaTrigger) trigger);
                }
                catch (RepositoryReadException e) {
                    _events.reportError(file.getPath(), e);
                }
            }
        }
        return repo;
    }

    /**
     * @return the subdirectories (suffix null) or the files with the suffix, by name
     */
    private static List<File> sortedFiles(File dir, String suffix) {
        // Suffix matching ignores case, so "ORDERS.MCMD" counts; lower-casing here uses the
        // default locale.
        File[] files = dir.listFiles(f -> suffix == null ? f.isDirectory()
            : f.isFile() && f.getName().toLowerCase().endsWith(suffix));
        // listFiles gives null when dir cannot be listed, and that is treated as an empty
        // directory.
        if (files == null) {
            return new ArrayList<File>();
        }
        // Files are sorted by path, so the reading order does not depend on the order the file
        // system lists entries.
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private final RepositoryReaderEvents _events;
    private final LevelReader _levelReader;
    private final CommandReader _commandReader;
    private final TriggerReader _triggerReader;
}
