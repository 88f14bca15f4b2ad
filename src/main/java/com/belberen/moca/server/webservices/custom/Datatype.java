/*
 * A plain list of ten named value kinds, with no behavior.
 */
package com.belberen.moca.server.webservices.custom;

public enum Datatype {
    INT, LONG, DATE, BOOL, FLOAT, DOUBLE, NUMBER, STRING, OBJECT, ARRAY;
}
