package com.belberen.moca.client;

import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.RowIterator;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Writes results in the flat results format, read back by {@link FlatResultsDecoder}:
 * <pre>
 * results := columns ',' rows ';' column* value*   (values row by row)
 * column  := typeCode text                         (MocaType code, then the name)
 * value   := '~'                                   (null)
 *          | text                                  (scalar columns)
 *          | results                               (RESULTS columns)
 * text    := length ':' characters
 * </pre>
 * Integers, doubles and booleans (1/0) are written as decimal text, dates as milliseconds
 * since the epoch, binary data in Base64, other values as their string form.
 */
public class FlatResultsEncoder {

    /**
     * @param results the results to encode
     * @param context not used by this format (callers pass null)
     * @param charset the character set of the bytes
     * @return the encoded results
     */
    public static byte[] encodeResults(MocaResults results, Object context, String charset) {
        StringBuilder out = new StringBuilder();
        write(out, results);
        // The lengths count characters of the text, so the charset changes the bytes but not the
        // lengths.
        return out.toString().getBytes(Charset.forName(charset));
    }

    private static void write(StringBuilder out, MocaResults results) {
        int columns = results.getColumnCount();
        // The decoder reads exactly this many rows, so getRowCount must equal the number of rows
        // the iterator gives.
        out.append(columns).append(',').append(results.getRowCount()).append(';');
        for (int i = 0; i < columns; i++) {
            out.append(results.getColumnType(i).getTypeCode());
            writeText(out, results.getColumnName(i));
        }
        RowIterator rows = results.getRows();
        while (rows.next()) {
            for (int i = 0; i < columns; i++) {
                Object value = rows.getValue(i);
                MocaType type = results.getColumnType(i);
                // Null is checked before the type, so a null nested result is also written as '~'.
                if (value == null) {
                    out.append('~');
                }
                else if (type == MocaType.RESULTS) {
                    // A nested result is written inline and recursively, with no length prefix.
                    write(out, (MocaResults) value);
                }
                else {
                    writeText(out, format(type, value));
                }
            }
        }
    }

    private static String format(MocaType type, Object value) {
        MocaValue v = new MocaValue(type, value);
        switch (type) {
        case INTEGER:
        case INTEGER_REF:
            return String.valueOf(v.asInt());
        case DOUBLE:
        case DOUBLE_REF:
            return String.valueOf(v.asDouble());
        case BOOLEAN:
            return v.asBoolean() ? "1" : "0";
        case DATETIME:
            // For example, one second after the epoch is written as "4:1000".
            return String.valueOf(v.asDate().getTime());
        case BINARY:
            // Binary values are cast to byte[] directly instead of being converted through
            // MocaValue.
            return Base64.getEncoder().encodeToString((byte[]) value);
        default:
            return v.asString();
        }
    }

    private static void writeText(StringBuilder out, String text) {
        // For example, "a:b" becomes "3:a:b". The length lets the text hold ':', ',', ';' or '~'.
        out.append(text.length()).append(':').append(text);
    }
}
