/*
 * Checks the two TypeConverter implementations and WebDateUtils against fixed inputs.
 * RequestQueryParameterTypeConverter turns query text into Integer, Boolean and Date.
 * RequestBodyTypeConverter turns JSON body values, which arrive as numbers, strings, lists or
 * booleans, into the declared type. Both refuse with TypeConversionException carrying its CODE,
 * and expected dates are epoch milliseconds matching the strings at offset zero.
 */
package com.belberen.moca.server.webservices.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/**
 * How the arguments of configurable web service requests are converted to the declared argument
 * types: query parameters (text) and JSON body values, dates in the web date format.
 */
public class ArgumentConversionTest {

    @Test
    public void testQueryParameters() {
        TypeConverter query = new RequestQueryParameterTypeConverter();
        assertEquals(Integer.valueOf(5), query.parseAsType("5", Integer.class));
        // Text to Boolean accepts 1 and an upper-case FALSE but refuses yes.
        assertEquals(Boolean.TRUE, query.parseAsType("1", Boolean.class));
        assertEquals(Boolean.FALSE, query.parseAsType("FALSE", Boolean.class));
        assertEquals(new Date(1705311000000L), query.parseAsType("2024-01-15T09:30:00.000+0000", Date.class));
        // A date without time parses to midnight UTC of that day: 1705276800000 is 34,200,000 ms
        // (9.5 hours) before 1705311000000, the 09:30 of the full form.
        assertEquals(new Date(1705276800000L), query.parseAsType("2024-01-15", Date.class));
        assertRefused(query, "five", Integer.class);
        assertRefused(query, "yes", Boolean.class);
        assertRefused(query, "15.01.2024", Date.class);
    }

    @Test
    public void testBodyValues() {
        TypeConverter body = new RequestBodyTypeConverter();
        // Numbers converted to Integer are truncated, so 2.9 gives 2; 3 to Double gives 3.0 and 7
        // to String gives "7"; the body form also takes Z as the zero offset.
        assertEquals(Integer.valueOf(2), body.parseAsType(2.9, Integer.class));
        assertEquals(Double.valueOf(3), body.parseAsType(3, Double.class));
        assertEquals("7", body.parseAsType(7, String.class));
        assertEquals(new Date(1705311000000L), body.parseAsType("2024-01-15T09:30:00.000Z", Date.class));
        // null stays null instead of being refused, while a list to String and a boolean to
        // Integer are refused.
        assertNull(body.parseAsType(null, Integer.class));
        assertRefused(body, Collections.singletonList("x"), String.class);
        assertRefused(body, true, Integer.class);
    }

    @Test
    public void testWebDates() {
        assertEquals("2024-01-15T09:30:00.000+0000", WebDateUtils.format(new Date(1705311000000L)));
        assertEquals(new Date(1705311000000L), WebDateUtils.parseDate((Object) "2024-01-15T09:30:00.000+0000"));
        // The (Object) casts pick the Object overload of parseDate, which takes a Long as epoch
        // milliseconds and returns null for text that is not a date; the String overload throws
        // IllegalArgumentException for such text instead.
        assertEquals(new Date(5L), WebDateUtils.parseDate((Object) 5L));
        assertNull(WebDateUtils.parseDate((Object) "Users"));
        try {
            WebDateUtils.parseDate("tomorrow");
            fail();
        }
        catch (IllegalArgumentException e) {
            // not a date
        }
    }

    /**
     * Fails unless the conversion throws TypeConversionException with its CODE; any other
     * exception propagates.
     */
    private static void assertRefused(TypeConverter converter, Object value, Class<?> type) {
        try {
            converter.parseAsType(value, type);
            fail(value + " -> " + type);
        }
        catch (TypeConversionException e) {
            assertEquals(TypeConversionException.CODE, e.getErrorCode());
        }
    }
}
