package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.io.Serializable;
import java.util.List;

/**
 * A named command with its where clause: `verb noun where a = 1 and b = @c`. The override form
 * `^verb noun` reaches the definition below the one now running. `publish data` is built in: it
 * returns one row with a column per argument.
 */
public class MocaCommandUnit implements ExecutableComponent, Serializable {

    public MocaCommandUnit(String verbNounClause, boolean override, List<WhereArgument> args) {
        _verbNoun = verbNounClause;
        _override = override;
        _args = args;
    }

    public String getVerbNounClause() {
        return _verbNoun;
    }

    public boolean isOverride() {
        return _override;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        // The where arguments are evaluated before this command is set on the context.
        List<MocaArgument> args = WhereArgument.apply(_args, exec);
        exec.setCommand(this);
        // Matched case-insensitively. `^publish data` is not built in and goes through lookup.
        if (!_override && _verbNoun.equalsIgnoreCase(PUBLISH_DATA)) {
            EditableResults res = exec.newResults();
            for (MocaArgument arg : args) {
                // A repeated name gives one column. The later setValue wins, so `publish data
                // where a = 1 and a = 2` gives a = 2.
                if (!res.containsColumn(arg.getName())) {
                    res.addColumn(arg.getName(), arg.getType());
                }
            }
            res.addRow();
            for (MocaArgument arg : args) {
                res.setValue(arg.getName(), arg.getValue());
            }
            return res;
        }
        // The `^` prefix is part of the name looked up, selecting the overridden definition.
        ExecutableComponent command = exec.lookupNamedCommand(_override ? "^" + _verbNoun : _verbNoun, true);
        return command.execute(exec);
    }

    @Override
    public String toString() {
        return (_override ? "^" : "") + _verbNoun + WhereArgument.toString(_args);
    }

    public static final String PUBLISH_DATA = "publish data";

    private final String _verbNoun;
    private final boolean _override;
    private final List<WhereArgument> _args;

    private static final long serialVersionUID = 1L;
}
