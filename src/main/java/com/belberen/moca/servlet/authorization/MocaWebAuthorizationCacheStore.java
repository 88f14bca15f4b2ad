/*
 * Loads a user's role option names into the webservice permissions cache by running a privilege
 * command through the current MOCA context. init reads the option type from the store
 * configuration before any load happens. load and contains both call the same fetch. That fetch
 * returns the set of opt_nam values, an empty set when the user exists without privileges, or null
 * when the user is unknown. Any other MOCA failure is rethrown as MocaRuntimeException.
 */
package com.belberen.moca.servlet.authorization;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.configuration.cache.CustomStoreConfiguration;
import org.infinispan.marshall.core.MarshalledEntry;
import org.infinispan.marshall.core.MarshalledEntryImpl;
import org.infinispan.persistence.spi.CacheLoader;
import org.infinispan.persistence.spi.InitializationContext;

/**
 * Cache store for the webservice authorization role opton cache
 *
 */
public class MocaWebAuthorizationCacheStore implements CacheLoader<String, Set<String>> {

    /**
     * The privilege command filters on this value. It is set by init or by the test constructor,
     * and stays null if neither has run.
     */
    private String optionType;
    private final static String PRIVILEGE_COMMAND =
        "get user privileges where usr_id=@usr_id and opt_typ=@optionType";
    
    /**
     * For test cases
     */
    MocaWebAuthorizationCacheStore(String optionType) {
        this.optionType = optionType;
    }
    
    public MocaWebAuthorizationCacheStore() {
        
    }
    
    @Override
    public void start() {
        // No startup necessary
        
    }

    @Override
    public void stop() {
        // No shutdown necessary
    }

    @Override
    public void init(InitializationContext ctx) {
        CustomStoreConfiguration config = (CustomStoreConfiguration)ctx.getConfiguration();
        // Read from the custom store's properties. If the property is absent, optionType stays
        // null.
        this.optionType = (String) config.properties().get("optionType");
        _logger.debug("Initialized MOCA web authoization cache store with option type [{}]", optionType);
    }

    @Override
    public MarshalledEntry<String, Set<String>> load(Object key) {
        Set<String> permissions = getUserPermissionsFetch((String) key);
        if (permissions == null) {
            // A null return tells the cache there is no entry for an unknown user. An empty set is
            // still returned as a real entry.
            return null;
        }
        MarshalledEntry<String, Set<String>> ice = 
                new MarshalledEntryImpl<String, Set<String>>((String) key, permissions, null, null);
        return ice;
    }

    /**
     * contains runs the full database fetch, so it costs as much as load. A user with no
     * privileges still counts as contained, because the fetch returns an empty set rather than
     * null.
     */
    @Override
    public boolean contains(Object key) {
        // Piggy back on the loader
        Set<String> permissions = getUserPermissionsFetch((String) key);
        if (permissions == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Helper function to load user permissions from the database.
     * @param userId
     * @return
     */
    private Set<String> getUserPermissionsFetch(String userId) {
        MocaContext ctx = MocaUtils.currentContext();
        try {
            MocaResults res = ctx.executeCommand(PRIVILEGE_COMMAND, 
                new MocaArgument("usr_id", userId),
                new MocaArgument("optionType", optionType));
            // A set is used, so duplicate opt_nam rows collapse into one entry.
            Set<String> availableRoleOptions = new HashSet<String>();
            
            while (res.next()) {
                availableRoleOptions.add(res.getString("opt_nam"));
            }
            res.close();
            
            return availableRoleOptions;
        } catch (NotFoundException e) {
            // The privilege query found nothing, so determine whether
            // the user exists at all
            try {
                // This runs only when the privilege command raised NotFoundException. A user with
                // no privilege rows who is present in les_usr_ath gets an empty set, not a cache
                // miss.
                ctx.executeCommand("[select usr_id from les_usr_ath where usr_id = @usr_id]",
                        new MocaArgument("usr_id", userId));
                // User exists but's got no permissions so return empty set
                return new HashSet<String>();
            } catch (NotFoundException e1) {
                _logger.debug("Webservice permissions cache loader miss for user " + userId);
                return null;
            } catch (MocaException e2) {
                _logger.debug("Webservice permissions cache loader failure for user " + userId, e2);
                // Checked failures are wrapped because load and contains cannot throw
                // MocaException.
                throw new MocaRuntimeException(e2);
            }
        } catch (MocaException e) {
            _logger.debug("Webservice permissions cache loader failure for user " + userId, e);
            throw new MocaRuntimeException(e);
        }
    }
    
    private static final Logger _logger = LogManager.getLogger(MocaWebAuthorizationCacheStore.class);
}
