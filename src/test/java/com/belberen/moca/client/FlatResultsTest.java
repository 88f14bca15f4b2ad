/*
 * Serializes results with DataSerializer and reads them back, checking names, types and values for
 * every column type, including nested results. It also checks that cut-off data fails to decode.
 * The second row sets only its first column, which shows that the format keeps an empty string
 * apart from null.
 */
package com.belberen.moca.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.server.managed.DataSerializer;

/**
 * Results handed to and from managed code go through the flat results format.
 */
public class FlatResultsTest {

    @Test
    public void resultsSurviveTheRoundTripThroughDataSerializer() {
        EditableResults inner = new SimpleResults();
        inner.addColumn("n", MocaType.INTEGER);
        inner.addRow();
        inner.setValue(0, 7);

        EditableResults res = new SimpleResults();
        MocaType[] types = { MocaType.STRING, MocaType.INTEGER, MocaType.DOUBLE, MocaType.BOOLEAN,
            MocaType.DATETIME, MocaType.BINARY, MocaType.RESULTS };
        for (int i = 0; i < types.length; i++) {
            res.addColumn("c" + i, types[i]);
        }
        // The first value mixes punctuation, spaces, digits and a non-ASCII letter, all of which
        // must come back unchanged; the byte array holds zero, -1 and 10.
        Object[] row = { "a;b:c 10:~ é", -42, 2.5, true, new Date(1234567890123L),
            new byte[] { 0, -1, 10 }, inner };
        res.addRow();
        for (int i = 0; i < row.length; i++) {
            res.setValue(i, row[i]);
        }
        // Columns not set on the second row stay null, while column 0 is the empty string.
        res.addRow();
        res.setValue(0, "");

        byte[] data = DataSerializer.createManagedReturnStruct(res).getResults();
        MocaResults back = DataSerializer.deserializeResults(data);

        assertEquals(7, back.getColumnCount());
        assertEquals(2, back.getRowCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("c" + i, back.getColumnName(i));
            assertEquals(types[i], back.getColumnType(i));
        }
        assertTrue(back.next());
        // The first five values compare with equals; the byte array needs assertArrayEquals, and
        // the nested results are read as a result set of their own.
        for (int i = 0; i < 5; i++) {
            assertEquals(row[i], back.getValue(i));
        }
        assertArrayEquals((byte[]) row[5], (byte[]) back.getValue(5));
        MocaResults nested = back.getResults(6);
        assertTrue(nested.next());
        assertEquals(7, nested.getValue("n"));
        assertTrue(back.next());
        assertEquals("", back.getValue(0));
        for (int i = 1; i < types.length; i++) {
            assertNull(back.getValue(i));
        }
        assertFalse(back.next());

        // A RESULTS argument from managed code carries the same format as text.
        MocaResults arg = (MocaResults) DataSerializer.getValue(
            "R;" + new String(data, StandardCharsets.UTF_8));
        // The R; prefix followed by the serialized bytes, decoded as UTF-8, must be read back as a
        // results value with both rows.
        assertEquals(2, arg.getRowCount());
    }

    @Test
    public void truncatedDataIsAProtocolError() {
        EditableResults res = new SimpleResults();
        res.addColumn("name", MocaType.STRING);
        res.addRow();
        res.setValue(0, "value");
        byte[] data = DataSerializer.createManagedReturnStruct(res).getResults();
        try {
            // Dropping the last two bytes must not decode; the ProtocolException arrives as the
            // cause of a RuntimeException.
            DataSerializer.deserializeResults(Arrays.copyOf(data, data.length - 2));
            fail("truncated data decoded");
        }
        catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ProtocolException);
        }
    }
}
