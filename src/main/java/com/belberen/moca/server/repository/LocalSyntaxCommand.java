/*
 * Holds a command whose body is local syntax text. It runs that text by parsing it once into a
 * command sequence, caching the result and executing the cached sequence against the given server
 * context; setting new syntax drops the cache.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.server.exec.CommandSequence;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.parse.MocaParser;

/**
 * A command implemented in local syntax. The syntax is parsed on first execution and the parsed
 * form is kept.
 */
public class LocalSyntaxCommand extends Command {

    private static final long serialVersionUID = 8513617442349416473L;

    public LocalSyntaxCommand(String name, ComponentLevel level) {
        super(name, level);
    }

    public String getSyntax() {
        return _syntax;
    }

    public void setSyntax(String syntax) {
        _syntax = syntax;
        // Clearing the cached parse makes the next execution parse the new text instead of running
        // the old sequence.
        _parsed = null;
    }

    @Override
    public CommandType getType() {
        return CommandType.LOCAL_SYNTAX;
    }

    @Override
    protected MocaResults executeWithContext(ServerContext ctx) throws MocaException {
        CommandSequence parsed;
        // The lock lets concurrent first executions share a single parse, while the execution
        // itself runs outside the lock.
        synchronized (this) {
            if (_parsed == null) {
                _parsed = new MocaParser(_syntax).parse();
            }
            parsed = _parsed;
        }
        return parsed.execute(ctx);
    }

    private String _syntax;
    /**
     * Transient, so a deserialized command starts with no parse and parses again on its first
     * execution.
     */
    private transient CommandSequence _parsed;
}
