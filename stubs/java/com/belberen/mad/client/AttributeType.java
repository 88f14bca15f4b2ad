// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * Kind of value of a probe attribute.
 */
public enum AttributeType {
    NUMERIC, TEXT
}
