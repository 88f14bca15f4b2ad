// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

/**
 * A request to the data storage service failed. Reason codes: 1 the data could not be
 * parsed, 2 the request is malformed, 3 the service endpoint cannot be reached,
 * 4 the entity set (or navigation link) is not known.
 */
public class DataStorageServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int _reasonCode;

    private final RequestInfo _requestInfo;

    public DataStorageServiceException(int reasonCode, String message, RequestInfo requestInfo,
            Throwable cause) {
        super(message, cause);
        _reasonCode = reasonCode;
        _requestInfo = requestInfo;
    }

    public int getReasonCode() {
        return _reasonCode;
    }

    public RequestInfo getRequestInfo() {
        return _requestInfo;
    }
}
