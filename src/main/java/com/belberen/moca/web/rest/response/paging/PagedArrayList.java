/*
 * Keeps the limit, offset and total count of a page next to the rows themselves. The setters only
 * store the values and never change or check the list contents.
 */
package com.belberen.moca.web.rest.response.paging;

import java.util.ArrayList;

/**
 * An ArrayList that carries the paging values of the query that filled it.
 */
public class PagedArrayList<T> extends ArrayList<T> implements PagedList<T> {

    private static final long serialVersionUID = 1L;

    private int limit;
    private int offset;
    /**
     * Starts at -1 while limit and offset start at 0. A list whose total was never set therefore
     * reads -1 and can be told apart from an empty result with a real count of 0.
     */
    private int totalCount = -1;

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setLimit(final int limit) {
        this.limit = limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(final int offset) {
        this.offset = offset;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
}
