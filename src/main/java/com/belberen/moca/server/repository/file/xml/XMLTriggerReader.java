/*
 * Reads a trigger definition from a file or stream into a MocaTrigger tied to the given component
 * level. Both public read methods parse with the shared reader and hand the root to one private
 * builder; only the file variant records the file on the trigger.
 */
package com.belberen.moca.server.repository.file.xml;

import com.belberen.moca.server.repository.ArgumentInfo;
import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.MocaTrigger;
import com.belberen.moca.server.repository.Trigger;
import com.belberen.moca.server.repository.file.CommandRepositoryReader.RepositoryReaderEvents;
import com.belberen.moca.server.repository.file.RepositoryReadException;
import com.belberen.moca.server.repository.file.TriggerReader;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads a {@code <trigger>}: name, command (the command it fires on), description,
 * documentation, syntax, fireSequence, sortSequence, disabled, version, argument elements.
 */
public class XMLTriggerReader extends XMLDefinitionReader implements TriggerReader {

    public XMLTriggerReader(RepositoryReaderEvents events) {
        // argument is listed so that the repeated <argument> children do not raise unknown-element
        // warnings.
        super(events, "trigger", "name", "command", "description", "documentation", "syntax",
            "fireSequence", "sortSequence", "disabled", "version", "argument");
    }

    @Override
    public Trigger read(InputStream in, ComponentLevel level) throws RepositoryReadException {
        return read(parse(in, "<stream>"), level);
    }

    @Override
    public Trigger read(File triggerFile, ComponentLevel level) throws RepositoryReadException {
        MocaTrigger trigger = read(parse(triggerFile), level);
        trigger.setFile(triggerFile);
        return trigger;
    }

    private static MocaTrigger read(Element e, ComponentLevel level)
            throws RepositoryReadException {
        // name, command and syntax are required and checked in that order, so a file missing all
        // three reports only the name.
        MocaTrigger trigger = new MocaTrigger(required(e, "name"),
            required(e, "command"), level);
        trigger.setSyntax(required(e, "syntax"));
        trigger.setDescription(text(e, "description"));
        trigger.setDocumentation(text(e, "documentation"));
        // Both sequences default to 0 when absent, and a non-numeric value fails the read.
        trigger.setFireSequence(integer(e, "fireSequence", 0));
        trigger.setSortSequence(integer(e, "sortSequence", 0));
        trigger.setDisabled(flag(e, "disabled"));
        trigger.setVersion(text(e, "version"));
        // Arguments are added in document order; a bad argument fails the read before any trigger
        // is returned.
        for (ArgumentInfo arg : arguments(e, "argument")) {
            trigger.addArgument(arg);
        }
        return trigger;
    }
}
