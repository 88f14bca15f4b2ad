/*
 * Adds four page links and three paging values to the data field that comes from
 * BaseResponseBodyWrapper. All of them are plain fields behind getters and setters. Nothing here
 * checks that the links, limit, offset and total agree with each other or with the data, so
 * whoever fills the wrapper must keep them consistent.
 */
package com.belberen.moca.web.rest.response.paging;

import com.belberen.moca.web.rest.response.BaseResponseBodyWrapper;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

/**
 * Default paged response body: the data plus the paging values and the page links.
 */
public class BasePagedResponseBodyWrapper extends BaseResponseBodyWrapper
        implements PagedResponseBodyWrapper {

    /**
     * Each link stays null until its setter is called, for example when there is no next page.
     */
    private MocaRestUri next;
    private MocaRestUri previous;
    private MocaRestUri first;
    private MocaRestUri last;
    /**
     * An Integer, so it can be null for a response with no limit.
     */
    private Integer limit;
    /**
     * A primitive, so it reads 0 unless set, unlike limit and totalCount.
     */
    private int offset;
    /**
     * Null until set, so a response without a known total can leave it out.
     */
    private Integer totalCount;

    @Override
    public MocaRestUri getNext() {
        return next;
    }

    @Override
    public void setNext(final MocaRestUri next) {
        this.next = next;
    }

    @Override
    public MocaRestUri getPrevious() {
        return previous;
    }

    @Override
    public void setPrevious(final MocaRestUri previous) {
        this.previous = previous;
    }

    @Override
    public MocaRestUri getFirst() {
        return first;
    }

    @Override
    public void setFirst(final MocaRestUri first) {
        this.first = first;
    }

    @Override
    public MocaRestUri getLast() {
        return last;
    }

    @Override
    public void setLast(final MocaRestUri last) {
        this.last = last;
    }

    @Override
    public Integer getLimit() {
        return limit;
    }

    @Override
    public void setLimit(final Integer limit) {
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
    public Integer getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(final Integer totalCount) {
        this.totalCount = totalCount;
    }
}
