package com.belberen.moca.db;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaType;

import org.junit.Test;

/**
 * The Java type and accessors J9 gives a custom column of each database type.
 */
public class DbCustomizationTest {

    @Test
    public void testTypeMapping() {
        assertEquals("java.lang.Integer", new DbCustomization("vc_a", MocaType.INTEGER).getTypeClass());
        assertEquals("java.lang.Double", new DbCustomization("vc_a", MocaType.DOUBLE).getTypeClass());
        assertEquals("java.util.Date", new DbCustomization("vc_a", MocaType.DATETIME).getTypeClass());
        assertEquals("java.lang.Boolean", new DbCustomization("vc_a", MocaType.BOOLEAN).getTypeClass());
        assertEquals("java.lang.String", new DbCustomization("vc_a", MocaType.STRING).getTypeClass());
        assertEquals("java.lang.String", new DbCustomization("vc_a", MocaType.BINARY).getTypeClass());
    }

    @Test
    public void testAccessorsAreNamedAfterTheColumn() {
        DbCustomization custom = new DbCustomization("UC_LAST_SEEN", MocaType.DATETIME);
        assertEquals("ucLastSeen", custom.getField());
        assertEquals("public java.util.Date getUcLastSeen() { return ucLastSeen; }", custom.getGetter());
        assertEquals("public void setUcLastSeen(java.util.Date ucLastSeen) { this.ucLastSeen = ucLastSeen; }",
            custom.getSetter());
    }
}
