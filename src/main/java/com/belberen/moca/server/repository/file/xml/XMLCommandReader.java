/*
 * Turns one command definition element into a Command subclass chosen by its type, then fills in
 * the settings every type shares. The constructor hands the base XMLDefinitionReader the element
 * name command and its list of child names, and that base class supplies the parse and value
 * helpers. Both public read overloads parse first and then delegate to the private read; only the
 * File variant records the source file on the command.
 */
package com.belberen.moca.server.repository.file.xml;

import com.belberen.moca.server.repository.ArgumentInfo;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandType;
import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.JavaCommand;
import com.belberen.moca.server.repository.LocalSyntaxCommand;
import com.belberen.moca.server.repository.ManagedCommand;
import com.belberen.moca.server.repository.TransactionType;
import com.belberen.moca.server.repository.docs.CommandDocumentation;
import com.belberen.moca.server.repository.file.CommandReader;
import com.belberen.moca.server.repository.file.CommandRepositoryReader.RepositoryReaderEvents;
import com.belberen.moca.server.repository.file.RepositoryReadException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads a {@code <command>}: name, description, type (local_syntax, java_method or
 * managed_method; local_syntax when there is a syntax, else java_method), syntax, className,
 * method, transactionType, filterable, pageable, sortable, argument elements and documentation
 * (remarks, returnRows with column elements).
 */
public class XMLCommandReader extends XMLDefinitionReader implements CommandReader {

    public XMLCommandReader(RepositoryReaderEvents events) {
        super(events, "command", "name", "description", "type", "syntax", "className", "method",
            "transactionType", "filterable", "pageable", "sortable", "argument", "documentation");
    }

    @Override
    public Command read(InputStream in, ComponentLevel level) throws RepositoryReadException {
        // A stream has no path, so the label "<stream>" is passed as its source name and no file
        // is set on the command.
        return read(parse(in, "<stream>"), level);
    }

    @Override
    public Command read(File commandFile, ComponentLevel level) throws RepositoryReadException {
        Command command = read(parse(commandFile), level);
        command.setFile(commandFile);
        return command;
    }

    private static Command read(Element e, ComponentLevel level) throws RepositoryReadException {
        String name = required(e, "name");
        // An explicit type wins; without one, a syntax element selects LOCAL_SYNTAX and its
        // absence JAVA_METHOD. For example, an element holding only name, className and method
        // becomes a JavaCommand.
        CommandType type = enumValue(e, "type", CommandType.class,
            text(e, "syntax") != null ? CommandType.LOCAL_SYNTAX : CommandType.JAVA_METHOD);
        Command command;
        switch (type) {
        case LOCAL_SYNTAX:
            LocalSyntaxCommand ls = new LocalSyntaxCommand(name, level);
            // The syntax is read through required even though the type may have been stated
            // explicitly, so a local_syntax type with no syntax ends up on the exception path.
            ls.setSyntax(required(e, "syntax"));
            command = ls;
            break;
        case JAVA_METHOD:
            JavaCommand java = new JavaCommand(name, level);
            // Java and managed commands both take className and method, each read through
            // required.
            java.setClassName(required(e, "className"));
            java.setMethod(required(e, "method"));
            command = java;
            break;
        case MANAGED_METHOD:
            ManagedCommand managed = new ManagedCommand(name, level);
            managed.setClassName(required(e, "className"));
            managed.setMethod(required(e, "method"));
            command = managed;
            break;
        // Reached only for a CommandType constant with no case above, which turns it into a read
        // error for this file.
        default:
            throw new RepositoryReadException("command [" + name + "]: type " + type
                + " is not supported");
        }
        command.setDescription(text(e, "description"));
        // When transactionType is not given, the command gets REQUIRED.
        command.setTransactionType(enumValue(e, "transactionType", TransactionType.class,
            TransactionType.REQUIRED));
        command.setFilterable(flag(e, "filterable"));
        command.setPageable(flag(e, "pageable"));
        command.setSortable(flag(e, "sortable"));
        for (ArgumentInfo arg : arguments(e, "argument")) {
            command.addArgument(arg);
        }
        // Only the first documentation element is read; without one, no documentation is set on
        // the command.
        List<Element> docs = children(e, "documentation");
        if (!docs.isEmpty()) {
            CommandDocumentation doc = new CommandDocumentation();
            doc.setRemarks(text(docs.get(0), "remarks"));
            List<Element> rows = children(docs.get(0), "returnRows");
            // A missing returnRows element gives null, which CommandDocumentation treats as
            // columns not described. A present one, even with no column elements, gives whatever
            // arguments returns for it.
            doc.setReturnRows(rows.isEmpty() ? null : arguments(rows.get(0), "column"));
            command.setDocumentation(doc);
        }
        return command;
    }
}
