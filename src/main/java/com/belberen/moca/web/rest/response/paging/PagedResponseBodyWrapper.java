package com.belberen.moca.web.rest.response.paging;

import com.belberen.moca.web.rest.response.ResponseBodyWrapper;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

/**
 * This interface provides access to and methods for working with a MOCA REST response
 * body that supports paging results. It is the smart client's responsibilities to
 * determine when the user can query for the next pages of a GET endpoint that returns
 * a paged response.
 *
 */
public interface PagedResponseBodyWrapper extends ResponseBodyWrapper {

    /**
     * Retrieves the link for the next page of data, or returns null if a valid next
     * page of data does not exist.
     * 
     * @return The link for the next page of data, or null if another page of data does not exist.
     */
    public MocaRestUri getNext();

    /**
     * Sets the link for the next page of data.
     * 
     * @param next The link to get the next page of data.
     */
    public void setNext(final MocaRestUri next);
    
    /**
     * Retrieves the link for the previous page of data, or returns null if a valid previous
     * page of data does not exist.
     * 
     * @return The link for the previous page of data, or null if a valid previous page of data does not exist.
     */
    public MocaRestUri getPrevious();
    
    /**
     * Sets the link for the previous page of data.
     * 
     * @param previous The link to get the previous page of data.
     */
    public void setPrevious(final MocaRestUri previous);
    
    /**
     * Retrieves the link for the first page of data, or returns null if a valid first
     * page of data does not exist.
     * 
     * @return The link to get the first page of data. Returns null if a valid first page of data does not exist. 
     */
    public MocaRestUri getFirst();

    /**
     * Sets the link for the first page of data.
     * 
     * @param first The link to get the first page of data.
     */
    public void setFirst(final MocaRestUri first);
    
    /**
     * Retrieves the link for the last page of data, or returns null if a valid last
     * page of data does not exist.
     * 
     * @return The link to get the last page of data. Returns null if a valid last page of data does not exist. 
     */
    public MocaRestUri getLast();
    
    /**
     * Sets the link for the last page of data.
     * 
     * @param last The link to get the last page of data.
     */
    public void setLast(final MocaRestUri last);
    
    /**
     * Returns the LIMIT that was used to parse the data contained in the
     * ResponseDataList object.
     * 
     * @return The limit of data the paged list should have.
     */
    public Integer getLimit();
    
    /**
     * Sets the LIMIT of data the response data list should have.
     * 
     * @param limit The limit of data the paged list should have.
     */
    public void setLimit(final Integer limit);
    
    /**
     * Returns the OFFSET that was used to parse the data contained in the DataList object.
     * 
     * @return The offset of data the paged list should have.
     */
    public int getOffset();
    
    /**
     * Sets the OFFSET of data the response data list should have.
     * 
     * @param offset The offset of data the paged list should have.
     */
    public void setOffset(final int offset);
    
    /**
     * Returns the total count for the results before pagination prunes the results. This 
     * will be null if the total count is not used.
     * 
     * @return The total count for the results before pagination prunes results
     */
    public Integer getTotalCount();
    
    /**
     * Sets the total count for the results before pagination prunes results.
     * 
     * @param totalCount The total count for the results before pagination prunes results
     */
    public void setTotalCount(final Integer totalCount);
}
