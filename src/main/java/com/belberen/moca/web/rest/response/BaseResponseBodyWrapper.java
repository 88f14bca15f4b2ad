package com.belberen.moca.web.rest.response;

/**
 * Default response body: the returned data under "data".
 */
public class BaseResponseBodyWrapper implements ResponseBodyWrapper {

    /**
     * Null until setData runs; the object is held as given.
     */
    private Object data;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }
}
