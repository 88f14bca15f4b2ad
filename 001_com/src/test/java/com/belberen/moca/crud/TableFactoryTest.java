package com.belberen.moca.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Table definitions read from the database's column metadata (what J9 and the custom-column DDL
 * rest on): names, types, keys, which columns count as custom, unknown tables, refresh.
 */
public class TableFactoryTest {

    @BeforeClass
    public static void setUpDaemonContext() throws Exception {
        File registry = File.createTempFile("crudtest", ".registry");
        registry.deleteOnExit();
        Files.write(registry.toPath(), ("[database]\nurl=jdbc:h2:mem:crud;MODE=Oracle;DB_CLOSE_DELAY=-1\n"
            + "username=sa\n").getBytes(StandardCharsets.UTF_8));
        if (System.getenv("MOCA_REGISTRY") == null && System.getProperty("MOCA_REGISTRY") == null) {
            System.setProperty("MOCA_REGISTRY", registry.getPath());
        }
        SystemContext sys = new RegistrySystemContext(registry);
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(),
            new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null));
        ServerUtils.setupDaemonContext("CRUD", true, true);
        MocaUtils.currentContext().executeSQL("create table crud_item (item_id number(10) primary key, "
            + "item_name varchar2(40) not null, price number(12,2), seen date, vc_note varchar2(20), "
            + "uc_flag number(1), uc_ varchar2(5))");
        MocaUtils.currentContext().commit();
    }

    @AfterClass
    public static void restoreGlobalFactory() {
        ServerUtils.getCurrentContext().close();
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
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
        assertEquals(Arrays.asList("item_id", "item_name", "price", "seen", "vc_note", "uc_flag", "uc_"), names);
        assertEquals(Arrays.asList(MocaType.INTEGER, MocaType.STRING, MocaType.DOUBLE, MocaType.DATETIME,
            MocaType.STRING, MocaType.INTEGER, MocaType.STRING), types);
        assertEquals(Arrays.asList("vc_note", "uc_flag"), custom);
        assertTrue(table.getColumn("ITEM_ID").isPKField());
        assertTrue(table.getColumn("item_name").isRequired());
        assertFalse(table.getColumn("price").isPKField());
        assertEquals(40, table.getColumn("item_name").getLength());
        assertNull(table.getColumn("no_such_column"));
    }

    @Test(expected = NotFoundException.class)
    public void testUnknownTableIsNotFound() throws Exception {
        TableFactory.getTableDefinition("crud_no_such_table");
    }

    @Test
    public void testRefreshSeesAnAddedColumn() throws Exception {
        TableFactory.getTableDefinition("crud_item");
        MocaUtils.currentContext().executeSQL("alter table crud_item add vc_added varchar2(10)");
        assertNull(TableFactory.getTableDefinition("crud_item").getColumn("vc_added"));
        assertNotNull(TableFactory.getTableDefinition("crud_item", true).getColumn("vc_added"));
    }

    private static ServerContextFactory _globalFactory;
}
