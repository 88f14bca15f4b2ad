package com.belberen.moca.advice;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * What the context proxies of this package share: their logger, the names of
 * the context beans registered in JMX, and the executor that runs the JMX work
 * in order.
 */
public final class ServerContextConfig {

    static final Logger _logger = Logger.getLogger(ServerContextConfig.class);

    /**
     * Backed by a ConcurrentHashMap, so several threads can change it without locking. Null names
     * are refused.
     */
    static final Set<ObjectName> _contextRegister =
        Collections.newSetFromMap(new ConcurrentHashMap<ObjectName, Boolean>());

    static final JMXExecutor _jmxExecutor = new JMXExecutor();

    /**
     * Never instantiated. Only the static members are used.
     */
    private ServerContextConfig() {
    }
}
