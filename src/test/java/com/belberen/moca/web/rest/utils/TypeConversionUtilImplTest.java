/*
 * Checks that TypeConversionUtilImpl.parseAsType turns request values into a target class, and
 * that it refuses values of another kind with UnsupportedTypeConversionException.
 */
package com.belberen.moca.web.rest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

/**
 * The conversions of request values to the types of the resources' properties.
 */
public class TypeConversionUtilImplTest {

    @Test
    public void textIsConvertedToThePropertyType() {
        // Surrounding spaces are trimmed before a number is parsed.
        assertEquals(12, _util.parseAsType(" 12 ", Integer.class));
        assertEquals(2.5, (Double) _util.parseAsType("2.5", Double.class), 0);
        // Boolean text is read without regard to case, and the number 0 becomes false, even for
        // the primitive type.
        assertEquals(true, _util.parseAsType("TRUE", Boolean.class));
        assertEquals(false, _util.parseAsType(0, boolean.class));
        // 86400000 ms is one day after the epoch, the same instant as the text with its +0000
        // offset.
        assertEquals(new Date(86400000L), _util.parseAsType("1970-01-02T00:00:00.000+0000", Date.class));
        assertEquals("7", _util.parseAsType(7, String.class));
        assertEquals(null, _util.parseAsType(null, Integer.class));
    }

    @Test
    public void valuesOfAnotherKindAreRefused() {
        // "2.5" has a fraction and so does not fit Integer; the other values are not numbers,
        // booleans or dates at all.
        for (Object[] bad : new Object[][] {{"2.5", Integer.class}, {"ten", Integer.class}, {"yes", Boolean.class},
                {"yesterday", Date.class}, {"x", Long.class}}) {
            try {
                _util.parseAsType(bad[0], (Class<?>) bad[1]);
                fail("converted " + bad[0] + " to " + bad[1]);
            }
            catch (UnsupportedTypeConversionException e) {
                // refused
            }
        }
    }

    private final TypeConversionUtilImpl _util = new TypeConversionUtilImpl();
    {
        _util.setDateUtil(new DateUtilImpl());
    }
}
