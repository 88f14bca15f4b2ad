package com.belberen.moca.server.parse;

/**
 * A command named by parsed local syntax (`verb noun` or the override form `^verb noun`), with the
 * point where it starts.
 */
public class CommandReference extends SyntaxPoint {

    /**
     * Line and position are 1-based and mark the command's first token, which is the '^' in the
     * override form.
     */
    public CommandReference(int line, int pos, String verbNounClause, boolean override) {
        super(line, pos);
        _verbNounClause = verbNounClause;
        _override = override;
    }

    public String getVerbNounClause() {
        return _verbNounClause;
    }

    public boolean isOverride() {
        return _override;
    }

    @Override
    public String toString() {
        return (_override ? "^" : "") + _verbNounClause + " (" + getLine() + ":" + getPos() + ")";
    }

    private final String _verbNounClause;
    private final boolean _override;
}
