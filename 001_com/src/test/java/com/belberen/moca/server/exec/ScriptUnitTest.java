package com.belberen.moca.server.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaResults;
import com.belberen.moca.server.db.JDBCAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collections;

import org.junit.Test;

/**
 * A `[[ ]]` block run through a real context: it sees the piped row and its own where clause.
 */
public class ScriptUnitTest {

    @Test
    public void testScriptSeesPipeAndWhereClause() throws Exception {
        File registry = File.createTempFile("registry", ".ini");
        registry.deleteOnExit();
        Writer w = new FileWriter(registry);
        w.write("[database]\nurl=jdbc:h2:mem:scriptunit;MODE=Oracle\ntype=ORACLE\n");
        w.close();
        SystemContext sys = new RegistrySystemContext(registry);
        ServerContext ctx = new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null)
            .newContext(new RequestContext(), new LocalSessionContext("script-test"));
        try {
            MocaResults res = ctx.executeCommand("publish data where ids = 'J1,J2' | [[ ids.split(',').length + n ]] where n = 1",
                Collections.<String, Object>emptyMap(), false);
            assertTrue(res.next());
            assertEquals(3, res.getInt("result"));
        }
        finally {
            ctx.close();
        }
    }
}
