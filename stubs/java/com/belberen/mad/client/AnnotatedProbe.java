// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.belberen.mad.annotations.ProbeAttribute;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Probe whose attributes are its public getters marked {@link ProbeAttribute}, named after the
 * getter without "get"/"is" (getMemberQuantity gives MemberQuantity), NUMERIC for numbers.
 */
public abstract class AnnotatedProbe extends BaseProbe {

    protected AnnotatedProbe(int reportInterval) {
        super(reportInterval);
        Method[] methods = getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (method.isAnnotationPresent(ProbeAttribute.class)) {
                Class<?> type = method.getReturnType();
                boolean numeric = Number.class.isAssignableFrom(type)
                        || (type.isPrimitive() && type != boolean.class && type != char.class);
                attribute(method.getName().replaceFirst("^(get|is)", ""),
                        numeric ? AttributeType.NUMERIC : AttributeType.TEXT, () -> read(method));
            }
        }
    }

    private Object read(Method getter) {
        try {
            return getter.invoke(this);
        }
        catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read probe attribute " + getter.getName(), e);
        }
    }
}
