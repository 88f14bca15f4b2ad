package com.belberen.moca.server.webservices.inputfilter;

/**
 * A module that will get the main {@link RequestBodyInspector} injected when the inspector is built.
 *
 * @see AbstractRequestBodyInspectorModule
 */
public interface RequestBodyInspectorAware {

    /**
     * Called once, when the inspector is built.
     */
    public void setRequestBodyInspector(final RequestBodyInspector inspector);
}
