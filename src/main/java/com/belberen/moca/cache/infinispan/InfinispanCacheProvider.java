package com.belberen.moca.cache.infinispan;

import com.belberen.moca.server.SystemConfigurationRuntimeException;
import com.belberen.moca.server.exec.SystemContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.configuration.parsing.ConfigurationBuilderHolder;
import org.infinispan.configuration.parsing.ParserRegistry;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;
import org.infinispan.remoting.transport.jgroups.JGroupsTransport;
import org.jgroups.JChannel;

/**
 * Gives the server's one Infinispan cache manager, made on first use from the shipped cache
 * configuration (classpath {@value #CONFIGURATION}) and kept as the global attribute under
 * {@link EmbeddedCacheManager}'s name. The manager is local unless the registry names a cluster
 * (<code>cluster.name</code>); then its transport is the cluster's JGroups channel, made at start
 * before the cache manager and kept as the global attribute under {@link JChannel}'s name.
 */
public class InfinispanCacheProvider {

    public static final String CONFIGURATION = "moca-infinispan.xml";

    /**
     * Synchronized so that concurrent first calls make only one manager; later calls return the
     * stored one.
     */
    public static synchronized EmbeddedCacheManager getInfinispanCacheManager(SystemContext context) {
        EmbeddedCacheManager manager =
                (EmbeddedCacheManager) context.getAttribute(EmbeddedCacheManager.class.getName());
        if (manager != null) {
            return manager;
        }
        ClassLoader loader = InfinispanCacheProvider.class.getClassLoader();
        ConfigurationBuilderHolder holder;
        try (InputStream in = loader.getResourceAsStream(CONFIGURATION)) {
            // getResourceAsStream returns null rather than throwing when the resource is not on
            // the classpath.
            if (in == null) {
                throw new SystemConfigurationRuntimeException("Missing cache configuration " + CONFIGURATION);
            }
            holder = new ParserRegistry(loader).parse(in);
        }
        catch (IOException e) {
            throw new SystemConfigurationRuntimeException("Unable to read " + CONFIGURATION, e);
        }
        String clusterName = context.getConfigurationElement("cluster.name");
        // Without a cluster name, the configuration from the file is used unchanged.
        if (clusterName != null) {
            JChannel channel = (JChannel) context.getAttribute(JChannel.class.getName());
            // ClusterStarter.setupNode stores this channel, so it must run before the first call
            // here.
            if (channel == null) {
                throw new SystemConfigurationRuntimeException("cluster.name is set but the cluster's JGroups channel "
                        + "has not been made (ClusterStarter.setupNode runs before the cache manager)");
            }
            _logger.info("Starting the clustered cache manager of cluster {}", clusterName);
            // Switches the global configuration to clustered, with a transport over the existing
            // channel and the registry's cluster name.
            holder.getGlobalConfigurationBuilder().clusteredDefault().transport()
                    .transport(new JGroupsTransport(channel)).clusterName(clusterName);
        }
        else {
            _logger.info("Starting the local cache manager");
        }
        // The true argument starts the manager before it is returned.
        manager = new DefaultCacheManager(holder, true);
        // The manager is stored only after it was made, so a failed attempt leaves nothing behind
        // and the next call tries again.
        context.putAttribute(EmbeddedCacheManager.class.getName(), manager);
        return manager;
    }

    private static final Logger _logger = LogManager.getLogger(InfinispanCacheProvider.class);
}
