package com.belberen.moca.server.dispatch;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaRuntimeException;

/**
 * Builds the text of a MOCA error for the user: the message the resolver has for the error code
 * (else the exception's own message), with each <code>^name^</code> placeholder replaced by the
 * value of the exception's argument of that name. A lookup argument's value is itself a message
 * id, replaced by the resolver's text for it when it has one. Placeholders without an argument
 * stay as they are.
 */
public class ErrorMessageBuilder {

    public ErrorMessageBuilder(MocaException e, MessageResolver resolver) {
        this(e.getErrorCode(), e.getMessage(), e.getArgList(), resolver);
    }

    public ErrorMessageBuilder(MocaRuntimeException e, MessageResolver resolver) {
        this(e.getErrorCode(), e.getMessage(), e.getArgList(), resolver);
    }

    private ErrorMessageBuilder(int code, String message, MocaException.Args[] args,
            MessageResolver resolver) {
        _code = code;
        _message = message;
        _args = args;
        _resolver = resolver;
    }

    public String getMessage() {
        // The resolver is keyed by the code's decimal text, e.g. 501 is looked up as "501".
        String text = resolve(String.valueOf(_code));
        if (text == null) {
            text = _message;
        }
        if (text == null) {
            // With neither text, the arguments are not applied: code 501 gives "Error 501".
            return "Error " + _code;
        }
        // Arguments are applied in order, so a value that holds ^name^ of a later argument is
        // replaced too.
        for (MocaException.Args arg : _args) {
            Object value = arg.getValue();
            // A null value removes its placeholder.
            String replacement = value == null ? "" : value.toString();
            if (arg.isLookup() && value != null) {
                // A lookup id the resolver has no text for stays as its raw value.
                String looked = resolve(replacement);
                if (looked != null) {
                    replacement = looked;
                }
            }
            // Every occurrence is replaced, as literal text rather than a pattern.
            text = text.replace("^" + arg.getName() + "^", replacement);
        }
        return text;
    }

    private String resolve(String key) {
        return _resolver == null ? null : _resolver.getMessage(key);
    }

    private final int _code;
    private final String _message;
    private final MocaException.Args[] _args;
    private final MessageResolver _resolver;
}
