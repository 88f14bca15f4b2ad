/*
 * Parses the flat results format from a character stream into editable results. decode reads one
 * character and hands it to readResults, which reads the column and row counts, then each column's
 * type code and name, then the values row by row. A value is '~' for null, a nested results block
 * parsed recursively, or length-prefixed text converted by the column's type. The helpers take
 * their first character already read, so a caller can check for '~' without pushing it back.
 */
package com.belberen.moca.client;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Date;

/**
 * Reads results written by {@link FlatResultsEncoder} (the format is described there).
 */
public class FlatResultsDecoder {

    /**
     * The charset must be the one the bytes were encoded in; Charset.forName throws for an unknown
     * name.
     */
    public FlatResultsDecoder(InputStream in, String charset) {
        _in = new BufferedReader(new InputStreamReader(in, Charset.forName(charset)));
    }

    /**
     * @return the results read from the stream
     * @throws ProtocolException if the data is not in the flat results format
     * @throws IOException if the stream cannot be read
     */
    public MocaResults decode() throws ProtocolException, IOException {
        return readResults(read());
    }

    private MocaResults readResults(int first) throws ProtocolException, IOException {
        // For the header "2,3;" this gives 2 columns and 3 rows; readNumber also consumes the ','
        // or ';' that ends the number.
        int columns = readNumber(first, ',');
        int rows = readNumber(read(), ';');
        EditableResults results = new SimpleResults();
        MocaType[] types = new MocaType[columns];
        for (int i = 0; i < columns; i++) {
            char code = (char) read();
            types[i] = MocaType.lookup(code);
            // Rejects the code unless the type it looks up carries that same code.
            if (types[i].getTypeCode() != code) {
                throw new ProtocolException("Unknown type code: " + code);
            }
            results.addColumn(readText(read()), types[i]);
        }
        // Values come only after all column headers, and each row is filled column by column into
        // the row just added.
        for (int r = 0; r < rows; r++) {
            results.addRow();
            for (int i = 0; i < columns; i++) {
                results.setValue(i, readValue(types[i]));
            }
        }
        return results;
    }

    private Object readValue(MocaType type) throws ProtocolException, IOException {
        int first = read();
        // '~' cannot start a length, so it marks null for a column of any type.
        if (first == '~') {
            return null;
        }
        if (type == MocaType.RESULTS) {
            // A nested block starts directly with its column count, so first is that count's first
            // digit.
            return readResults(first);
        }
        String text = readText(first);
        try {
            switch (type) {
            case INTEGER:
            case INTEGER_REF:
                return Integer.valueOf(text);
            case DOUBLE:
            case DOUBLE_REF:
                return Double.valueOf(text);
            case BOOLEAN:
                // Any text other than "1" reads as false, e.g. "0" or "true".
                return "1".equals(text);
            case DATETIME:
                return new Date(Long.parseLong(text));
            case BINARY:
                return Base64.getDecoder().decode(text);
            default:
                return text;
            }
        }
        catch (IllegalArgumentException e) {
            throw new ProtocolException("Invalid " + type + " value: " + text, e);
        }
    }

    private String readText(int first) throws ProtocolException, IOException {
        // Lengths count characters, not bytes: "5:héllo" reads five characters.
        char[] text = new char[readNumber(first, ':')];
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) read();
        }
        return new String(text);
    }

    /**
     * Reads the decimal number that starts with the given character and ends with end.
     */
    private int readNumber(int first, char end) throws ProtocolException, IOException {
        int number = 0;
        int digits = 0;
        // For "12," this loop gives 1, then 12, stopping at ',' without keeping it.
        for (int c = first; c != end; c = read(), digits++) {
            if (c < '0' || c > '9') {
                throw new ProtocolException("Expected a number ending with '" + end + "', got '"
                        + (char) c + "'");
            }
            number = number * 10 + (c - '0');
        }
        // An empty number such as a bare ',' is rejected, not read as 0.
        if (digits == 0) {
            throw new ProtocolException("Missing number before '" + end + "'");
        }
        return number;
    }

    private int read() throws ProtocolException, IOException {
        int c = _in.read();
        // Every read fails at end of stream, so truncated data gives an error rather than partial
        // results.
        if (c < 0) {
            throw new ProtocolException("Unexpected end of data");
        }
        return c;
    }

    private final Reader _in;
}
