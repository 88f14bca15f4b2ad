/*
 * Marks an action or resource as JAVA or CWS; the grouping strategy and repository branch on this.
 */
package com.belberen.moca.server.webservices.custom;

public enum ImplementationType {
    JAVA, CWS;
}
