package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.util.MocaUtils;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A request body inspector module that defers basic type checking
 * and generic<T> handling to the {@link #handledType()}.
 * <p>
 * The basic steps taken in {@link #filter(String, Object)} are
 * <ol>
 *     <li>If there are no input filters then return without inspecting the module</li>
 *     <li>Call {@link Class#cast(Object)} on {@link #handledType()} to cast to the generic type T for the module.</li>
 *     <li>Call {@link #filterObject(String, Object)} to propagate processing to subclasses.</li>
 * </ol>
 * Module Implementors should only need to act on provide the return to {@link #handledType()}
 * and perform the logic in {@link #filterObject(String, Object)}.
 *
 */
public abstract class AbstractRequestBodyInspectorModule<T> implements RequestBodyInspectorModule<T>, RequestBodyInspectorAware {

    /**
     * @return The class for the {@link T} that this module handles.
     */
    @Override
    public abstract Class<? extends T> handledType();

    /**
     * Filter an object of type {@link #handledType()}.
     * <p>
     * This method should not need to be overridden as it performs the following steps:
     * <ol>
     *     <li>If there are no input filters then return without inspecting the module</li>
     *     <li>Call {@link Class#cast(Object)} on {@link #handledType()} to cast to the generic type T for the module.</li>
     *     <li>Call {@link #filterObject(String, Object)} to propagate processing to subclasses.</li>
     * </ol>
     */
    @Override
    public final void filter(final String name, final Object obj) throws MocaInputFilterException {
        // No filters means no inspection, and no cast, so an object of the wrong type passes
        // unnoticed.
        if (!mocaInputFilterEngine.hasFilters()) {
            return;
        }

        // The cast throws ClassCastException when obj is not of the handled type.
        filterObject(name, handledType().cast(obj));
    }

    /**
     * Filter an object of type T. This is where subclass logic should be implemented.
     * <p>
     * The {@link #inspector} and {@link #mocaInputFilterEngine} are already injected and can
     * be used to recursively call back into the module containing system.
     */
    protected abstract void filterObject(final String name, final T obj) throws MocaInputFilterException;

    /**
     * A convenience method for retrieving the {@link MocaContext}.
     */
    public MocaContext getMocaContext() {
        // Looked up on every call rather than cached, so it reflects the current request's
        // context.
        return MocaUtils.currentContext();
    }

    @Autowired
    public void setMocaInputFilterEngine(final MocaInputFilterEngine mocaInputFilterEngine) {
        this.mocaInputFilterEngine = mocaInputFilterEngine;
    }

    @Override
    public void setRequestBodyInspector(final RequestBodyInspector inspector) {
        this.inspector = inspector;
    }

    protected MocaInputFilterEngine mocaInputFilterEngine;

    protected RequestBodyInspector inspector;
}
