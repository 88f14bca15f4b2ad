/*
 * Walks a collection's elements under the collection's own name. Null elements are skipped.
 * Elements whose class the engine supports are filtered directly. Any other element is sent back
 * to the shared inspector, so nested collections recurse through this module again.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaOperator;

import java.util.Collection;

/**
 * Recursively parse {@link Collection}s into their basic nodes.
 *
 */
public class CollectionInspectorModule extends AbstractRequestBodyInspectorModule<Collection>{

    @Override
    public Class<? extends Collection> handledType() {
        return Collection.class;
    }

    @Override
    protected void filterObject(final String name, final Collection obj) throws MocaInputFilterException {
        // Return early when the collection is empty.
        if (obj.isEmpty()) {
            return;
        }

        for(Object node : obj) {
            if (node == null) {
                continue;
            }

            if (mocaInputFilterEngine.isSupportedValueType(node.getClass())) {
                mocaInputFilterEngine.processFilters(getMocaContext(), name, MocaOperator.EQ, node);
                continue;
            }

            inspector.inspect(name, node);
        }
    }
}
