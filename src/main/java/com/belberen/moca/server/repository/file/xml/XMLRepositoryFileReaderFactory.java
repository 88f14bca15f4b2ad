/*
 * Supplies the XML implementations of the repository readers, passing the caller's
 * RepositoryReaderEvents to each one.
 */
package com.belberen.moca.server.repository.file.xml;

import com.belberen.moca.server.repository.file.CommandReader;
import com.belberen.moca.server.repository.file.CommandRepositoryReader;
import com.belberen.moca.server.repository.file.LevelReader;
import com.belberen.moca.server.repository.file.RepositoryFileReaderFactory;
import com.belberen.moca.server.repository.file.TriggerReader;

/**
 * No state is held, so each getter call builds a new reader instance, and two calls never share a
 * reader even when they receive the same events object.
 */
public class XMLRepositoryFileReaderFactory implements RepositoryFileReaderFactory {

    @Override
    public CommandReader getCommandReader(CommandRepositoryReader.RepositoryReaderEvents events) {
        return new XMLCommandReader(events);
    }

    @Override
    public LevelReader getLevelReader(CommandRepositoryReader.RepositoryReaderEvents events) {
        return new XMLLevelReader(events);
    }

    @Override
    public TriggerReader getTriggerReader(CommandRepositoryReader.RepositoryReaderEvents events) {
        return new XMLTriggerReader(events);
    }
}
