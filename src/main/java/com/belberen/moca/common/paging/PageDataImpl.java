package com.belberen.moca.common.paging;

import org.springframework.web.context.request.WebRequest;

public class PageDataImpl implements PageData {
    private int limit;
    private int start;
    
    /**
     * Argument order is limit then start; values are stored as given, without range checks.
     */
    public PageDataImpl(int limit, int start) {
        this.limit = limit;
        this.start = start;
    }
    
    /**
     * Both parameters are required; a missing or non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public PageDataImpl(WebRequest request) {
        this.limit = _getParamValue("limit", request);
        this.start = _getParamValue("start", request);
    }
    
    /**
     * Gets the number of rows that we will return on a query.
     * @return The number of rows
     */
    @Override
    public int getLimit() {
        return limit;
    }

    /**
     * Gets the start index, 0-based of where our limiting query should start
     * returning rows.
     * @return The starting index
     */
    @Override
    public int getStart() {
        return start;
    }
    
    private int _getParamValue(String paramName, WebRequest request) {
        return Integer.parseInt(request.getParameter(paramName));
    }
}
