package com.belberen.moca.advice;

import com.belberen.moca.util.MocaUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Unregisters all the separate thread mbeans for the given session id
 * asynchronously so that the main session doesn't wait. If there are
 * any exceptions they will be logged.
 * 
 *  
 */
public class UnregisterSessionThreadRunnable implements Runnable {
    private final MBeanServer _mBeanServer;
    private final String _sessionId;

    public UnregisterSessionThreadRunnable(MBeanServer mBeanServer, String sessionName) {
        _mBeanServer = mBeanServer;
        _sessionId = sessionName;
    }

    @Override
    public void run() {
        // The session id is URL-encoded so characters that ObjectName treats as special, such as
        // ',', '=' or ':', can't break the pattern. The thread=* wildcard matches every thread
        // bean of the session.
        try {
            // Get everything for this specific session
            Set<ObjectName> names = _mBeanServer.queryNames(
                new ObjectName("com.belberen.moca:type=sessions,name="
                    + URLEncoder.encode(_sessionId, "UTF-8") + ",thread=*"), null);

            ServerContextConfig._logger.debug(MocaUtils.concat("Un-registering mbeans ", names));

            // Now unregister them
            for (ObjectName name : names) {
                // Since another registration could have been in progress while
                // the session was shutting down, we remove from our context
                // register at unregister which should be fine
                ServerContextConfig._contextRegister.remove(name);

                try {
                    _mBeanServer.unregisterMBean(name);
                }
                // Since we may have race conditions, and unregistration may
                // be called more then once, we want to make sure we handle
                // when the bean isn't there seamlessly
                catch (InstanceNotFoundException e) {
                    ServerContextConfig._logger.warn(
                        MocaUtils.concat("Attempt to ", "unregister bean ", name,
                            " failed, because it wasn't found."), e);
                }
                catch (MBeanRegistrationException e) {
                    ServerContextConfig._logger.warn(
                        MocaUtils.concat("Attempt to ", "unregister bean ", name,
                            " was prevented by bean."), e);
                }
            }
        }
        catch (MalformedObjectNameException e) {
            // A bad name means the query never runs, and no beans are unregistered for this
            // session.
            ServerContextConfig._logger.warn(MocaUtils.concat("Object Name was not", " valid."), e);
        }
        catch (UnsupportedEncodingException e) {
            ServerContextConfig._logger.warn(MocaUtils.concat("Encoding could not", "be found."), e);
        }
    }
}
