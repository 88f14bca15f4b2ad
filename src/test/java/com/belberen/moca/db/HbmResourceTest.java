/*
 * Feeds HbmResource a two-class Hibernate mapping held in a string and checks modifyHbmContents.
 * Custom column names given for a table become property elements inside that table's class element
 * and nowhere else, and isModified reports the change. writeModifiedContent then writes the text
 * under a path taken from the resource name. A column that is already mapped, or a table with no
 * class, leaves the content unchanged.
 */
package com.belberen.moca.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The hbm rewrite: custom columns become properties of the class of their table only.
 */
public class HbmResourceTest {

    /**
     * Class a.One maps table one and already maps vc_old; a.Two maps table two with only its id.
     */
    private static final String HBM = "<?xml version=\"1.0\"?>\n<hibernate-mapping>\n"
        + "  <class name=\"a.One\" table=\"one\">\n    <id name=\"id\" column=\"id\"/>\n"
        + "    <property name=\"vcOld\" column=\"vc_old\"/>\n  </class>\n"
        + "  <class name=\"a.Two\" table=\"two\">\n    <id name=\"id\" column=\"id\"/>\n  </class>\n"
        + "</hibernate-mapping>\n";

    @Test
    public void testCustomColumnsAreAddedToTheirTablesClass() throws Exception {
        HbmResource hbm = new HbmResource("a/One.hbm.xml", HBM);
        assertTrue(hbm.isValid());
        // uc_new_col should become property ucNewCol: underscores dropped and the next letter
        // upper-cased.
        hbm.modifyHbmContents("two", Arrays.asList("uc_new_col"));
        assertTrue(hbm.isModified());
        // Keeps the text from table two's class onward, so the next checks look inside that class.
        String two = hbm.getModifiedContent().substring(hbm.getModifiedContent().indexOf("table=\"two\""));
        assertTrue(two.indexOf("<property name=\"ucNewCol\">") < two.indexOf("</class>"));
        assertTrue(two.contains("<column name=\"uc_new_col\" not-null=\"false\" />"));
        // The text before class Two must not contain the new property.
        assertFalse(hbm.getModifiedContent().substring(0, hbm.getModifiedContent().indexOf("table=\"two\""))
            .contains("ucNewCol"));

        File dir = Files.createTempDirectory("hbm").toFile();
        // Writes to dir/a/One.hbm.xml, with the resource name used as a relative path under dir.
        hbm.writeModifiedContent(dir);
        assertEquals(hbm.getModifiedContent(),
            new String(Files.readAllBytes(new File(dir, "a/One.hbm.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void testMappedColumnsAndUnknownTablesLeaveItUnchanged() {
        HbmResource hbm = new HbmResource("a/One.hbm.xml", HBM);
        // vc_old is already mapped in one, and the next call names three, which has no class, so
        // neither call changes anything.
        hbm.modifyHbmContents("one", Arrays.asList("vc_old"));
        hbm.modifyHbmContents("three", Arrays.asList("vc_new"));
        assertFalse(hbm.isModified());
        assertEquals(HBM, hbm.getModifiedContent());
    }
}
