/*
 * Checks how SQLUnit.bindVariables rewrites @ references in SQL text, using a map-backed
 * ArgumentSource. The rewritten text is compared to the expected string, and the bind list is
 * checked for which names were added and with what values.
 */
package com.belberen.moca.server.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.server.db.BindList;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Variable binding of SQL blocks.
 */
public class SQLUnitTest {

    @Test
    public void testBindVariables() {
        // The map is keyed by exact name, and the source below ignores the ignoreCase flag.
        final Map<String, MocaArgument> vars = new HashMap<String, MocaArgument>();
        vars.put("usr_id", new MocaArgument("usr_id", "SUPER"));
        vars.put("clause", new MocaArgument("clause", "x > 1"));
        vars.put("table_name", new MocaArgument("table_name", MocaOperator.LIKE, MocaType.STRING, "cust%"));
        vars.put("limit", new MocaArgument("limit", 10));
        ArgumentSource source = new ArgumentSource() {
            public MocaValue getVariable(String name, boolean ignoreCase) {
                MocaArgument a = vars.get(name);
                return a == null ? null : new MocaValue(a.getType(), a.getValue());
            }
            public MocaArgument getVariableAsArgument(String name, boolean ignoreCase, boolean createNull) {
                return vars.get(name);
            }
            public String getSystemVariable(String name) {
                return null;
            }
            public boolean isVariableAvailable(String name) {
                return vars.containsKey(name);
            }
            // The source offers no command arguments and no system variables.
            public MocaArgument[] getCommandArgs(boolean hints, boolean vars) {
                return new MocaArgument[0];
            }
        };
        BindList binds = new BindList();
        // @usr_id becomes the bind :usr_id, and @clause:raw inserts x > 1 as text. @+ut.table_name
        // uses the argument's LIKE operator, and @+missing, having no argument, becomes 1=1.
        // @nothing becomes a bind with a null value. The hint comment, the quoted '@usr_id' and
        // the line comment are left alone.
        String sql = SQLUnit.bindVariables("/*#limit=@offset,@limit,true*/ select '@usr_id' from t"
            + " where usr_id = @usr_id and @clause:raw and @+ut.table_name and @+missing and b = @nothing -- @usr_id", source, binds);
        assertEquals("/*#limit=@offset,@limit,true*/ select '@usr_id' from t"
            + " where usr_id = :usr_id and x > 1 and ut.table_name like :table_name and 1=1 and b = :nothing -- @usr_id", sql);
        assertEquals("SUPER", binds.getValue("usr_id"));
        assertEquals("cust%", binds.getValue("table_name"));
        assertTrue(binds.contains("nothing"));
        assertEquals(null, binds.getValue("nothing"));
        // The missing argument and the raw clause are written into the text and never added as
        // binds.
        assertFalse(binds.contains("missing") || binds.contains("clause"));
    }
}
