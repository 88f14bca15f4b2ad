/*
 * StandardMocaInputFilterEngine applies a fixed, ordered list of input filters to String values.
 * At construction, each registered filter is wrapped in a cglib subclass proxy. The proxy forwards
 * calls to the original instance and times filter calls through a per-class probe. The registered
 * class names are kept for reporting. processFilters skips null and non-String values, then runs
 * each filter that accepts the name, operator and value.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.probes.inputfilters.InputFilterProbe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

public class StandardMocaInputFilterEngine implements MocaInputFilterEngine {

    /**
     * Creates a {@link StandardMocaInputFilterEngine} for the given set of
     * {@link MocaInputFilter}s.
     *
     * @param registeredFilters the registered filters that this engine will
     * inspect for each input value
     */
    public StandardMocaInputFilterEngine(final List<MocaInputFilter> registeredFilters) {
        // The stored list holds the proxies, not the original filters.
        this.filters = Collections.unmodifiableList(
                proxyFilters(registeredFilters));

        final List<String> filterNamesIn = new ArrayList<String>(registeredFilters.size());
        for (final MocaInputFilter filter : registeredFilters) {
            // Names come from the unproxied classes, in registration order.
            filterNamesIn.add(filter.getClass().getName());
        }
        this.filterNames = Collections.unmodifiableList(filterNamesIn);
    }

    /**
     * Proxy the filter classes so that we can record metrics on filter execution
     */
    private List<MocaInputFilter> proxyFilters(final List<MocaInputFilter> filters) {
        final List<MocaInputFilter> proxiedFilters = new ArrayList<MocaInputFilter>(filters.size());
        for (final MocaInputFilter filter : filters) {
            // Create the call back
            final MocaInputFilterMethodInterceptor interceptor = new MocaInputFilterMethodInterceptor();
            interceptor.setDelegate(filter);
            interceptor.setInputFilterProbe(new InputFilterProbe(filter.getClass().getSimpleName()));

            // Create the enhanced filter
            final Enhancer enhancer = new Enhancer();
            // The proxy subclasses the filter's concrete class, so that class must be subclassable
            // by cglib.
            enhancer.setSuperclass(filter.getClass());
            // Callback index 0 (NoOp) is used for finalize, and index 1 (the interceptor) for
            // every other method, as chosen by FINALIZE_FILTER. Forwarded calls read the
            // delegate's state, such as injected fields, not the proxy's.
            enhancer.setCallbacks(new Callback[]{NoOp.INSTANCE, interceptor});
            // don't proxy finalize methods
            enhancer.setCallbackFilter(FINALIZE_FILTER);

            proxiedFilters.add((MocaInputFilter) enhancer.create());
        }
        return proxiedFilters;
    }

    @Override
    public void processFilters(final MocaContext mocaContext, final String name,
            final MocaOperator oper, final Object value) throws MocaInputFilterException {
        // Skip null values and unsupported values, they can't be filtered
        if (value == null || !ValueType.isSupported(value.getClass())) {
            return;
        }

        // Filters run in list order; the first exception thrown stops the rest.
        for (MocaInputFilter mocaInputFilter : filters) {
            if (canFilter(mocaInputFilter, name, oper, value)) {
                doFilter(mocaInputFilter, name, oper, value, mocaContext);
            }
        }
    }

    /**
     * Overridable hook around the filter's own canFilter call.
     */
    protected boolean canFilter(final MocaInputFilter mocaInputFilter, final String name,
            final MocaOperator oper, final Object value) {
        return mocaInputFilter.canFilter(name, oper, value);
    }

    /**
     * Overridable hook around the filter call, which the interceptor times.
     */
    protected void doFilter(final MocaInputFilter mocaInputFilter,
            final String name, final MocaOperator oper, final Object value,
            final MocaContext mocaContext) throws MocaInputFilterException {
        mocaInputFilter.filter(mocaContext, name, oper, value);
    }

    @Override
    public boolean isSupportedValueType(Class<?> clazz) {
        return ValueType.isSupported(clazz);
    }

    @Override
    public List<String> getFilterNames() {
        return filterNames;
    }

    @Override
    public boolean hasFilters() {
        // False for an empty registration list; validators and inspector modules use it to skip
        // all work.
        return filters.size() > 0;
    }

    /**
     * Supported {@link ValueType}s for calls to {@link StandardMocaInputFilterEngine#processFilters(MocaContext, String, MocaOperator, Object)}
     */
    private static enum ValueType {
        STRING(String.class);

        private ValueType(Class<?> javaClass) {
            this.javaClass = javaClass;
        }

        private Class<?> getJavaClass() {
            return this.javaClass;
        }

        public static boolean isSupported(Class<?> clazz) {
            // String is final, so this holds only for String.class itself.
            if (STRING.getJavaClass().isAssignableFrom(clazz)) {
                return true;
            }
            return false;
        }

        private final Class<?> javaClass;
    }

    /**
     * We don't want to proxy finalize methods
     */
    private static final CallbackFilter FINALIZE_FILTER = new CallbackFilter() {
        @Override
        public int accept(Method method) {
            // Returns the callback index: 0 maps to NoOp and 1 maps to the interceptor.
            if ("finalize".equals(method.getName())) {
                return 0;
            }
            return 1;
        }
    };

    private final List<MocaInputFilter> filters;
    private final List<String> filterNames;
}
