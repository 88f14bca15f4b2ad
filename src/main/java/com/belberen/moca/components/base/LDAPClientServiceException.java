package com.belberen.moca.components.base;

import com.belberen.moca.MocaException;

/**
 * This exception should be used for any failures that occur when communicating with an LDAP server and
 * doing authentication.
 */
public class LDAPClientServiceException extends MocaException {
    /**
     * Error code of the message
     */
    public static final int CODE = 808;
    
    /**
     * Constructor of the exception, once again should always throw the reason
     * in this case as to what happened in between.
     * @param upstreamError upstream error
     */
    public LDAPClientServiceException(final String upstreamError) {
        // Has no cause parameter, so only the upstream error text is carried.
        super(CODE, "LDAP client exception: ^detail^");
        this.addArg("detail", upstreamError);
    }
    
    /**
     * Serialization Identifier
     */
    private static final long serialVersionUID = -2765611302753895663L;
}
