package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.probes.inputfilters.InputFilterProbe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * Intercepts the filter method, forwarding the filter call to the delegate and
 * invoking the inputFilterProbe methods before / after the filter is run, to
 * measure its performance.
 *
 */
public class MocaInputFilterMethodInterceptor implements MethodInterceptor {

    @Override
    public Object intercept(Object object, Method method, Object[] args,
            MethodProxy methodProxy) throws Throwable {
        // Only methods named filter are timed; every other method is passed straight to the
        // delegate.
        if ("filter".equals(method.getName())) {
            return timeAndExecuteFilter(method, args);
        }
        return method.invoke(delegate, args);
    }

    public void setDelegate(final MocaInputFilter delegate) {
        this.delegate = delegate;
    }

    public void setInputFilterProbe(final InputFilterProbe inputFilterProbe) {
        this.inputFilterProbe = inputFilterProbe;
    }

    /**
     * The timer is stopped in finally, so the probe records the call even when the filter throws.
     */
    private Object timeAndExecuteFilter(final Method method, final Object[] args)
            throws Throwable {
        inputFilterProbe.startTimer();
        Object returnVal;
        try {
            returnVal = method.invoke(delegate, args);
        }
        catch (IllegalAccessException | IllegalArgumentException e) {
            // Reflection failures are wrapped because they are not expected from a filter.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // If within the method an exception was thrown, rethrow that
            throw e.getCause();
        }
        finally {
            inputFilterProbe.stopTimer();
        }
        return returnVal;
    }

    private MocaInputFilter delegate;
    private InputFilterProbe inputFilterProbe;

}
