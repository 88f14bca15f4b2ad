/*
 * Runs MOCA commands end to end through a daemon server context whose factory is built from a
 * temporary registry, an H2 in-memory database and the command repository read from testprod.
 * Setup replaces the global context factory and creates and fills the test tables once; teardown
 * closes the context and puts the previous factory back. Every test shares the one context in
 * _moca and the database behind it. The tests cover local syntax, transactions, argument passing,
 * stack lookup, SQL binding, Groovy blocks and the command builder.
 */
package com.belberen.moca.server.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.PagedResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.file.CommandRepositoryReader;
import com.belberen.moca.server.repository.file.Mbuild;
import com.belberen.moca.server.repository.file.RepositoryReadException;
import com.belberen.moca.server.repository.file.xml.XMLRepositoryFileReaderFactory;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Command execution through a daemon context, on the commands and trigger of
 * the test product directory testprod, and the stack and binding rules it rests on.
 */
public class DefaultServerContextTest {

    /**
     * Stores a factory on the test registry and repository as the global one (the
     * global registry is the test registry unless MOCA_REGISTRY names another),
     * then sets up the daemon context on it.
     */
    @BeforeClass
    public static void setUpDaemonContext() throws Exception {
        // getResource gives a URL, and toURI turns it into a File, which only works while testprod
        // is a plain directory on disk.
        File prod = new File(DefaultServerContextTest.class.getResource("testprod").toURI());
        // The registry names testprod as the only product directory and points the database
        // section at the in-memory H2 database "exec".
        File registry = File.createTempFile("exectest", ".registry");
        registry.deleteOnExit();
        Files.write(registry.toPath(), ("[server]\nprod-dirs=" + prod + "\n[database]\n"
            + "url=jdbc:h2:mem:exec;MODE=Oracle;DB_CLOSE_DELAY=-1\nusername=sa\n").getBytes(StandardCharsets.UTF_8));
        if (System.getenv("MOCA_REGISTRY") == null && System.getProperty("MOCA_REGISTRY") == null) {
            System.setProperty("MOCA_REGISTRY", registry.getPath());
        }
        SystemContext sys = new RegistrySystemContext(registry);
        // The commands are read from the source directory of testprod. Warnings are ignored, and
        // any read error fails setup through an AssertionError.
        CommandRepository repo = new CommandRepositoryReader(new XMLRepositoryFileReaderFactory(),
            new CommandRepositoryReader.RepositoryReaderEvents() {
                @Override
                public void reportWarning(String source, String message) {
                }

                @Override
                public void reportError(String source, RepositoryReadException e) {
                    throw new AssertionError(source + ": " + e.getMessage());
                }
            }).read(Collections.singletonList(new File(prod, Mbuild.SOURCE_DIRECTORY)));
        // The existing factory, possibly null, is kept so restoreGlobalFactory can bring it back.
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(),
            new DefaultServerContextFactory(sys, new JDBCAdapter(sys), repo));

        ServerUtils.setupDaemonContext("COMMANDS", true, true);
        // _moca is the context of the current thread, and every test executes through it.
        _moca = MocaUtils.currentContext();
        // test_log is filled by the trigger of "double test value", and test_tx by the
        // requires_new command.
        _moca.executeSQL("create table test_item (item_id number(10), item_name varchar2(20))");
        _moca.executeSQL("create table test_log (logged number(10))");
        _moca.executeSQL("create table test_tx (tx_id number(10))");
        // The names have the form item '1', so they carry quotes that binding has to keep intact.
        for (int i = 1; i <= 3; i++) {
            _moca.executeSQL("insert into test_item values (:id, :name)",
                new MocaArgument("id", i), new MocaArgument("name", "item '" + i + "'"));
        }
        // Committing here keeps these rows in place when testRequiresNewTransaction rolls back.
        _moca.commit();
    }

    @AfterClass
    public static void restoreGlobalFactory() {
        // The context set up for this thread is closed before the factory is restored.
        ServerUtils.getCurrentContext().close();
        // A null saved factory means there was none before, so the attribute is removed rather
        // than set to null.
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
    }

    @Test
    public void testLocalSyntax() throws MocaException {
        // With min_id = 2 the select returns item_id 2 and 3. Row 2 goes to the component, giving
        // doubled = 4, and row 3 takes the else branch, giving -1.
        MocaResults res = _moca.executeCommand(
            "publish data where min_id = 2 "
            + "| [select item_id from test_item where item_id >= @min_id order by item_id] "
            + "| if (@item_id = 2) { double test value where value = @item_id } "
            + "  else { publish data where doubled = -1 }");
        assertEquals(2, res.getRowCount());
        res.next();
        assertEquals(4, res.getInt("doubled"));
        res.next();
        assertEquals(-1, res.getInt("doubled"));
        // The trigger of "double test value" ran once, with the command's argument.
        res = _moca.executeSQL("select logged from test_log");
        assertEquals(1, res.getRowCount());
        res.next();
        assertEquals(2, res.getInt("logged"));

        // The select finds no rows and raises -1403. The catch absorbs it, and @? then holds that
        // status for the publish.
        res = _moca.executeCommand("[select * from test_item where item_id = 99] catch(-1403) "
            + "| publish data where code = @?");
        res.next();
        assertEquals(-1403, res.getInt("code"));

        // The hint applies offset 1 and limit 1 to the ordered ids 1, 2, 3, which leaves just item
        // 2. Its third argument makes the result report a total of 3 rows.
        res = _moca.executeCommand("[/*#limit=@offset,@limit,true*/ select item_id from test_item order by item_id]",
            new MocaArgument("offset", 1), new MocaArgument("limit", 1));
        assertTrue(res instanceof PagedResults);
        assertEquals(3, ((PagedResults) res).getTotalRowCount());
        assertEquals(1, res.getRowCount());
        res.next();
        assertEquals(2, res.getInt("item_id"));
    }

    /** A requires_new command commits or rolls back on its own; the caller's transaction stays as it was. */
    @Test
    public void testRequiresNewTransaction() throws MocaException {
        // This insert is left uncommitted in the caller's transaction.
        _moca.executeSQL("insert into test_tx (tx_id) values (1)");
        // In the first command, the requires_new command commits tx_id 2 before the piped select
        // fails. In the second, the command itself fails on -3, so its own insert is rolled back.
        for (String command : new String[] { "log test new where tx_id = 2 | [select 1 from dual where 1 = 2]",
                "log test new where tx_id = -3" }) {
            try {
                _moca.executeCommand(command);
                fail(command + " succeeded");
            }
            catch (NotFoundException e) {
                // expected
            }
        }
        // The two rows are the caller's uncommitted 1 and the committed 2.
        assertEquals(2, _moca.executeSQL("select tx_id from test_tx").getRowCount());
        // The rollback removes only the caller's row, so only the 2 from the new transaction is
        // left.
        _moca.rollback();
        MocaResults res = _moca.executeSQL("select tx_id from test_tx");
        assertEquals(1, res.getRowCount());
        res.next();
        assertEquals(2, res.getInt("tx_id"));
    }

    /** `@+name` passes the caller's argument on with its operator. */
    @Test
    public void testArgumentKeepsOperator() throws MocaException {
        // item_id > 1 keeps items 2 and 3. Without the argument, all three items come back.
        MocaResults res = _moca.executeCommand("list test items where item_id > 1");
        assertEquals(2, res.getRowCount());
        res = _moca.executeCommand("list test items");
        assertEquals(3, res.getRowCount());
    }

    /** Nearest frame first, in a frame its row before its arguments; executeCommand hides the caller's stack. */
    @Test
    public void testStackLookup() throws MocaException {
        ServerContext ctx = ServerUtils.getCurrentContext();
        // Two frames are pushed in this test, so the finally block pops two.
        ctx.pushStack();
        try {
            // The lower frame gets a as a LIKE argument, and b both as an argument and as a column
            // of the current row.
            ctx.addArg("a", MocaOperator.LIKE, new MocaValue(MocaType.STRING, "arg%"));
            ctx.addArg("b", MocaOperator.EQ, new MocaValue(MocaType.STRING, "arg"));
            EditableResults row = ctx.newResults();
            row.addColumn("b", MocaType.STRING);
            row.addRow();
            row.setValue("b", "row");
            ctx.setColumns(row);
            RowIterator rows = row.getRows();
            rows.next();
            ctx.setRow(rows);
            // In the same frame, the row value "row" wins over the argument value "arg".
            assertEquals("row", ctx.getVariable("b", true).getValue());
            ctx.pushStack();
            ctx.addArg("b", MocaOperator.EQ, new MocaValue(MocaType.STRING, "top"));
            // The lookup by "B" succeeds only when ignoreCase is true. With false the name must
            // match exactly, so it finds nothing.
            assertEquals("top", ctx.getVariable("B", true).getValue());
            assertNull(ctx.getVariable("B", false));
            // a is found in the lower frame with its LIKE operator kept.
            assertEquals(MocaOperator.LIKE, ctx.getVariableAsArgument("a", true, false).getOper());

            // executeInline sees the stack, so @a gives "arg%". executeCommand starts without the
            // caller's frames, so @a is unset and x is null.
            MocaResults res = _moca.executeInline("publish data where x = @a");
            res.next();
            assertEquals("arg%", res.getString("x"));
            res = _moca.executeCommand("publish data where x = @a");
            res.next();
            assertNull(res.getValue("x"));
        }
        finally {
            ctx.popStack(false);
            ctx.popStack(false);
        }
    }

    /** `:name` binds are replaced outside quotes only; no rows is -1403. */
    @Test
    public void testBinding() throws MocaException {
        // The ':id' inside quotes is returned as literal text, while the bare :id is bound to 3.
        MocaResults res = _moca.executeSQL("select item_name, ':id' lit from test_item where item_id = :id",
            Collections.singletonMap("id", 3));
        res.next();
        assertEquals("item '3'", res.getString("item_name"));
        assertEquals(":id", res.getString("lit"));
        try {
            // An update that changes no rows raises NotFoundException, like a select that finds
            // none.
            _moca.executeSQL("update test_item set item_name = 'x' where item_id = 99");
            fail("an update of no rows succeeded");
        }
        catch (NotFoundException e) {
            // expected
        }
    }

    /** A `[[ ]]` block sees the piped row and its own where clause. */
    @Test
    public void testScriptSeesPipeAndWhereClause() throws MocaException {
        // ids.split(',') gives two parts, and 2 + n (which is 1) makes 3. The script's value comes
        // back in the column "result".
        MocaResults res = _moca.executeCommand(
            "publish data where ids = 'J1,J2' | [[ ids.split(',').length + n ]] where n = 1");
        assertTrue(res.next());
        assertEquals(3, res.getInt("result"));
    }

    /** The builder's text runs: context values, arguments and catches. */
    @Test
    public void testCommandBuilder() throws MocaException {
        // No item has id 42, and the -1403 catch turns that into empty results instead of an
        // exception. The context value with an apostrophe is never used by the command, but it
        // must still produce command text that runs.
        MocaResults res = new MocaCommandBuilderImpl().setCommand("list test items")
            .addContextValue("unused", "it's").addArgument("item_id", 42).addCatch(-1403).execute();
        assertEquals(0, res.getRowCount());
    }

    /** The Java component of "double test value". */
    public static class TestComponent {
        /**
         * For value 2 this returns one row, doubled = 4, which is the row testLocalSyntax checks.
         */
        public MocaResults doubleValue(MocaContext moca, int value) {
            EditableResults res = moca.newResults();
            res.addColumn("doubled", MocaType.INTEGER);
            res.addRow();
            res.setValue("doubled", value * 2);
            return res;
        }
    }

    private static MocaContext _moca;
    private static ServerContextFactory _globalFactory;
}
