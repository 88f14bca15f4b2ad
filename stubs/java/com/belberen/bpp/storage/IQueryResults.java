// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import java.util.Map;

/**
 * The entities a query returned, read one at a time.
 */
public interface IQueryResults {
    /**
     * Moves to the next entity.
     *
     * @return false when there are no more
     */
    boolean next();

    /**
     * @return The current entity's properties by name, in schema order; null values included
     */
    Map<String, Object> getAllProperties();

    /**
     * @return The current entity's navigation links: link name to link path
     */
    Map<String, String> getAllLinks();
}
