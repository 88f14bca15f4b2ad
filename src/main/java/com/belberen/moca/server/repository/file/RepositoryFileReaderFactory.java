/*
 * Creates the command, trigger and level readers, each bound to the RepositoryReaderEvents
 * callback object the caller supplies.
 */
package com.belberen.moca.server.repository.file;

public interface RepositoryFileReaderFactory {

    public CommandReader getCommandReader(CommandRepositoryReader.RepositoryReaderEvents events);
    public TriggerReader getTriggerReader(CommandRepositoryReader.RepositoryReaderEvents events);
    public LevelReader getLevelReader(CommandRepositoryReader.RepositoryReaderEvents events);
}
