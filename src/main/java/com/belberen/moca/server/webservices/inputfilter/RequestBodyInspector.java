package com.belberen.moca.server.webservices.inputfilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dispatches objects to the defined {@link RequestBodyInspectorModule}s.
 */
public class RequestBodyInspector {

    public static class Builder implements com.belberen.moca.Builder<RequestBodyInspector> {

        /**
         * Builds a RequestBodyInspector with the added modules.
         */
        @Override
        public RequestBodyInspector build() {
            final RequestBodyInspector inspector = new RequestBodyInspector(modules);
            inspector.init();
            return inspector;
        }

        /**
         * Synchronized so modules can be added from several threads; build copies no list and
         * should run after all additions.
         */
        public synchronized void addModule(final RequestBodyInspectorModule<?> module) {
            modules.add(module);
        }

        private final List<RequestBodyInspectorModule<?>> modules = new ArrayList<RequestBodyInspectorModule<?>>();
    }

    public enum ReservedName {

        REQUEST_BODY("$REQUEST_BODY$");

        private ReservedName(final String stringForm) {
            this.stringForm = stringForm;
        }

        private String stringForm;

        @Override
        public String toString() {
            return stringForm;
        }
    }

    private RequestBodyInspector(final List<RequestBodyInspectorModule<?>> modules) {
        // The builder's list is wrapped, not copied, so later addModule calls on that builder show
        // up in this inspector.
        this.modules = Collections.unmodifiableList(modules);
    }

    /**
     * Dispatch and filter out objects that aren't registered modules.
     * <p>
     * If the obj falls into multiple modules the inspection chain can be continued by having
     * the module call {@link RequestBodyInspectorModule#filter(String, Object)} with
     * the subtype of the object that has a defined modules.
     *
     */
    public void inspect(final String name, final Object obj) throws MocaInputFilterException {
        // Null objects are never passed to any module.
        if (obj == null) { return; }
        for (final RequestBodyInspectorModule<?> module : modules) {
            // Every module whose type matches is run, so an object can be filtered by several
            // modules in list order.
            if (module.handledType().isInstance(obj)) {
                module.filter(name, obj);
            }
        }
    }

    /**
     * Hands each aware module this inspector so it can recurse; runs inside build before the
     * inspector is returned.
     */
    private void init() {
        for (RequestBodyInspectorModule<?> module : modules) {
            if (module instanceof RequestBodyInspectorAware) {
                ((RequestBodyInspectorAware)module).setRequestBodyInspector(this);
            }
        }
    }

    private final List<RequestBodyInspectorModule<?>> modules;
}
