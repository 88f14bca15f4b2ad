/*
 * Holds an immutable line and position pair that marks a location in parsed source, for subclasses
 * to extend.
 */
package com.belberen.moca.server.parse;

/**
 * Represents a point in code
 */
public abstract class SyntaxPoint {
    
    public SyntaxPoint(int line, int pos) {
        this._line = line;
        this._pos = pos;
    }
    
    public int getLine() {
        return _line;
    }
    
    public int getPos() {
        return _pos;
    }
    
    private final int _line;
    private final int _pos;
}
