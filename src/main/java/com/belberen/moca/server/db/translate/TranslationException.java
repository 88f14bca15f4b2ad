package com.belberen.moca.server.db.translate;

/**
 * SQL that cannot be read or translated.
 */
public class TranslationException extends Exception {

    public TranslationException(String message) {
        super(message);
    }

    /**
     * Exception is Serializable, and the id is fixed so serialized forms stay readable.
     */
    private static final long serialVersionUID = 1L;
}
