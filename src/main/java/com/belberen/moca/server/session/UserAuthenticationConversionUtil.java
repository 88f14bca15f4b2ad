/*
 * Converts between SessionData and the UserAuthentication entity in both directions. The
 * environment map is stored as a JSON string through one shared Jackson ObjectMapper. A null input
 * returns null. JSON failures are logged with the session ID and rethrown as RuntimeException.
 */
package com.belberen.moca.server.session;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserAuthenticationConversionUtil {

    public static UserAuthentication convert(SessionData data) {
        if (data == null) {
            return null;
        }
        UserAuthentication userAuth = new UserAuthentication();
        userAuth.setSessionId(data.getSessionId());
        userAuth.setUserId(data.getUserId());
        userAuth.setCreatedDate(data.getCreatedDate());
        userAuth.setLastAccessedDate(data.getLastAccessedDate());
        userAuth.setRole(data.getRole());
        
        try {
            // The whole environment map becomes the single JSON text stored in the env column.
            userAuth.setEnvironment(_objectMapper.writeValueAsString(data.getEnvironment()));
        }
        catch (JsonProcessingException e) {
            _logger.error("Failed to write Map into moca_user_auth.env field for Session ID: {}", data.getSessionId());
            throw new RuntimeException(e);
        }
        
        return userAuth;
    }
    
    @SuppressWarnings("unchecked")
    public static SessionData convert(UserAuthentication userAuth) {
        if (userAuth == null) {
            return null;
        }
    
        try {
            return new SessionData(userAuth.getUserId(),
                    userAuth.getRole(),
                    userAuth.getSessionId(),
                    userAuth.getCreatedDate(),
                    (Map<String, String>) _objectMapper.readValue(userAuth.getEnvironment(), _envMapJavaType),
                    userAuth.getLastAccessedDate());
        }
        catch (IOException e) {
            _logger.error("Failed to read moca_user_auth.env field into a Map for Session ID: {}", userAuth.getSessionId());
            throw new RuntimeException(e);
        }
    }

    /**
     * The mapper is never reconfigured after creation, so this one instance can be shared by
     * concurrent conversions.
     */
    private static ObjectMapper _objectMapper = new ObjectMapper();
    // Built once and reused for every conversion.
    private static JavaType _envMapJavaType = _objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class);
    private static final Logger _logger = LogManager.getLogger(UserAuthenticationConversionUtil.class);
}
