package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.TypeMismatchException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs a public method of a Java component class as a command. The method takes the command's
 * arguments in definition order, optionally preceded by a {@link MocaContext}. An instance
 * method runs on one instance of the class, made (with its no-argument constructor) on first
 * use.
 */
public class ComponentAdapter {

    /**
     * @param packageName the component library's package (null or empty: the class name is
     *        fully qualified)
     * @param argTypes the types of the command's arguments; the method must take that many
     *        parameters besides an optional leading MocaContext
     * @throws ComponentNotFoundException if there is no such class or method
     */
    public static ComponentAdapter lookupMethod(String packageName, String className,
            String methodName, MocaType[] argTypes) throws MocaException {
        // An empty package counts as none.
        String fullName = packageName == null || packageName.isEmpty() ? className
            : packageName + "." + className;
        Class<?> cls;
        try {
            // forName also runs the class's static initializer. A failing initializer or a missing
            // dependency is a LinkageError, and it is reported as not found, like a missing class.
            cls = Class.forName(fullName);
        }
        catch (ClassNotFoundException | LinkageError e) {
            throw new ComponentNotFoundException(fullName);
        }
        // getMethods lists public methods only, inherited ones included. The first method with the
        // right name and count wins. Parameter types are not compared, and getMethods has no fixed
        // order, so which of two overloads with equal counts is taken is not fixed.
        for (Method method : cls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // The leading parameter counts as the context only when its type is exactly
            // MocaContext.
            boolean withContext = params.length > 0 && params[0] == MocaContext.class;
            if (method.getName().equals(methodName)
                    && params.length - (withContext ? 1 : 0) == argTypes.length) {
                return new ComponentAdapter(cls, method, withContext);
            }
        }
        throw new ComponentNotFoundException(fullName, methodName);
    }

    private ComponentAdapter(Class<?> cls, Method method, boolean withContext) {
        _class = cls;
        _method = method;
        _withContext = withContext;
    }

    /**
     * Calls the method with the arguments converted to its parameter types.
     * @return the method's results; empty results for a void method or a null return; a
     *         one-row result with a column "result" for any other return value
     */
    public MocaResults executeMethod(Object[] args, MocaContext ctx) throws MocaException {
        Class<?>[] types = _method.getParameterTypes();
        Object[] params = new Object[types.length];
        int offset = 0;
        if (_withContext) {
            params[0] = ctx;
            offset = 1;
        }
        // args[0] goes to the first parameter after the context, so args needs at least that many
        // values.
        for (int i = offset; i < types.length; i++) {
            params[i] = convert(args[i - offset], types[i]);
        }
        Object result;
        try {
            // A static method runs without an instance, so none is ever made for it.
            result = _method.invoke(Modifier.isStatic(_method.getModifiers()) ? null
                : getInstance(), params);
        }
        catch (InvocationTargetException e) {
            // An exception from the method is unwrapped: a MocaException reaches the caller as
            // thrown.
            throw wrap(e.getCause());
        }
        catch (IllegalAccessException e) {
            throw new UnexpectedException(e);
        }
        if (result instanceof MocaResults) {
            return (MocaResults) result;
        }
        // The column's type follows the class of the returned value.
        EditableResults res = ctx.newResults();
        if (result != null) {
            res.addColumn("result", MocaType.forValue(result));
            res.addRow();
            res.setValue("result", result);
        }
        return res;
    }

    /**
     * Synchronized so that concurrent first calls make one instance, which every later call then
     * shares. If the constructor fails, nothing is stored and the next call tries again.
     */
    private synchronized Object getInstance() throws MocaException {
        if (_instance == null) {
            try {
                _instance = _class.getConstructor().newInstance();
            }
            catch (InvocationTargetException e) {
                throw wrap(e.getCause());
            }
            catch (ReflectiveOperationException e) {
                throw new UnexpectedException(e);
            }
        }
        return _instance;
    }

    private static MocaException wrap(Throwable t) {
        if (t instanceof MocaException) {
            return (MocaException) t;
        }
        if (t instanceof MocaRuntimeException) {
            return new MocaException((MocaRuntimeException) t);
        }
        return new UnexpectedException(t);
    }

    /**
     * Converts an argument value (String, Integer, Double, Boolean or other object, as the
     * command's argument types give them) to a parameter type.
     */
    private static Object convert(Object value, Class<?> type) throws MocaException {
        if (value == null) {
            // A null for a primitive becomes false, '\0' or 0. The 0 is then converted below, e.g.
            // to 0.0 for double.
            if (!type.isPrimitive()) return null;
            if (type == boolean.class) return false;
            if (type == char.class) return '\0';
            value = 0;
        }
        // A value already of the parameter type is passed through as it is.
        if (type.isInstance(value)) return value;
        if (type == String.class) return value.toString();
        try {
            if (value instanceof Boolean && type != boolean.class && type != Boolean.class) {
                // A Boolean becomes 1 or 0 for any non-boolean target.
                value = ((Boolean) value) ? 1 : 0;
            }
            if (type == boolean.class || type == Boolean.class) {
                // From a number, any non-zero value is true. From text, only "0" and "false" in
                // any case are false, so "" and "no" give true.
                return value instanceof Number ? ((Number) value).doubleValue() != 0
                    : Boolean.valueOf(!value.toString().equals("0")
                        && !value.toString().equalsIgnoreCase("false"));
            }
            // Text must parse whole after trimming, so "12abc" ends in the mismatch.
            double d = value instanceof Number ? ((Number) value).doubleValue()
                : Double.parseDouble(value.toString().trim());
            // The casts truncate toward zero (2.9 gives 2, -2.9 gives -2). Because text goes
            // through double, "9007199254740993" becomes 9007199254740992 as a long.
            if (type == int.class || type == Integer.class) return (int) d;
            if (type == long.class || type == Long.class) return (long) d;
            if (type == double.class || type == Double.class) return d;
            if (type == float.class || type == Float.class) return (float) d;
            if (type == short.class || type == Short.class) return (short) d;
        }
        catch (NumberFormatException e) {
            // falls through to the mismatch
        }
        // Types not listed, such as char or byte, end here for any value not already of that type.
        throw new TypeMismatchException(type.getSimpleName());
    }

    private final Class<?> _class;
    private final Method _method;
    private final boolean _withContext;
    private Object _instance;
}
