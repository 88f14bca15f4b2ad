/*
 * Drives the custom column commands on a database built from the product schema plus the
 * data-dictionary stub script. One test creates a definition, changes it, reads it back, and
 * writes an add-column DDL script into a temp directory, checking its header and macro text.
 * Another checks the error codes for invalid definitions. A third uses the generic create record /
 * change record commands on cust_col_definition. assertError requires the command to throw a
 * MocaException with exactly the given code, and fails if the command succeeds.
 */
package com.belberen.moca.components.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.db.hibernate.DaemonDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The custom column commands as the components run them: definitions validated and stored in
 * cust_col_definition through "create record" / "change record", DDL scripts written for dbupgrade.
 * On a database of its own (the product schema and the data-dictionary views).
 */
public class CustomColumnComponentsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        _moca = DaemonDatabase.open("CUSTOMCOLUMNS", "schema=prod/db/schema.sql:stubs/db/oracle-dictionary.sql\n");
    }

    @AfterClass
    public static void tearDown() {
        DaemonDatabase.close();
    }

    @Test
    public void definitionIsStoredAndScriptWrittenForAnExtendableTable() throws Exception {
        // Created as UC_Amount with type f; the later lookups by 'uc_amount' and the stored 'F'
        // show that name and type are normalised.
        _moca.executeCommand("create custom column definition where column_name = 'UC_Amount' and version = 1"
            + " and datatype = 'f' and length = 12 and precision = 2");
        // The change is keyed on column_name alone and sets only comments, so version stays 1 in
        // the readback.
        _moca.executeCommand("change custom column definition where column_name = 'uc_amount' and comments = 'Amount'");
        MocaResults def = _moca.executeCommand("list custom column definitions where column_name = 'uc_amount'");
        assertTrue(def.next());
        // Expects "F 12 2 1 Amount": the type upper-cased, length 12, precision 2, version 1 from
        // the create and comments from the change.
        assertEquals("F 12 2 1 Amount", def.getString("datatype") + " " + def.getInt("length") + " "
            + def.getInt("precision") + " " + def.getInt("version") + " " + def.getString("comments"));

        File dir = Files.createTempDirectory("ddl").toFile();
        // EX_NOTE is accepted as an extendable table, and the script lands in <dir>/add.msql.
        _moca.executeCommand("write ddl create custom column where table_name = 'EX_NOTE' and column_name = 'uc_amount'"
            + " and filnam = 'add.msql' and path = '" + dir + "'");
        String script = new String(Files.readAllBytes(new File(dir, "add.msql").toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.startsWith("#use $MOCADIR/include"));
        assertTrue(script, script.contains("[ALTER_TABLE_ADD_COLUMN_BEGIN(EX_NOTE,uc_amount)"));
        // NUMERIC_TY(12,2) carries the stored length 12 and precision 2 of the F definition.
        assertTrue(script, script.contains("NUMERIC_TY(12,2)"));

        // not extendable: the definitions table itself
        assertError(507, "write ddl drop custom column where table_name = 'cust_col_definition'"
            + " and column_name = 'uc_amount' and filnam = 'drop.msql' and path = '" + dir + "'");
    }

    @Test
    public void badDefinitionsAreRefused() throws Exception {
        // 'amount' is refused with 507, while the uc_ names used elsewhere in this class are
        // accepted.
        assertError(507, "create custom column definition where column_name = 'amount' and version = 1"
            + " and datatype = 'I' and length = 10");
        // Version 0 is refused with 2965.
        assertError(2965, "create custom column definition where column_name = 'uc_v' and version = 0"
            + " and datatype = 'I' and length = 10");
        // An unknown datatype X is refused with 507.
        assertError(507, "create custom column definition where column_name = 'uc_v' and version = 1"
            + " and datatype = 'X' and length = 10");
        // Type S without a length is refused with 2965.
        assertError(2965, "create custom column definition where column_name = 'uc_v' and version = 1"
            + " and datatype = 'S'");
        // Type F with a length but no precision is refused with 2965.
        assertError(2965, "create custom column definition where column_name = 'uc_v' and version = 1"
            + " and datatype = 'F' and length = 10");
        // Every create above failed, so no uc_v definition exists and the change returns -1403.
        assertError(-1403, "change custom column definition where column_name = 'uc_v' and version = 2");
    }

    @Test
    public void recordsAreCreatedOnceAndChangedByPrimaryKey() throws Exception {
        // Inserts a row directly through the generic command, naming the table explicitly.
        _moca.executeCommand("create record where table_name = 'cust_col_definition' and column_name = 'uc_rec'"
            + " and version = 1 and datatype = 'D'");
        // The same column_name already exists, so 2966 is raised even though the version differs.
        assertError(2966, "create record where table_name = 'cust_col_definition' and column_name = 'uc_rec'"
            + " and version = 5");
        // A table name that does not exist gives 2959.
        assertError(2959, "create record where table_name = 'no_such_table' and column_name = 'uc_rec'");
        // The row is found by its key and only version is changed, to 3, as the readback confirms.
        _moca.executeCommand("change record where table_name = 'cust_col_definition' and column_name = 'uc_rec'"
            + " and version = 3");
        MocaResults def = _moca.executeCommand("list custom column definitions where column_name = 'uc_rec'");
        assertTrue(def.next());
        assertEquals(3, def.getInt("version"));
        // Changing a key with no row gives -1403, the same code as the missing definition above.
        assertError(-1403, "change record where table_name = 'cust_col_definition' and column_name = 'uc_none'"
            + " and version = 3");
    }

    /**
     * Runs the command and requires a MocaException whose code equals code; e.toString() is the
     * failure message.
     */
    private static void assertError(int code, String command) {
        try {
            _moca.executeCommand(command);
            fail("no error from " + command);
        }
        catch (MocaException e) {
            assertEquals(e.toString(), code, e.getErrorCode());
        }
    }

    private static MocaContext _moca;
}
