// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

/**
 * The comparison operators of an OData filter argument.
 */
public enum ODataOperator {
    EQ, NE, LT, LE, GT, GE, LIKE, NOTLIKE, ISNULL, NOTNULL
}
