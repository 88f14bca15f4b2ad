package com.belberen.moca.cluster.manager;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.events.ClusterViewChangeEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Naive role manager that is intended to be used when there is no support for
 * clustering and roles are not supported. The benefit to using this is that it
 * has no chance of failure unlike using the standard clustered role manager
 * when clustering is setup incorrectly.
 *
 */
public class NonClusteredRoleManager implements ClusterRoleManager {

    /**
     * Membership changes are ignored because nothing here tracks nodes or roles.
     */
    @Override
    public void notifyMembership(
            ClusterViewChangeEvent clusterViewChangeEvent) {
    }

    @Override
    public void start(Node localNode) {
    }

    @Override
    public void stop() {
    }

    @Override
    public Multimap<Node, RoleDefinition> getClusterRoles() {
        // A fresh empty multimap on each call, so callers may modify it without affecting later
        // results.
        return HashMultimap.create();
    }

    @Override
    public Set<Node> getClusterNodes(RoleDefinition role) {
        // Always empty: with no clustering, no node is reported as running any role.
        return new HashSet<>();
    }
}
