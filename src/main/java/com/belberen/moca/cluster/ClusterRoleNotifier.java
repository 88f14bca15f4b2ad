/*
 * Tracks which roles the current cluster allocation gives this node and pushes the differences to
 * role-aware targets. Both listener callbacks ignore their event and call update, which recomputes
 * the roles, compares them with _roles and, only when they differ, deactivates lost roles and
 * activates gained ones inside a server context. update is synchronized, so events arriving
 * together are applied one after another against a consistent _roles.
 */
package com.belberen.moca.cluster;

import com.belberen.moca.cluster.events.ClusterViewChangeEvent;
import com.belberen.moca.cluster.events.ClusterViewChangeEventListener;
import com.belberen.moca.cluster.events.RolesChangeEvent;
import com.belberen.moca.cluster.events.RolesChangeEventListener;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * After each published allocation (a view or roles change) tells the role-aware objects which
 * roles this node gained (activateRole) and lost (deactivateRole).
 */
public class ClusterRoleNotifier implements ClusterViewChangeEventListener, RolesChangeEventListener {

    public ClusterRoleNotifier(ClusterRoleAware... targets) {
        _targets = Arrays.asList(targets);
    }

    @Override
    public void notifyMembership(ClusterViewChangeEvent event) {
        update();
    }

    @Override
    public void notifyRolesChange(RolesChangeEvent event) {
        update();
    }

    /**
     * Compares the roles the current allocation gives this node with the last ones.
     */
    public synchronized void update() {
        ClusterAllocation allocation = ClusterUtils.getCurrentAllocation();
        NodeDefinition local = ClusterUtils.getLocalNodeDefinition();
        // Without an allocation or a local node definition this node counts as holding no roles,
        // so every role it held is lost.
        Collection<RoleDefinition> allocated = allocation == null || local == null ? null
                : allocation.getRoles(local);
        final Set<RoleDefinition> roles = new TreeSet<RoleDefinition>();
        if (allocated != null) {
            roles.addAll(allocated);
        }
        // Having {A, B} and now {B, C} gives lost {A} and gained {C}.
        final Set<RoleDefinition> lost = new TreeSet<RoleDefinition>(_roles);
        lost.removeAll(roles);
        final Set<RoleDefinition> gained = new TreeSet<RoleDefinition>(roles);
        gained.removeAll(_roles);
        if (lost.isEmpty() && gained.isEmpty()) {
            return;
        }
        _logger.info("Roles of this node: {} (gained {}, lost {})", roles, gained, lost);
        try {
            // Reuses the context bound to this thread, or opens one that commits when the loop
            // returns.
            ContextRunner.call("cluster-roles", new Callable<Void>() {
                @Override
                public Void call() {
                    for (ClusterRoleAware target : _targets) {
                        // Each target has its lost roles deactivated before its gained roles are
                        // activated.
                        for (RoleDefinition role : lost) {
                            target.deactivateRole(role);
                        }
                        for (RoleDefinition role : gained) {
                            target.activateRole(role);
                        }
                    }
                    return null;
                }
            });
        }
        catch (Exception e) {
            // A failing target is only logged, and the targets after it in the list are not
            // notified for this change.
            _logger.error("Unable to apply the roles of this node", e);
        }
        // The new roles are kept even after a failure, so a later update with the same allocation
        // finds no change.
        _roles = roles;
    }

    private final List<ClusterRoleAware> _targets;
    /**
     * Starts empty, so the first update reports every allocated role as gained.
     */
    private Set<RoleDefinition> _roles = new TreeSet<RoleDefinition>();
    private static final Logger _logger = LogManager.getLogger(ClusterRoleNotifier.class);
}
