/*
 * Declares getter and setter access to a response payload typed as any Object.
 */
package com.belberen.moca.server.webservices.custom;

public interface CWSResponseBodyWrapper {
    Object getData();
    void setData(Object data);
}
