// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds an OData filter: all appended arguments must hold.
 */
public class FilterBuilder {
    private final List<ODataArgument> _args = new ArrayList<ODataArgument>();

    public void appendArgument(ODataArgument arg) {
        _args.add(arg);
    }

    /**
     * Tells whether an entity (property name to converted value) meets every argument.
     */
    boolean matches(Map<String, Object> entity) {
        for (ODataArgument arg : _args) {
            if (!arg.matches(entity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return The filter as OData $filter text (empty when there are no arguments)
     */
    @Override
    public String toString() {
        StringBuilder bldr = new StringBuilder();
        for (ODataArgument arg : _args) {
            bldr.append(bldr.length() == 0 ? "" : " and ").append(arg);
        }
        return bldr.toString();
    }
}
