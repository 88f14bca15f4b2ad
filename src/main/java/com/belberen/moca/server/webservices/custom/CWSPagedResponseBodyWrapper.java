/*
 * Adds paging accessors for limit, offset and total count to a response body wrapper.
 */
package com.belberen.moca.server.webservices.custom;

public interface CWSPagedResponseBodyWrapper extends CWSResponseBodyWrapper {
    /**
     * Limit and total count are boxed, so they may be null, unlike offset.
     */
    Integer getLimit();
    void setLimit(Integer limit);
    int getOffset();
    void setOffset(int offset);
    Integer getTotalCount();
    void setTotalCount(Integer totalCount);
}
