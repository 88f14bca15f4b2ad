/*
 * Creates crud_item in an empty in-memory database and checks the TableDefinition that
 * TableFactory builds from column metadata. The checks cover column names and order, MocaType
 * mapping, which names count as custom, and the key, required and length flags. Unknown tables
 * raise NotFoundException. A definition already read is returned unchanged after an ALTER until
 * the call with true re-reads it.
 */
package com.belberen.moca.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.db.hibernate.DaemonDatabase;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Table definitions read from the database's column metadata (what the DB extensibility tool and
 * the custom-column DDL rest on): names, types, keys, which columns count as custom, unknown
 * tables, refresh.
 */
public class TableFactoryTest {

    @BeforeClass
    public static void setUpDaemonContext() throws Exception {
        MocaContext moca = DaemonDatabase.open("CRUD", "");
        // Each column covers one mapping: number(10) to INTEGER, number(12,2) to DOUBLE, date to
        // DATETIME, varchar2 to STRING. vc_note, uc_flag and the bare uc_ test the custom-name
        // rule.
        moca.executeSQL("create table crud_item (item_id number(10) primary key, "
            + "item_name varchar2(40) not null, price number(12,2), seen date, vc_note varchar2(20), "
            + "uc_flag number(1), uc_ varchar2(5))");
        moca.commit();
    }

    @AfterClass
    public static void restoreGlobalFactory() {
        DaemonDatabase.close();
    }

    @Test
    public void testColumnsComeFromTheDatabase() throws Exception {
        TableDefinition table = TableFactory.getTableDefinition("CRUD_ITEM");
        List<String> names = new ArrayList<String>();
        List<MocaType> types = new ArrayList<MocaType>();
        List<String> custom = new ArrayList<String>();
        for (ColumnDefinition column : table.getColumns()) {
            names.add(column.getColumnName());
            types.add(column.getDataType());
            if (column.isCustom()) {
                custom.add(column.getColumnName());
            }
        }
        // Names come back lower case and in declaration order, although the lookup used CRUD_ITEM.
        assertEquals(Arrays.asList("item_id", "item_name", "price", "seen", "vc_note", "uc_flag", "uc_"), names);
        assertEquals(Arrays.asList(MocaType.INTEGER, MocaType.STRING, MocaType.DOUBLE, MocaType.DATETIME,
            MocaType.STRING, MocaType.INTEGER, MocaType.STRING), types);
        // vc_note and uc_flag count as custom but uc_ does not, so a prefix with nothing after it
        // does not qualify.
        assertEquals(Arrays.asList("vc_note", "uc_flag"), custom);
        // ITEM_ID in upper case finds item_id, so getColumn ignores case.
        assertTrue(table.getColumn("ITEM_ID").isPKField());
        assertTrue(table.getColumn("item_name").isRequired());
        assertFalse(table.getColumn("price").isPKField());
        assertEquals(40, table.getColumn("item_name").getLength());
        // An unknown column gives null rather than an exception.
        assertNull(table.getColumn("no_such_column"));
    }

    @Test(expected = NotFoundException.class)
    public void testUnknownTableIsNotFound() throws Exception {
        TableFactory.getTableDefinition("crud_no_such_table");
    }

    @Test
    public void testRefreshSeesAnAddedColumn() throws Exception {
        // Reads the table once before the ALTER, so an earlier definition exists.
        TableFactory.getTableDefinition("crud_item");
        MocaUtils.currentContext().executeSQL("alter table crud_item add vc_added varchar2(10)");
        // Without a refresh the earlier definition comes back, without vc_added.
        assertNull(TableFactory.getTableDefinition("crud_item").getColumn("vc_added"));
        // Passing true re-reads the metadata, which now includes vc_added.
        assertNotNull(TableFactory.getTableDefinition("crud_item", true).getColumn("vc_added"));
    }

}
