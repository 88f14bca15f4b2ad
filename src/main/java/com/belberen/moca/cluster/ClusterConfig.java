/*
 * Spring configuration that wires the local cluster services: a node definition store keyed by the
 * configured cluster name, file-based node identifiers, local node lookup and creation, legacy
 * role allocation, and an RPC cluster administrator. The RPC command provider is picked from
 * server configuration, and the administrator is built on whichever provider that yields.
 */
package com.belberen.moca.cluster;

import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.cluster.ng.NodeProvider;
import com.belberen.moca.cluster.ng.allocation.LegacyClusterAllocation;
import com.belberen.moca.cluster.ng.config.LocalNodeCreator;
import com.belberen.moca.cluster.ng.config.MocaLocalNodeCreator;
import com.belberen.moca.cluster.ng.dao.FileIdentifierService;
import com.belberen.moca.cluster.ng.dao.LocalNodeProvider;
import com.belberen.moca.cluster.ng.dao.LocalSyntaxNodeDefinitionDAO;
import com.belberen.moca.cluster.ng.dao.NodeIdentifierService;
import com.belberen.moca.cluster.ng.rpc.GroovyRpcCommandProvider;
import com.belberen.moca.cluster.ng.rpc.JavaRpcCommandProvider;
import com.belberen.moca.cluster.ng.rpc.MulticastRemoteClusterAdmin;
import com.belberen.moca.cluster.ng.rpc.RpcCommandProvider;
import com.belberen.moca.server.ServerUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ClusterConfig {

    @Bean
    public NodeDefinitionDAO nodeDefinitionDAO() {
        // Reads cluster.name from the global server context when the bean is created, so that
        // context must already exist before this configuration loads.
        return new LocalSyntaxNodeDefinitionDAO(ServerUtils.globalContext().getConfigurationElement("cluster.name"), "moca_node_id");
    }

    @Bean
    public NodeIdentifierService nodeIdentifierService() {
        return new FileIdentifierService();
    }

    @Bean
    public NodeProvider nodeProvider() {
        return new LocalNodeProvider();
    }

    @Bean
    public LocalNodeCreator localNodeCreator() {
        return new MocaLocalNodeCreator();
    }

    @Bean
    public LegacyClusterAllocation clusterAllocation() {
        return new LegacyClusterAllocation();
    }

    @Bean
    RpcCommandProvider rpcCommandProvider() {
        String type = ServerUtils.globalContext().getConfigurationElement("cluster.rpc-command-provider", "");
        // Only a case-insensitive match of groovy selects Groovy: GROOVY picks it, while an unset
        // element (empty default) or any other text gives the Java provider.
        return "groovy".equalsIgnoreCase(type) ? new GroovyRpcCommandProvider() : new JavaRpcCommandProvider();
    }

    @Bean
    @Autowired
    public RpcClusterAdministration mocaClusterAdmin(RpcCommandProvider rpcCommandProvider) {
        // Spring passes in the rpcCommandProvider bean, so the administrator uses the configured
        // provider.
        return new MulticastRemoteClusterAdmin(rpcCommandProvider);
    }

    public static final String INFINISPAN = "infinispan";
}
