/*
 * Feeds the cluster listener two view changes by hand. A node DAO over an in-memory map of nodes 1
 * and 2 and a legacy allocation processor are placed in the global system context for it. The
 * first view is accepted, stored as the global ClusterAllocation and reported once to a registered
 * membership listener. The second adds a third address and must leave both the stored allocation
 * and the listener untouched. Setup and teardown put and remove the same global attributes.
 */
package com.belberen.moca.cluster.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterAllocationProcessor;
import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.cluster.ng.allocation.LegacyClusterAllocation;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.infinispan.notifications.cachemanagerlistener.event.Event;
import org.infinispan.notifications.cachemanagerlistener.event.impl.EventImpl;
import org.infinispan.remoting.transport.Address;
import org.infinispan.remoting.transport.jgroups.JGroupsAddress;
import org.jgroups.util.PayloadUUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A view in which a joining node has the id of a member is rejected: the allocation and the
 * listeners keep the previous view.
 */
public class GlobalListenerTest {

    @Before
    public void setUpCluster() {
        for (int id = 1; id <= 2; id++) {
            // Names and URLs are only data for the DAO to return; the remaining constructor
            // arguments are null.
            _nodes.put(id, new NodeDefinition(id, "n" + id, "http://host" + id + ":4500/", null, null, null));
        }
        // Only getNodes and getNode answer here; assignIdAndSave throws, so any path that tries to
        // save a new node fails the test.
        _sys.putAttribute(NodeDefinitionDAO.class.getName(), new NodeDefinitionDAO() {
            @Override
            public Collection<NodeDefinition> getNodes() {
                return _nodes.values();
            }

            @Override
            public NodeDefinition getNode(Integer id) {
                return _nodes.get(id);
            }

            @Override
            public Integer assignIdAndSave(NodeDefinition nodeDefinition) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void update(NodeDefinition nodeDefinition) {
            }

            @Override
            public void delete(Integer id) {
            }
        });
        _sys.putAttribute(ClusterAllocationProcessor.class.getName(), new LegacyClusterAllocation());
        // Node 1 is the local node; any allocation left in the global context is removed so each
        // test starts without one.
        _sys.putAttribute(NodeDefinition.class.getName(), _nodes.get(1));
        _sys.removeAttribute(ClusterAllocation.class.getName());
    }

    @After
    public void tearDownCluster() {
        for (Class<?> type : Arrays.asList(NodeDefinitionDAO.class, ClusterAllocationProcessor.class,
                NodeDefinition.class, ClusterAllocation.class)) {
            _sys.removeAttribute(type.getName());
        }
    }

    @Test
    public void joiningNodeWithAMembersIdIsRejected() {
        GlobalListener listener = new GlobalListener(60);
        final List<ClusterViewChangeEvent> seen = new ArrayList<ClusterViewChangeEvent>();
        listener.addMembershipListener(new ClusterViewChangeEventListener() {
            @Override
            public void notifyMembership(ClusterViewChangeEvent event) {
                seen.add(event);
            }
        });
        // Each address is a random UUID carrying the given payload string.
        Address local = address("n1-1");
        Address second = address("n2-2");

        // The first view has no previous members, so both addresses are joining.
        listener.viewAccepted(view(1, Arrays.asList(local, second), Collections.<Address>emptyList()));
        ClusterAllocation accepted = ServerUtils.globalAttribute(ClusterAllocation.class);
        assertEquals(2, accepted.getClusterNodes().size());
        assertEquals(1, seen.size());

        // another process claims id 2 too
        listener.viewAccepted(view(2, Arrays.asList(local, second, address("copy-2")),
            Arrays.asList(local, second)));
        // No second event, the very same allocation object and still two nodes: the second view
        // changed nothing.
        assertEquals(1, seen.size());
        assertSame(accepted, ServerUtils.globalAttribute(ClusterAllocation.class));
        assertEquals(2, accepted.getClusterNodes().size());
    }

    private static Address address(String payload) {
        return new JGroupsAddress(PayloadUUID.randomUUID(payload, payload));
    }

    /**
     * Builds a VIEW_CHANGED event with the new and old member lists; the first member is passed as
     * the local address and id as the view id.
     */
    private static EventImpl view(int id, List<Address> members, List<Address> old) {
        return new EventImpl(null, null, Event.Type.VIEW_CHANGED, members, old, members.get(0), id);
    }

    /**
     * _sys is the process-wide global context, so anything put into it outlives the test unless
     * tearDownCluster removes it.
     */
    private final SystemContext _sys = ServerUtils.globalContext();
    private final Map<Integer, NodeDefinition> _nodes = new TreeMap<Integer, NodeDefinition>();
}
