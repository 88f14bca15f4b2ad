package com.belberen.moca;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The checked exception of MOCA: an error code, a message that may hold ^name^ placeholders,
 * the named arguments that fill them, and optionally the results produced before the error.
 */
public class MocaException extends Exception {
    private static final long serialVersionUID = -4839572341098723311L;

    public MocaException(int errorCode) {
        this(errorCode, null);
    }

    public MocaException(int errorCode, String message) {
        super(message);
        _errorCode = errorCode;
    }

    public MocaException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    /**
     * Turns an unchecked MOCA exception into a checked one, keeping its code, message and
     * arguments; the runtime exception becomes the cause.
     */
    public MocaException(MocaRuntimeException e) {
        // this(...) must come first, so the arguments are copied only after code and message are
        // set; the runtime exception stays reachable as the cause.
        this(e.getErrorCode(), e.getMessage(), e);
        _args.addAll(e.args());
    }

    public int getErrorCode() {
        return _errorCode;
    }

    /**
     * Adds (or replaces) the named argument that fills the ^name^ placeholder of the message.
     */
    public void addArg(String name, Object value) {
        // A name already present is replaced in place, so argument order stays that of first
        // addition.
        putArg(_args, name, value, false);
    }

    /**
     * Adds an argument whose value is itself a message id to be looked up before substitution.
     */
    public void addLookupArg(String name, String value) {
        putArg(_args, name, value, true);
    }

    /**
     * @return the value of the named argument, or null if there is none.
     */
    public Object getArgValue(String name) {
        return argValue(_args, name);
    }

    public Args[] getArgList() {
        // A new array on each call; changing it does not change the exception's arguments.
        return _args.toArray(new Args[_args.size()]);
    }

    public MocaResults getResults() {
        return _results;
    }

    public void setResults(MocaResults results) {
        _results = results;
    }

    /**
     * Package-private so MocaRuntimeException can copy the list in its own wrapping constructor.
     */
    List<Args> args() {
        return _args;
    }

    static void putArg(List<Args> args, String name, Object value, boolean lookup) {
        for (int i = 0; i < args.size(); i++) {
            // Names are compared with equals, so case matters: "Name" and "name" are two separate
            // arguments.
            if (args.get(i).getName().equals(name)) {
                args.set(i, new Args(name, value, lookup));
                return;
            }
        }
        args.add(new Args(name, value, lookup));
    }

    static Object argValue(List<Args> args, String name) {
        for (Args arg : args) {
            if (arg.getName().equals(name)) {
                return arg.getValue();
            }
        }
        return null;
    }

    /**
     * One named message argument.
     */
    public static class Args implements Serializable {
        private static final long serialVersionUID = 2316481397834659003L;

        Args(String name, Object value, boolean lookup) {
            _name = name;
            _value = value;
            _lookup = lookup;
        }

        public String getName() {
            return _name;
        }

        public Object getValue() {
            return _value;
        }

        public boolean isLookup() {
            return _lookup;
        }

        private final String _name;
        private final Object _value;
        private final boolean _lookup;
    }

    private final int _errorCode;
    private final List<Args> _args = new ArrayList<Args>();
    private MocaResults _results;
}
