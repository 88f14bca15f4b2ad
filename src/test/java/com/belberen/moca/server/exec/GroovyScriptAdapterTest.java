/*
 * Runs Groovy scripts through GroovyScriptAdapter against a proxy MocaContext that answers only
 * two kinds of calls. The checks cover how a script's value is turned into results and how errors
 * become MocaException codes.
 */
package com.belberen.moca.server.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.SimpleResults;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * `[[ ]]` scripts: stack variables and `moca` are visible; the value becomes results.
 */
public class GroovyScriptAdapterTest {

    /** A MocaContext with one stack variable, job_ids = 'J1,J2'. */
    private static final MocaContext MOCA = (MocaContext) Proxy.newProxyInstance(
        MocaContext.class.getClassLoader(), new Class<?>[] {MocaContext.class}, new InvocationHandler() {
            // Only newResults and the lookup of job_ids give real answers. Every other method
            // returns null.
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("newResults")) {
                    return new SimpleResults();
                }
                if (method.getName().equals("getStackVariable") && args[0].equals("job_ids")) {
                    return new MocaValue(MocaType.STRING, "J1,J2");
                }
                return null;
            }
        });

    private static MocaResults run(String script) throws MocaException {
        // The script is compiled with a null second argument and then executed against the proxy
        // context.
        return new GroovyScriptAdapter().compile(script, null).execute(MOCA);
    }

    @Test
    public void testValuesBecomeResults() throws MocaException {
        // A String value becomes one row in a column named "result". Here that is "J1!,J2!".
        MocaResults res = run("job_ids.split(',').collect({ it + '!' }).join(',')");
        assertTrue(res.next());
        assertEquals("J1!,J2!", res.getString("result"));
        // A MocaResults value is returned as built, with one column and no rows.
        res = run("def r = moca.newResults(); r.addColumn('a', com.belberen.moca.MocaType.INTEGER); r");
        assertEquals(1, res.getColumnCount());
        assertEquals(0, res.getRowCount());
        // A script whose value is null gives null results.
        assertNull(run("for (String id : job_ids.split(',')) { }"));
    }

    @Test
    public void testErrors() {
        try {
            // A MocaException thrown inside the script reaches the caller with its own code.
            run("throw new com.belberen.moca.MocaException(-1403, 'none')");
            fail();
        }
        catch (MocaException e) {
            assertEquals(-1403, e.getErrorCode());
        }
        try {
            // An unknown name fails with code 502.
            run("unknown_variable");
            fail();
        }
        catch (MocaException e) {
            assertEquals(502, e.getErrorCode());
        }
    }
}
