package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.io.Serializable;
import java.util.List;

/**
 * A Groovy block, `[[ script ]]`, with an optional where clause whose arguments the script sees
 * as variables. A script without results gives empty results, so a pipe after it runs once.
 */
public class ScriptUnit implements ExecutableComponent, Serializable {

    public ScriptUnit(String script, List<WhereArgument> args) {
        _script = script;
        _args = args;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        // Applied first, so the script can read the where-clause arguments as variables.
        WhereArgument.apply(_args, exec);
        exec.setCommand(this);
        // The script text is compiled again on every run.
        MocaResults res = exec.executeScript(exec.compileScript(_script, LANGUAGE));
        // An empty set from the context, never null, so a pipe after this block still runs once.
        return res != null ? res : exec.newResults();
    }

    @Override
    public String toString() {
        return "[[" + _script + "]]" + WhereArgument.toString(_args);
    }

    public static final String LANGUAGE = "groovy";

    private final String _script;
    private final List<WhereArgument> _args;

    private static final long serialVersionUID = 1L;
}
