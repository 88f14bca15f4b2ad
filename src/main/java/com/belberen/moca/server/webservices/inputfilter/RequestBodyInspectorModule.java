package com.belberen.moca.server.webservices.inputfilter;

/**
 * Request body modules inspect request bodies and check them against
 * configured {@link MocaInputFilter}s.
 * <p>
 * {@link AbstractRequestBodyInspectorModule} provides a default
 * implementation that should likely be used and extended
 * when adding new modules.
 *
 * @see AbstractRequestBodyInspectorModule
 */
public interface RequestBodyInspectorModule<T> {

    /**
     * @return The class for the {@link T} that this module handles.
     */
    public Class<? extends T> handledType();

    /**
     * Filter the object of type {@link #handledType()}.
     *
     * @throws MocaInputFilterException Thrown when a filter rejects the value.
     *
     * @see AbstractRequestBodyInspectorModule#filter(String, Object)
     */
    public void filter(final String name, final Object obj) throws MocaInputFilterException;
}
