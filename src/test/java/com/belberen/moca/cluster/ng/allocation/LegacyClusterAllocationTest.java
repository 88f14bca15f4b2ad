/*
 * Checks how LegacyClusterAllocation.allocate spreads roles over small node lists built by node().
 * Each node's roles are compared with roles parsed from a comma list by
 * NodeDefinitionUtils.getRolesFromConfig. Results are wrapped in TreeSets, so the order in which
 * getRoles returns roles does not matter. The manager string of each node is "fixed", "preferred"
 * or "dynamic", and the last argument of node() is its exclusion list.
 */
package com.belberen.moca.cluster.ng.allocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.cluster.ng.dao.NodeDefinitionUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Role allocation for fixed, preferred and dynamic nodes.
 */
public class LegacyClusterAllocationTest {

    @Test
    public void fixedNodesTakeOnlyTheirRolesOthersShareTheRest() {
        // A "fixed" node naming R1 is expected to end with exactly R1 and nothing from the shared
        // pool.
        NodeDefinition fixed = node(1, "fixed", "R1", null);
        NodeDefinition preferred = node(2, "preferred", "R2", null);
        // The dynamic node names R3 and excludes R4, so R4 can only go to the preferred node.
        NodeDefinition dynamic = node(3, "dynamic", "R3", "R4");
        ClusterAllocation allocation = new LegacyClusterAllocation().allocate(
            Arrays.asList(fixed, preferred, dynamic), roles("R1,R2,R3,R4,R5"));

        assertEquals(roles("R1"), new TreeSet<RoleDefinition>(allocation.getRoles(fixed)));
        // R4 is excluded by the dynamic node, so the preferred one takes it; R5 goes to the less loaded choice
        assertEquals(roles("R2,R4"), new TreeSet<RoleDefinition>(allocation.getRoles(preferred)));
        // The dynamic node gets its named R3 plus R5, so the two sharing nodes end with two roles
        // each.
        assertEquals(roles("R3,R5"), new TreeSet<RoleDefinition>(allocation.getRoles(dynamic)));
    }

    @Test
    public void aRoleNamedByFixedAndDynamicNodesRunsOnBothAndOnlyFixedNodesLeaveRolesOut() {
        NodeDefinition fixedA = node(1, "fixed", "R1", null);
        NodeDefinition dynamic = node(2, "dynamic", "R1", null);
        // R9 is not among the allocated roles R1,R2, so this fixed node gets nothing.
        NodeDefinition fixedB = node(3, "fixed", "R9", null);
        ClusterAllocation allocation = new LegacyClusterAllocation().allocate(
            Arrays.asList(fixedA, dynamic, fixedB), roles("R1,R2"));

        assertEquals(roles("R1"), new TreeSet<RoleDefinition>(allocation.getRoles(fixedA)));
        assertEquals(roles("R1,R2"), new TreeSet<RoleDefinition>(allocation.getRoles(dynamic)));
        assertTrue(allocation.getRoles(fixedB).isEmpty());
        // R1 runs on fixedA and on the dynamic node, two nodes, rather than on the fixed node
        // alone.
        assertEquals(2, allocation.getClusterNodes(new RoleDefinition("R1")).size());
    }

    private static NodeDefinition node(int id, String manager, String roles, String exclude) {
        return new NodeDefinition(id, "n" + id, "http://host" + id + ":4500/", manager, roles, exclude);
    }

    private static Collection<RoleDefinition> roles(String list) {
        return NodeDefinitionUtils.getRolesFromConfig(list);
    }
}
