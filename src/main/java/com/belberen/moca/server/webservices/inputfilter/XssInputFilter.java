package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.server.webservices.security.XssDetectionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rejects String values that the detection utility reports as containing XSS content, whatever the
 * argument name or operator.
 */
public class XssInputFilter implements MocaInputFilter {

    @Override
    public boolean canFilter(String name, MocaOperator oper, Object value) {
        // Name and operator are ignored; only the value's type decides.
        return value instanceof String;
    }

    @Override
    public void filter(MocaContext mocaContext, String name,
            MocaOperator oper, Object value) throws MocaInputFilterException {
        // The cast relies on canFilter having been checked first. xssDetectionUtils must already
        // be injected.
        if (xssDetectionUtils.containsXss((String) value)) {
            // Logs only the argument name, not the value, before throwing.
            logger.debug("Invalid content detected. Potential XSS attack input found in argument [{}]", name);
            throw new MocaInputFilterException(name);
        }
    }

    @Autowired
    public void setXssDetectionUtils(XssDetectionUtils xssDetectionUtils) {
        this.xssDetectionUtils = xssDetectionUtils;
    }

    private XssDetectionUtils xssDetectionUtils;

    /**
     * The no-argument getLogger names the logger after the calling class.
     */
    private static final Logger logger = LogManager.getLogger();
}
