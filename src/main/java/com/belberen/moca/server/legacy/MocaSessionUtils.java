/*
 * Decides whether a request's session may proceed. A session passes if it already holds the
 * moca.auth attribute, or if the request environment carries a SESSION_KEY that a
 * MocaSessionValidator accepts against the trusted domain list. On success the session gets
 * moca.auth, so later calls skip the key check. The trusted domains are read from configuration
 * once and cached in a static field shared by all callers.
 */
package com.belberen.moca.server.legacy;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.exec.SystemContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MocaSessionUtils {

    /**
     * This will validate that a particular session is allowed.
     * 
     * @param session the session to validate
     * @param envMap the request environment; SESSION_KEY is removed from it
     * @return true if the session should be allowed, false otherwise
     */
    public static boolean validateSession(SessionContext session,
        Map<String, String> envMap) {
        boolean result = false;
        
        // We've already been successfully authenticated.
        if (session.getAttribute("moca.auth") != null) {
            result = true;
        } else {
            // The key is removed from the map whether or not it validates; when moca.auth is
            // already set, the map is left untouched.
            String sessionKey = envMap.remove("SESSION_KEY");
            if (sessionKey != null) {
                MocaSessionValidator validator = new MocaSessionValidator(
                    getTrustedDomains());
                if (validator.validate(sessionKey)) {
                    _logger.debug("SESSION_KEY validated");
                    session.putAttribute("moca.auth", "<inherit>");
                    result = true;
                } else {
                    _logger.warn("Invalid SESSION_KEY");
                }
            } else {
                _logger.debug("SESSION_KEY not present");
            }
        }
        
        return result;
    }
    
    /**
     * Synchronized so that concurrent first calls build the list only once; after that, later
     * changes to the configuration are not seen.
     */
    private static synchronized List<String> getTrustedDomains() {
        if (_trustedDomains == null) {
            
            SystemContext sys = ServerUtils.globalContext();
            String myDomain =
                sys.getConfigurationElement("security.domain");
            String trustedList =
                sys.getConfigurationElement("security.trusted-domains");
            _trustedDomains = new ArrayList<String>();
            if (myDomain != null) {
                _trustedDomains.add(myDomain);
            }
            if (trustedList != null) {
                // The split uses a single space, so "x y" gives [x, y] after the own domain, while
                // two spaces in a row add an empty entry.
                _trustedDomains.addAll(Arrays.asList(trustedList.split(" ")));
            }
        }
        return _trustedDomains;
    }

    private static final Logger _logger =
        Logger.getLogger(MocaSessionUtils.class);
    
    private static List<String> _trustedDomains;    
}
