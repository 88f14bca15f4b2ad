package com.belberen.moca.web.rest.response.paging;

import java.util.List;

/**
 * This interface is to be implemented by the object resource that is associated 
 * with a GET endpoint that supports querying data with pagination support.
 */
public interface PagedList<T> extends List<T>{

    /**
     * Returns the LIMIT that was used to parse the data contained in the
     * PagedList object.
     * 
     * @return The limit of data the paged list should have.
     */
    public int getLimit();

    /**
     * Sets the LIMIT of data the paged list should have.
     * 
     * @param limit The limit of data the paged list should have.
     */
    public void setLimit(final int limit);

    /**
     * Returns the OFFSET that was used to parse the data contained in the PagedList object.
     * 
     * @return The offset of data the paged list should have.
     */
    public int getOffset();

    /**
     * Sets the OFFSET that was used to parse the data contained in the PagedList object.
     * 
     * @param offset The offset of data the paged list should have.
     */
    public void setOffset(final int offset);

    /**
     * Returns the total count for the database query before pagination prunes the results. This
     * returns the value -1 when the total count for the database query should not be used. 
     * 
     * @return The total count for the database query before pagination prunes results
     */
    public int getTotalCount();

    /**
     * Sets the total count for the database query before pagination prunes the results. This
     * sets the value -1 when the total count for the database query should not be used. 
     * 
     * @param totalCount The total count for the database query before pagination prunes the results
     */
    public void setTotalCount(final int totalCount);
    
}
