// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import java.util.Map;

/**
 * The schema of an entity set.
 */
public interface ISchemaResults {
    /**
     * @return The property names and types, in schema order
     */
    Map<String, ODataType> getProperties();
}
