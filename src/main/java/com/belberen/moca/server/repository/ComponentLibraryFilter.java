package com.belberen.moca.server.repository;

/**
 * Used to filter results based on library type.
 */

public interface ComponentLibraryFilter {

    /**
     * Returns whether a component library of the specified library type should
     * be accepted.
     * @param libraryType The type of library being checked.
     * @return true if the component library should be accepted, false otherwise
     */
    boolean accept(ComponentLevel libraryType);
}
