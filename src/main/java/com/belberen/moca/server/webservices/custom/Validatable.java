/*
 * Lets a type check itself under a name, returning T.
 */
package com.belberen.moca.server.webservices.custom;

public interface Validatable<T> {
    T validate(String name) throws IllegalStateException;
}
