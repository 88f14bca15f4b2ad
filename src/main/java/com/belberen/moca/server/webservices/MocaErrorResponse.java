package com.belberen.moca.server.webservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The JSON body of a web service error:
 * <code>{"responseId": "...", "timestamp": "...", "errors": [{"errorCode": "...", "userMessage": "..."}]}</code>.
 */
public class MocaErrorResponse {

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        // The Date is kept as passed and returned as the same object.
        this.timestamp = timestamp;
    }

    public Collection<MocaError> getErrors() {
        return errors;
    }

    public void setErrors(Collection<MocaError> errors) {
        // The setter copies the collection, so later changes to the caller's collection do not
        // show here. A null stays null, and getErrors returns this copy itself.
        this.errors = errors == null ? null : new ArrayList<>(errors);
    }

    /**
     * One error: the MOCA error code (may be null) and the message for the user.
     */
    public static class MocaError {

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }

        private String errorCode;
        private String userMessage;
    }

    private String responseId;
    private Date timestamp;
    private Collection<MocaError> errors;
}
