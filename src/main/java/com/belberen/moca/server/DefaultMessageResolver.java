package com.belberen.moca.server;

import com.belberen.moca.server.dispatch.MessageResolver;

/**
 * Resolves no key at all, so callers always receive null and must supply their own fallback text.
 */
public class DefaultMessageResolver implements MessageResolver {

    /* (non-Javadoc)
     * @see com.belberen.moca.server.dispatch.MessageResolver#getMessage(java.lang.String)
     */
    @Override
    public String getMessage(String a_messageKey) {
        // No message is resolved for any key
        return null;
    }

}
