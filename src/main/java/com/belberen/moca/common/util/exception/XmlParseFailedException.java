/*
 * Checked exception that carries the failure of an XML parse as its cause.
 */
package com.belberen.moca.common.util.exception;

/**
 * Thrown when parsing XML fails.
 */
public class XmlParseFailedException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public XmlParseFailedException(Throwable e) {
        super(e);
    }
}
