package com.belberen.moca.common.paging;

/**
 * Describes a window of query rows: up to getLimit rows from the 0-based getStart index.
 */
public interface PageData {
    /**
     * Gets the number of rows that we will return on a query.
     * @return The number of rows
     */
    public int getLimit();
    
    /**
     * Gets the start index, 0-based of where our limiting query should start
     * returning rows.
     * @return The starting index
     */
    public int getStart();
}
