package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.io.Serializable;

/**
 * One element of a {@link CommandStream}: a unit (command, SQL or script block, if, or braced
 * sequence) with its optional `catch(code, ...)`. A caught error becomes the context's error
 * (`@?`) and the error's results, or empty results, are returned.
 */
public class CommandGroup implements ExecutableComponent, Serializable {

    /**
     * A null array means no catch. An empty array also catches nothing, but prints as catch().
     */
    public CommandGroup(ExecutableComponent unit, int[] catchCodes) {
        _unit = unit;
        _catchCodes = catchCodes;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        try {
            return _unit.execute(exec);
        }
        catch (MocaException e) {
            if (!catches(e.getErrorCode())) {
                throw e;
            }
            // The error is set before returning, so that later commands see it as @?.
            exec.setError(e);
            return e.getResults() != null ? e.getResults() : exec.newResults();
        }
    }

    private boolean catches(int code) {
        if (_catchCodes != null) {
            for (int c : _catchCodes) {
                if (c == code) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The output looks like "unit catch(501, 510)", or the unit alone when there is no catch.
        if (_catchCodes == null) {
            return _unit.toString();
        }
        StringBuilder tmp = new StringBuilder(_unit.toString()).append(" catch(");
        for (int i = 0; i < _catchCodes.length; i++) {
            tmp.append(i > 0 ? ", " : "").append(_catchCodes[i]);
        }
        return tmp.append(')').toString();
    }

    private final ExecutableComponent _unit;
    private final int[] _catchCodes;

    private static final long serialVersionUID = 1L;
}
