/*
 * Builds the local node's definition from the global system context. The URL is resolved and
 * stored, the name defaults to that URL's host, and the role settings are read from cluster
 * configuration keys.
 */
package com.belberen.moca.cluster.ng.config;

import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.server.InstanceUrl;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;

public class MocaLocalNodeCreator implements LocalNodeCreator {

    @Override
    public NodeDefinition getLocalNodeDefinition() {
        SystemContext sys = ServerUtils.globalContext();
        InstanceUrl url = ClusterUtils.getAndSetLocalNodeUrl(sys);

        String nodeName = ClusterUtils.getLocalNodeName(getDefaultNodeName(url));
        String roleManager = sys.getConfigurationElement("cluster.role-manager", "preferred");
        String roles = sys.getConfigurationElement("cluster.roles");
        String excludeRoles = sys.getConfigurationElement("cluster.exclude-roles");
        // The id starts at -1 until a provider assigns one. The role manager falls back to
        // "preferred" when the key is unset.
        return new NodeDefinition(-1, nodeName, url.toString(), roleManager, roles, excludeRoles);
    }
    
    
    /**
     * Throws on a null URL, so a name is never derived from a missing host.
     */
    static String getDefaultNodeName(InstanceUrl url) {
        if (url == null) {
            throw new IllegalStateException("Invalid url [null]");
        }
        return url.getHostName();
    }

}
