package com.belberen.moca.servlet.authorization;

import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.cluster.events.ClusterViewChangeEvent;
import com.belberen.moca.cluster.events.ClusterViewChangeEventListener;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.webservices.custom.Action;
import com.belberen.moca.server.webservices.custom.ActionRunner;
import com.belberen.moca.servlet.AuthorizationException;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.Cache;
import org.springframework.web.method.HandlerMethod;

/**
 * Checks web handlers against role options held per user in a shared cache. The cache is cleared
 * on every cluster view change, so entries are reloaded from the store afterwards.
 */
public class MocaWebAuthorization implements ClusterViewChangeEventListener {
    public static final String OPEN = "optOpen";
    public static final String CLOSED = "optClosed";
    public static final String MOCA_ADMINISTRATOR = "optMocaAdmin";
    public static final String WSAUTHCACHENAME = "ws-permissions-cache";
    
    /** 
     * Gets the current singleton instance
     */
    public static MocaWebAuthorization getInstance() {
        return INSTANCE;
    }

    /**
     * Constructs an instance with a given cache.  Useful for testing.
     */
    MocaWebAuthorization(Cache<String, Set<String>> cache) {
        _cache = cache;
    }
    
    /**
     * The singleton has no cache of its own and falls back to the shared cache in getCache.
     */
    private MocaWebAuthorization() {
        _cache = null;
    }
    
    /**
     * A helper login for custom webservices to check if the user has the valid
     * authorizations for the given Action. 
     * @param roleOptions A list of roles to look for.  If <code>null</code> is
     * supplied the authorization check will return immediately.  If empty then
     * access is denied. 
     * @param userId The user making the request to the service
     * @param resourceName the resource being requested.  Can be a description of a handler
     *        or the best description of what is being accessed.
     * @throws MocaException When the checks fail, or an internal exception occurs
     */
    public void checkAuthorization(String[] roleOptions, String userId, String resourceName) throws MocaException {
        // A null array skips all checks, while an empty array reaches checkPermissions and is
        // denied.
        if (roleOptions == null) {
            return;
        }
        
        this.checkPermissionsHelper(roleOptions, userId, resourceName);
    }

    /**
     * A top level helper for custom webservices to check if the user has the
     * valid authorizations for the given Action.
     * 
     * @param methodHandler
     *            methodHandler is the handler method for the web service.
     *            Contains the actions annotation object that says what role is
     *            needed.
     * @param userId
     *            The user making the request to the service.
     * @throws MocaException
     *             When the checks fail, or an internal exception occurs
     */
    public void checkAuthorizationForCustomWebservices(HandlerMethod methodHandler, String userId) throws MocaException {
        // Assumes the handler bean is an ActionRunner; any other bean fails the cast. A null auth
        // list from the action would fail here rather than allow access.
        ActionRunner bean = (ActionRunner) methodHandler.getBean();
        Action action = bean.getAction();
        List<String> auth = action.getAuth();
        this.checkPermissionsHelper(auth.toArray(new String[auth.size()]), userId, "CWS action [" + action.getId() + "]");
    }
    
    /**
     * A top level helper for controller methods to determine if the user has the
     * valid authorizations for the method that the annotation will be checked for.
     * 
     * If there are no authorization annotation then the method will return normally.
     * 
     * @param handlerMethod
     * @param userId The user making the request to the service
     * @throws MocaException When the checks fail, or an internal exception occurs
     */
    public void checkAuthorization(HandlerMethod handlerMethod, String userId) throws MocaException {
        _logger.debug("Handler called is: {}", handlerMethod);
        // attempt to get the annotation on the method and the class.  The child (ie the method) will take priority
        // over the parent version
        Authorization methodAuth = handlerMethod.getMethod().getAnnotation(Authorization.class);
        Authorization classAuth = handlerMethod.getBeanType().getAnnotation(Authorization.class);
        
        if (methodAuth == null && classAuth == null) {
            // Early exit if there are no annotations
            _logger.debug("Couldn't find any Authorization annotations... Continuing as normal...");
            return;
        }
        
        String[] annotatedRoleOptions;
        // Method options win over class options; the two are never merged.
        if (methodAuth != null) {
            annotatedRoleOptions = methodAuth.options();
        } else {
            annotatedRoleOptions = classAuth.options();
        }
        
        this.checkPermissionsHelper(annotatedRoleOptions, userId, handlerMethod.toString());
    }
    
    public Set<String> getUserPermissions(String userId) throws NotFoundException {
        // A cache miss goes through the cache store; a null result means the user does not exist,
        // which is reported as NotFoundException rather than a denial.
        Set<String> ret = getCache().get(userId);
        if (ret == null) {
            throw new NotFoundException();
        }
        return ret;
    }
    
    public void invalidateCacheEntry(String userId) {
        getCache().evict(userId);
    }
    
    public void invalidateAll() {
        getCache().clear();
    }
    
    /**
     * Determine if a user is cached
     */
    public boolean isCached(String userId) {
        return getCache().containsKey(userId);
    }

    @Override
    public void notifyMembership(ClusterViewChangeEvent topologyChangeEvent) {
        _logger.debug("Clearing webservice auth cache due to topology change.");
        // Permissions may differ after membership changes, so every entry is dropped instead of
        // only some.
        invalidateAll();
    }
    
    /**
     * checkPermissionHelper will take the pre-determined role options and determine if the
     * current user is in any of the given options.
     *
     * @param roleOptions
     *            The pre-Determined role options that can be reused for a given class
     * @param userId
     *            The user making the request to the service for Authorization checks
     * @param handler 
     *            The name of the handler called, to be printed out in the exception message
     * @throws AuthorizationException
     *           Thrown if there isn't permissions for the user to access the service. 
     * 
     */
    private void checkPermissionsHelper(String[] roleOptions, String userId, String handler)
            throws MocaException {
        // Open and closed markers are looked up before any cache access, so such handlers never
        // touch the cache.
        AuthType status = checkOpenClosedStatus(roleOptions);

        if (status == AuthType.OPEN) {
            return;
        }

        if (status == AuthType.CLOSED) {
            throw new AuthorizationException("Role option: [" + CLOSED
                    + "] found.  Denying user[" + userId + "] for ["
                    + handler + "]",
                    handler);
        }
        
        // Throws NotFoundException for unknown users, which propagates instead of an
        // AuthorizationException.
        Set<String> userRoleOptions = getUserPermissions(userId);
        boolean hasRole = checkPermissions(userRoleOptions, roleOptions);
        
        if (!hasRole) {
            _logger.info("User {} didn't have the proper role option for: {}.  Throwing authorzation exception.",
                    userId, handler);
            throw new AuthorizationException("Denied access to : " + handler + " for user: " + userId, handler);
        }
    }
    
    /**
     * A helper to encapsulate permission checks for authorization.
     * @param userRoleOptions the user's role options from the database
     * @param roleOptions the valid roles
     * @return <code>true</code> if the user has permission to use the service, 
     *         <code>false</code> otherwise
     */
    private boolean checkPermissions(Set<String> userRoleOptions, String[] roleOptions) {
        // If no roles specified for the given action... 
        if (roleOptions == null || roleOptions.length == 0) {
            // No listed roles means nobody qualifies.
            return false;
        }
        
        // Check if the user has permissions
        for (String option : roleOptions) {
            _logger.debug("Checking annotation option: [{}]", option);
            if (userRoleOptions.contains(option)) {
                _logger.debug("User defined role matched: {}", option);
                return true;
            }
        }
        
        return false;
        
    }
    
    /**
     * A helper to take in action role options as specified by the annotation and determine
     * if it should be OPEN, CLOSED, or authorization needs to be checked based on client's
     * role options.
     * @param roleOptions 
     * @return
     */
    private AuthType checkOpenClosedStatus(String[] roleOptions) {
        // The first marker in array order decides: {optClosed, optOpen} is closed, {optOpen,
        // optClosed} is open. Matching ignores case here, unlike the exact match in
        // checkPermissions.
        for (String option : roleOptions) {
            if (option.equalsIgnoreCase(OPEN)) {
                _logger.debug("Open role option found. Allowing...");
                return AuthType.OPEN;
            } else if (option.equalsIgnoreCase(CLOSED)) {
                _logger.debug("Closed role option found. Denying...");
                return AuthType.CLOSED;
            }
        }
        
        return AuthType.NEEDS_CHECK;
    }
    
    /**
     * Get cache. This method is protected so that tests can pass in their
     * own version if necessary.
     */
    protected Cache<String, Set<String>> getCache() {
        // A cache given to the constructor takes priority over the shared one.
        if (_cache != null) {
            return _cache;
        }
        return Holder.cache;
    }

    /**
     * Lazily holds the shared permissions cache.
     */
    private static class Holder {
        /**
         * Initialized on first use of Holder, so the cache manager is only looked up once a check
         * actually needs it.
         */
        public static final Cache<String, Set<String>> cache;
        
        static {
            cache = InfinispanCacheProvider.getInfinispanCacheManager(
                    ServerUtils.globalContext()).getCache(WSAUTHCACHENAME);
        }
    }
    
    /**
     * An Authorization type enumeration to use when one of the Open
     * or Closed role options is found.
     */
    private static enum AuthType {
        OPEN, CLOSED, NEEDS_CHECK
    }
    
    
    private static final MocaWebAuthorization INSTANCE;
    
    static {
        INSTANCE = new MocaWebAuthorization();
    }
    
    private static final Logger _logger = LogManager.getLogger(MocaWebAuthorization.class);
    
    /**
     * The Cache to use for handling MCS permissions
     */
    private final Cache<String, Set<String>> _cache;
    
    
}
