/*
 * Builds the session manager from configuration. When ClusterUtils selects database sessions, a
 * Hibernate-backed manager is used; otherwise an Infinispan-backed one is built. The database path
 * falls back to the stateless classic manager when the configured database type is NONE. Settings
 * come from keys under the security block: domain, trusted domains, remote timeout, legacy-session
 * flag and session salt.
 */
package com.belberen.moca.server.session;

import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.SystemConfigurationRuntimeException;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.session.dao.hibernate.UserAuthenticationHibernateDAO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This factory creates the MocaSessionManager used depending on the configuration parameters.
 * This includes the datasource, cluster configuration, and the additional properties in the
 * configuration under the security block.
 *
 */
public class MocaSessionManagerFactory {
    public static MocaSessionManager getMocaSessionManager(SystemContext context) {
        if (ClusterUtils.isDatabaseSessionManager(context)) {
            return createDatabaseMocaSessionManager(context);
        }
        else {
            return createInfinispanMocaSessionManager(context);
        }
    }

    /**
     * The stateless manager gets only the domain, trusted domains and salt; the remote timeout and
     * legacy flag are not read on this path.
     */
    public static MocaSessionManager getStatelessMocaSessionManager(SystemContext context) {
        return new ClassicMocaSessionManager(
                getSecurityDomain(context),
                getTrustedDomains(context), getSaltConfig(context)
        );
    }

    /**
     * Determine the defined timeout based on the configuration.  If it is not configured, a
     * sensible default is used.
     * 
     * @param context
     * @return the remote timeout in seconds
     */
    private static int getRemoteTimeout(SystemContext context) {
        // A configured value that is not a whole number makes parseInt throw
        // NumberFormatException; the default gives a window of 86400 seconds.
        return Integer.parseInt(context.getConfigurationElement(
                "security.remote-timeout",
                // Default 24 hour timeout.
                "86400"));
    }

    
    private static boolean allowLegacySessions(SystemContext context) {
        // A missing key allows legacy sessions; any present value other than "true"
        // (case-insensitive) disables them, as Boolean.parseBoolean returns false for it.
        String allowLegacySessionsStr = context.getConfigurationElement("security.allow-legacy-sessions");
        
        // By default, allow the use of legacy sessions.
        return allowLegacySessionsStr == null ? true : Boolean.parseBoolean(allowLegacySessionsStr);
    }

    private static String getSecurityDomain(SystemContext context) {
        return context.getConfigurationElement("security.domain");
    }

    private static String[] getTrustedDomains(SystemContext context) {
        String trustedList = context.getConfigurationElement("security.trusted-domains");
        String[] trustedDomains = null;
        if (trustedList != null) {
           // The list is split on single spaces, so "a.com b.com" gives two entries, while a
           // double space gives an empty entry between them. A missing key returns null rather
           // than an empty array.
           trustedDomains = trustedList.split(" ");
        }
        return trustedDomains;
    }

    private static MocaSessionManager createDatabaseMocaSessionManager(SystemContext context) {
        _logger.info("The system is configured for database backed session persistence.");
        
        // The factory must already be stored as a context attribute keyed by its class name;
        // otherwise startup fails with the exception below.
        ServerContextFactory factory = (ServerContextFactory)context.getAttribute(ServerContextFactory.class.getName());
        
        if (factory == null) {
            throw new SystemConfigurationRuntimeException("The system's ServerContextFactory must be setup prior to the creation of the DatabaseMocaSessionManager.");
        }
        
        // This check asks the factory's database adapter, so a configured ServerContextFactory
        // with no database still gets a working, stateless manager.
        if (factory.getDBAdapter().getDBType() == DBType.NONE) {
            _logger.info("No database is configured.  Switching to stateless session management.");
            return getStatelessMocaSessionManager(context);
        }
        else {
            // Every manager built here gets its own new Hibernate DAO instance.
            return new DatabaseMocaSessionManager(getSecurityDomain(context),
                    getTrustedDomains(context),
                    getRemoteTimeout(context),
                    allowLegacySessions(context),
                    new UserAuthenticationHibernateDAO(),
                    factory,
                    getSaltConfig(context));
        }
    }
    
    private static InfinispanMocaSessionManager createInfinispanMocaSessionManager(SystemContext context) {
        _logger.info("The system is configured for Infinispan backed session persistence.");
        // The fixed name "moca-sessions" is passed to the Infinispan manager together with the
        // same security settings as the database path.
        return new InfinispanMocaSessionManager(getSecurityDomain(context),
                getTrustedDomains(context), "moca-sessions",
                getRemoteTimeout(context), allowLegacySessions(context), getSaltConfig(context));
    }
    
    private static String getSaltConfig(SystemContext context) {
        // This returns whatever the context holds for the key, which may be null when the salt is
        // not configured.
        return context.getConfigurationElement("security.private-session-salt");
    }
    
    private static final Logger _logger = LogManager.getLogger(MocaSessionManagerFactory.class);
}
