/*
 * Compiles script text into Groovy classes and caches them by their exact text. The cache holds up
 * to 500 classes in an access-ordered map that drops the least recently used entry. Each execution
 * builds a new Script instance with a new StackBinding. The class is shared between runs, but
 * variables a script assigns do not survive from one run to the next. The result conversion in
 * execute depends on evaluate, which turns every failure into a MocaException.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.repository.Command;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyShell;
import groovy.lang.MissingPropertyException;
import groovy.lang.Script;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Runs `[[ ]]` blocks with Groovy. A script sees `moca` (the MocaContext) and, by name, the
 * variables of the stack. Its value becomes results: MocaResults as they are, null as null,
 * anything else one row with one column named "result". Compiled classes are kept by text.
 */
public class GroovyScriptAdapter implements ScriptAdapter {

    @Override
    public CompiledScript compile(String script, Command command) throws MocaException {
        // The key is the whole script text, so two texts that differ only in whitespace are
        // compiled and cached separately.
        Class<?> cls = _classes.get(script);
        if (cls == null) {
            try {
                // Not kept by the loader, so classes dropped from the cache can be collected.
                cls = _loader.parseClass(new GroovyCodeSource(script, "MocaScript" + _count.incrementAndGet() + ".groovy",
                    GroovyShell.DEFAULT_CODE_BASE), false);
            }
            catch (RuntimeException e) {
                // Compilation errors come out of parseClass as RuntimeExceptions and are wrapped
                // as UnexpectedException.
                throw new UnexpectedException(e);
            }
            // If two threads compile the same new text at the same time, both parse it and the
            // later put replaces the earlier class.
            _classes.put(script, cls);
        }
        return new GroovyCompiledScript(cls);
    }

    private static class GroovyCompiledScript implements CompiledScript {
        GroovyCompiledScript(Class<?> scriptClass) {
            _scriptClass = scriptClass;
        }

        @Override
        public MocaResults execute(MocaContext context) throws MocaException {
            Object value = evaluate(context);
            if (value == null || value instanceof MocaResults) {
                // A null value is returned as null, not as empty results.
                return (MocaResults) value;
            }
            if (value instanceof CharSequence) {
                // CharSequences such as Groovy GStrings are turned into plain Strings, so the
                // column type and the stored value are those of a String.
                value = value.toString();
            }
            // For example, a script ending in 42 gives one row whose "result" column holds 42,
            // with the type chosen by MocaType.forValue.
            EditableResults res = context.newResults();
            res.addColumn(RESULT_COLUMN, MocaType.forValue(value));
            res.addRow();
            res.setValue(RESULT_COLUMN, value);
            return res;
        }

        @Override
        public Object evaluate(MocaContext context) throws MocaException {
            // A new script instance is created for each call, so assignments at script level live
            // only in this binding.
            Script script = InvokerHelper.createScript(_scriptClass, new StackBinding(context));
            try {
                return script.run();
            }
            catch (Exception e) {
                // Groovy lets checked exceptions through undeclared.
                if (e instanceof MocaException) {
                    throw (MocaException) e;
                }
                if (e instanceof MocaRuntimeException) {
                    // Unchecked MOCA errors are converted to the checked form, so callers always
                    // receive a MocaException. Any other exception becomes an UnexpectedException.
                    throw new MocaException((MocaRuntimeException) e);
                }
                throw new UnexpectedException(e);
            }
        }

        private final Class<?> _scriptClass;
    }

    /**
     * Names the script did not assign itself are looked up on the stack.
     */
    private static class StackBinding extends Binding {
        StackBinding(MocaContext context) {
            _context = context;
            setVariable("moca", context);
        }

        @Override
        public Object getVariable(String name) {
            // Names the script assigned, and the name moca, take precedence over stack variables
            // with the same name.
            if (super.hasVariable(name)) {
                return super.getVariable(name);
            }
            MocaValue value = _context.getStackVariable(name);
            if (value == null) {
                // An unknown name raises Groovy's usual missing-property error rather than
                // evaluating to null.
                throw new MissingPropertyException(name, Script.class);
            }
            return value.getValue();
        }

        @Override
        public boolean hasVariable(String name) {
            // Stack variables are reported as defined, matching what getVariable resolves.
            return super.hasVariable(name) || _context.getStackVariable(name) != null;
        }

        private final MocaContext _context;
    }

    static final String RESULT_COLUMN = "result";
    private static final int CACHE_SIZE = 500;

    private final AtomicInteger _count = new AtomicInteger();
    private final GroovyClassLoader _loader = new GroovyClassLoader(GroovyScriptAdapter.class.getClassLoader());
    /**
     * The third argument, true, makes the LinkedHashMap access-ordered: every get moves an entry
     * to the end. removeEldestEntry then evicts the least recently used entry once the size passes
     * CACHE_SIZE. The map is synchronized because even get changes that order.
     */
    private final Map<String, Class<?>> _classes = Collections.synchronizedMap(
        new LinkedHashMap<String, Class<?>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Class<?>> eldest) {
                return size() > CACHE_SIZE;
            }
            private static final long serialVersionUID = 1L;
        });
}
