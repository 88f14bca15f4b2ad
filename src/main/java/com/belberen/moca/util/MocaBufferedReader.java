package com.belberen.moca.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A buffered reader whose lines have a maximum length: a longer line is cut at the limit and
 * the rest of it is skipped. Lines end at "\n", "\r" or "\r\n".
 */
public class MocaBufferedReader extends BufferedReader {

    /**
     * A reader whose {@link #readLine()} has no length limit.
     */
    public MocaBufferedReader(Reader in) {
        // With Integer.MAX_VALUE as the limit, lines are never cut in practice; 8192 is only the
        // buffer size.
        this(in, Integer.MAX_VALUE, 8192);
    }

    public MocaBufferedReader(Reader in, int maxLineLength, int bufferSize) {
        super(in, bufferSize);
        _maxLineLength = maxLineLength;
    }

    /**
     * Reads a line, cut at the limit given to the constructor.
     */
    @Override
    public String readLine() throws IOException {
        return readLineWithLimit(_maxLineLength);
    }

    /**
     * @return the next line without its line break, at most maxLineLength characters long, or
     *         null at the end of the stream
     */
    public String readLineWithLimit(int maxLineLength) throws IOException {
        StringBuilder line = new StringBuilder();
        int c = read();
        // Null only at end of stream before any character; an empty line between two breaks gives
        // "".
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n' && c != '\r') {
            // Characters past the limit are still read and dropped, so the next call starts at the
            // following line.
            if (line.length() < maxLineLength) {
                line.append((char) c);
            }
            c = read();
        }
        // After "\r" one character is peeked: a "\n" is consumed so "\r\n" is one break, anything
        // else is pushed back by reset.
        if (c == '\r') {
            mark(1);
            if (read() != '\n') {
                reset();
            }
        }
        return line.toString();
    }

    private final int _maxLineLength;
}
