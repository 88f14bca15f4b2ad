/*
 * An error with code 543 and a fixed message, reporting that a remote session was closed after too
 * long a gap between requests and that any local transaction was rolled back.
 */
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

public class RemoteSessionClosedException extends MocaException {

    private static final long serialVersionUID = -6715591088179463002L;
    public static final int CODE = 543;

    public RemoteSessionClosedException() {
        super(CODE, "Remote session was closed due to delay between requests.  "
                + "Local transaction(if any) was rolled back to guarantee consistency.");
    }
}
