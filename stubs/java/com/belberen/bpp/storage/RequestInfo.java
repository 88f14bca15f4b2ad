// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

/**
 * What a data storage request asked for.
 */
public class RequestInfo {
    private final String _url;

    private final String _entitySetName;

    private final String _queryFilter;

    private final String _orderBy;

    public RequestInfo(String url) {
        this(url, null, null, null);
    }

    public RequestInfo(String url, String entitySetName, String queryFilter, String orderBy) {
        _url = url;
        _entitySetName = entitySetName;
        _queryFilter = queryFilter;
        _orderBy = orderBy;
    }

    public String getUrl() {
        return _url;
    }

    public String getEntitySetName() {
        return _entitySetName;
    }

    public String getQueryFilter() {
        return _queryFilter;
    }

    public String getOrderBy() {
        return _orderBy;
    }
}
