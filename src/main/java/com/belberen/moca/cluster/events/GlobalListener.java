/*
 * Turns Infinispan cluster view changes and periodic role table reads into cluster events,
 * recalculates the role allocation from the latest of each, and notifies registered listeners.
 * View changes come in through viewAccepted, which works out joiners and leavers and passes the
 * event to topologyChangeInternal; role changes come from a scheduled poller that feeds
 * roleChange, which diffs against the last known roles. Both paths record their newest event in an
 * atomic reference and then call publishAllocation, which reads both latest events, validates node
 * URLs and IDs, and stores the allocation in the global server context. Both public entry points
 * are synchronized on the instance, and one counter numbers both kinds of event. Membership
 * listeners run on the calling thread, while role listeners run on a fixed pool.
 */
package com.belberen.moca.cluster.events;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Sets;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.MadUtil;
import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterAllocationProcessor;
import com.belberen.moca.cluster.ClusterConfigurationViolationException;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.JoiningNodeDuplicateIDException;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.UnknownClusterMemberException;
import com.belberen.moca.cluster.dao.RoleDefinitionDAO;
import com.belberen.moca.cluster.infinispan.InfinispanNode;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.mad.ClusterMemberProbe;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.task.TaskConfig;
import com.belberen.moca.util.DaemonThreadFactory;
import com.belberen.moca.util.ExceptionSuppressingRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.notifications.Listener;
import org.infinispan.notifications.cachemanagerlistener.annotation.Merged;
import org.infinispan.notifications.cachemanagerlistener.annotation.ViewChanged;
import org.infinispan.notifications.cachemanagerlistener.event.ViewChangedEvent;
import org.infinispan.remoting.transport.Address;
import org.jgroups.View;

/**
 * Declared asynchronous, so Infinispan delivers view notifications to this listener without
 * blocking its own notifying thread.
 */
@Listener(sync=false)
public class GlobalListener {

    
    public GlobalListener(long syncSeconds) {
        _syncSeconds = syncSeconds;
    }

    /**
     * Adds a listener for receiving notification of membership changes. Currently listener is not removable.
     * @param listener The listener to add
     */
    public void addMembershipListener(ClusterViewChangeEventListener listener) {
        _membershipListeners.add(listener);
    }
    
    /**
     * Adds a listener for receiving notification of load changes. Currently listener is not removable.
     * @param listener The listener to add
     */
    public void addRolesListener(RolesChangeEventListener listener) {
        _loadListeners.add(listener);
    }

    /**
     * Must run before the first poll, because the poller reads the role DAO set here; the first
     * poll fires only after one full interval of _syncSeconds. An exception escaping a run of
     * scheduleAtFixedRate would cancel every later run, which is why the task is wrapped.
     */
    public void start(RoleDefinitionDAO roleDao) {
        _roleDao = roleDao;

        //This allows old infinispan clustering instances to be started safely
        if(!ClusterUtils.isLegacyInfinispanClustering()) {
            // If enabled, kicks off background thread that will hit the Roles table for changes on a regular interval
            _scheduler.scheduleAtFixedRate(
                    new ExceptionSuppressingRunnable(new RolePollingRunnable(), _logger),
                    _syncSeconds,
                    _syncSeconds,
                    TimeUnit.SECONDS
            );
        }
    }

    /**
     * After shutdown, role listener tasks already queued on the pool still run, but no new ones
     * are accepted.
     */
    void cleanup() {
        _scheduler.shutdown();
        _pool.shutdown();
    }

    /**
     * Handles both merge and ordinary view changes; a merge is only flagged through
     * event.isMergeView().
     */
    @Merged
    @ViewChanged
    public void viewAccepted(ViewChangedEvent event) {
        _logger.info("View Changed Event: " + event);
        List<Address> current = event.getNewMembers();
        List<Address> old = event.getOldMembers();
        Address local = event.getLocalAddress();
        List<Node> nodes = new ArrayList<>(current.size());
        for (Address member : current) {
            nodes.add(new InfinispanNode(member));
        }
        List<Node> unmodifiableMembers = Collections.unmodifiableList(nodes);

        // Leavers are old members missing from the new view and joiners are new members missing
        // from the old one; with old [A, B] and new [B, C], leavers is [A] and joiners is [C].
        List<Address> oldCopy = new ArrayList<>(old);
        oldCopy.removeAll(current);
        List<Node> leavers = new ArrayList<>(oldCopy.size());
        for (Address member : oldCopy) {
            leavers.add(new InfinispanNode(member));
        }
        List<Node> unmodifiableLeavers = Collections.unmodifiableList(leavers);

        List<Address> curCp = new ArrayList<>(current);
        curCp.removeAll(old);
        List<Node> joiners = new ArrayList<>(curCp.size());
        for (Address member : curCp) {
            joiners.add(new InfinispanNode(member));
        }
        List<Node> unmodifiableJoiners = Collections.unmodifiableList(joiners);

        // The sequence comes from the counter shared with role events, so view and role events
        // together get one increasing order, while the view id comes from Infinispan and is
        // checked against JGroups next.
        ClusterViewChangeEvent clusterViewChangeEvent =
                new ClusterViewChangeEvent(new InfinispanNode(local), unmodifiableMembers, unmodifiableJoiners,
                        unmodifiableLeavers, event.isMergeView(), _eventCounter.getAndIncrement(), event.getViewId());
        checkEventStaleness(clusterViewChangeEvent);
        topologyChangeInternal(clusterViewChangeEvent);
    }
    
    /**
     * Internal synchronized call into event firing
     */
    synchronized void topologyChangeInternal(ClusterViewChangeEvent clusterViewChangeEvent) {
        _logger.info("Topology changed: " + clusterViewChangeEvent);

        Exception exception = null;

        //Only notify the allocator if we're in new clustering mode
        if(!ClusterUtils.isLegacyInfinispanClustering()) {

            //Save it for the next time it's needed
            ClusterViewChangeEvent previousEvent = _lastViewEvent.getAndSet(clusterViewChangeEvent);

            try {
                //Publish allocation
                publishAllocation(true);
            } catch (UnknownClusterMemberException e) {

                exception = e;

                // Restore the previous view
                _lastViewEvent.set(previousEvent);

                _logger.error("Possible clustering configuration mismatch.", e);
                _logger.error("Rejecting new cluster view in favor of previous view.");
            }
        }

        if(exception == null) {

            //Now alert all listeners
            for (ClusterViewChangeEventListener listener : _membershipListeners) {
                // Each listener is called on this thread while the lock is held, and its
                // exceptions are logged so the others are still notified.
                try {
                    listener.notifyMembership(clusterViewChangeEvent);
                } catch (Exception ex) {
                    _logger.error(String.format("Execution of cluster membership listener %s ended in an exception", listener), ex);
                }
            }
        }
    }

    /**
     * Logs if the view id of the given event differs from the current view id reported by JGroups.
     */
    private void checkEventStaleness(ClusterViewChangeEvent event) {
        // Only logs; a mismatch changes nothing, and the check is skipped when either the event or
        // the JGroups view is null.
        View jgroupsView = ClusterUtils.getJGroupsView();
        if (event != null && jgroupsView != null) {
            long mocaViewId = event.getViewId();
            long jgroupsViewId = jgroupsView.getViewId().getId();
            if (mocaViewId != jgroupsViewId) {
                _logger.warn("Last event is stale: moca view id {} jgroups view id {}" +
                                "  last event: {}, jgroups view: {}", mocaViewId, jgroupsViewId,
                        event, jgroupsView);
            }
            else {
                _logger.trace("Moca view id {} matches jgroups view id {}", mocaViewId, jgroupsViewId);
            }
        }
    }

    /**
     * Compare the given roles to the last known roles and, if there is a change,
     * recalculate and publish the node allocation and broadcast an event.
     *
     */
    public synchronized void roleChange(Set<RoleDefinition> allRoles) {

        // The first call has no previous event, so every role is reported as added and none as
        // removed.
        RolesChangeEvent rolesChangeEvent = _lastLoadEvent.get();


        if (rolesChangeEvent == null) {

            //Fire an event stating that all repository entries changed
            roleChangeInternal(allRoles, allRoles, Collections.<RoleDefinition>emptySet());

        }
        else {

            Set<RoleDefinition> previousRoles = rolesChangeEvent.getCurrentRoles();

            // An unchanged role set produces no event, no allocation and no notification, which
            // keeps each poll cheap when nothing changed.
            if (previousRoles.equals(allRoles)) return;


            // Set views over both sets; with previous {A, B} and current {B, C}, added is {C} and
            // removed is {A}. roleChangeInternal copies them, so later changes to the inputs do
            // not leak into the event.
            Sets.SetView<RoleDefinition> added = Sets.difference(allRoles, previousRoles);
            Sets.SetView<RoleDefinition> removed = Sets.difference(previousRoles, allRoles);

            //Fire an event describing the changes.
            roleChangeInternal(allRoles, added, removed);

        }

    }
    
    /**
     * Reached through roleChange, which holds the instance lock; this method takes no lock of its
     * own.
     */
    void roleChangeInternal(Collection<RoleDefinition> current, Collection<RoleDefinition> added, Collection<RoleDefinition> removed) {

        //This method is a no-op in old infinispan clustering
        if(ClusterUtils.isLegacyInfinispanClustering()) {
            return;
        }

        final RolesChangeEvent rolesChangeEvent = new RolesChangeEvent(Collections.unmodifiableSet(new HashSet<>(current)),
                                                                       Collections.unmodifiableSet(new HashSet<>(added)),
                                                                       Collections.unmodifiableSet(new HashSet<>(removed)),
                                                                       _eventCounter.getAndIncrement());
        _logger.info("Roles changed: " + rolesChangeEvent);

        // Recorded before publishing so the allocation uses the new roles; unlike the view path,
        // this is not undone when publishing fails.
        _lastLoadEvent.set(rolesChangeEvent);

        try {
            //Calculate & publish allocation
            publishAllocation(false);
        } catch (UnknownClusterMemberException e) {

            _logger.error("Possible clustering configuration mismatch.", e);

            // A failure here stops role listeners from being notified and passes the error on to
            // the caller.
            throw new IllegalStateException("Unknown node in the cluster.", e);
        }

        for (final RolesChangeEventListener listener : _loadListeners) {

            // Each listener is notified on its own pool task, so listeners may run concurrently
            // and after this method has returned.
            _pool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.notifyRolesChange(rolesChangeEvent);
                    }
                    catch (Exception ex) {
                        _logger.error(String.format("Execution of cluster load listener %s ended in an exception", listener), ex);
                    }
                }
            });
        }

    }

    /**
     * Derives the allocation from the latest recorded view and roles, treating a missing event as
     * no members or no roles, and publishes it under the ClusterAllocation class name in the
     * global context. Only topology changes refresh the cluster member probe.
     * IllegalArgumentException, IllegalStateException and duplicate joining IDs are reported as
     * UnknownClusterMemberException.
     */
    public void publishAllocation(boolean isTopologyChanged) throws UnknownClusterMemberException {
        // First get our allocator
        ClusterAllocationProcessor allocator = ServerUtils.globalAttribute(ClusterAllocationProcessor.class);
        RolesChangeEvent rolesChangeEvent = _lastLoadEvent.get();
        ClusterViewChangeEvent clusterViewChangeEvent = _lastViewEvent.get();
        Set<RoleDefinition> currentRoles = rolesChangeEvent != null ?
                rolesChangeEvent.getCurrentRoles() : new HashSet<RoleDefinition>();
        List<Node> members = clusterViewChangeEvent != null ?
                clusterViewChangeEvent.getMembers() : new ArrayList<Node>();
        List<Node> joiners = clusterViewChangeEvent != null ?
            clusterViewChangeEvent.getJoiners() : new ArrayList<Node>();
        try {
            Collection<NodeDefinition> nodeDefinitions =
                    ClusterUtils.translateNodes(members);
            Collection<NodeDefinition> joiningNodes = ClusterUtils.translateNodes(joiners);
            checkUrls(nodeDefinitions);
            checkNodeIds(nodeDefinitions, joiningNodes, ClusterUtils.getLocalNodeDefinition());
            ClusterAllocation allocation =
                    allocator.allocate(nodeDefinitions, currentRoles);
            // Add the allocation to the context
            ServerUtils.globalContext().putAttribute(
                    ClusterAllocation.class.getName(), allocation);
            _logger.info("Publishing role allocation " + allocation);
            if (isTopologyChanged) {
                _clusterAnnotatedMembersProbe.update(nodeDefinitions);
            }
        }
        catch (IllegalArgumentException e) {
            _logger.error("Unknown address.", e);
            throw new UnknownClusterMemberException("Unknown address.", e);
        }
        catch (IllegalStateException e) {
            _logger.error("Unable to find node definition.", e);
            throw new UnknownClusterMemberException("Unable to find node definition.", e);
        }
        catch (ClusterConfigurationViolationException e) {
            // A local node joining with a duplicate ID is treated as unrecoverable and ends the
            // process with status 1.
            _logger.fatal("Please fix the configuration issue and then restart the cluster.", e);
            System.exit(1);
        }
        catch (JoiningNodeDuplicateIDException e) {
            _logger.error(e);
            throw new UnknownClusterMemberException("A node with an Id already in the cluster attempted to join.", e);
        }
        
    }

    /**
     * Groups node definitions by their sequence number and fails on the first number held by more
     * than one node. If the local node is among the joiners and is in that group, the error is a
     * configuration violation; otherwise it is a rejected joining node. For example, with
     * sequences 1, 2 and 2, where the local node has 2 and is joining, a
     * ClusterConfigurationViolationException is thrown.
     */
    protected static void checkNodeIds(Collection<NodeDefinition> nodeDefinitions, Collection<NodeDefinition> joiners, NodeDefinition localDef)
            throws ClusterConfigurationViolationException, JoiningNodeDuplicateIDException
    {
        // Sized for one key per node and one value per key, the expected case when all IDs are
        // distinct.
        ArrayListMultimap<Integer, NodeDefinition> idss = ArrayListMultimap.create(nodeDefinitions.size(), 1);
        for (NodeDefinition nodeDefinition : nodeDefinitions) {
            idss.put(nodeDefinition.getSequence(), nodeDefinition);
        }
        for (Map.Entry<Integer, Collection<NodeDefinition>> integerCollectionEntry : idss
                .asMap().entrySet()) {
            Collection<NodeDefinition> nodes = integerCollectionEntry.getValue();
            if (nodes.size() > 1) {
                if (joiners.contains(localDef) && nodes.contains(localDef)) {
                    // The local node is joining with an ID that another node already has
                    throw new ClusterConfigurationViolationException(
                            "Node IDs match on nodes " + nodes + ". "
                            + "This is usually caused by sharing a common LESDIR across multiple installs, which is not allowed. "
                            + "Please delete the LESDIR/data/cluster.node files on these nodes and restart the cluster.");
                }
                throw new JoiningNodeDuplicateIDException("A node has attempted to join the cluster, but has been rejected"
                        + " due to having a node ID that already exists in the current published allocation.");
            }
        }
    }

    protected static void checkUrls(Collection<NodeDefinition> nodeDefinitions)
    {
        // A single-node setup is never warned about, and a warning is logged only when clustering
        // is enabled.
        if (nodeDefinitions.size() > 1) {
            for (NodeDefinition node : nodeDefinitions) {
                String hostname = node.getUrl().getHostName();

                // Locale.ROOT keeps the lowercasing independent of the default locale, so the
                // localhost match behaves the same everywhere.
                if (ClusterUtils.isClusteringEnabled() && hostname.toLowerCase(Locale.ROOT).contains("localhost"))
                {
                    _logger.warn("Node [" + node + "] registry entry [SERVER].url contains localhost."
                            + " This is not a recommended configuration."
                            + " In the MOCA registry please set [SERVER].url entry to an externally-addressable address.");
                }
            }
        }
    }
    
    /**
     * Runs every _syncSeconds on the scheduler thread; each run checks view staleness, then
     * re-reads every role except the star ones and lets roleChange decide whether anything
     * changed.
     */
    private class RolePollingRunnable implements Runnable {
        @Override
        public void run() {
            _logger.trace("Running {}", getClass().getSimpleName());

            //Check if infinispan's view id hasn't updated correctly
            checkEventStaleness(_lastViewEvent.get());


            List<RoleDefinition> readAllWithoutStar = _roleDao.readAllWithoutStar();
            roleChange(new HashSet<>(readAllWithoutStar));
        }
    }

    /**
     * The instance is created on the first call, through class initialization of the holder, with
     * the default task sync time as its polling interval.
     */
    public static GlobalListener getInstance() {
        _logger.debug("Creating event listener.");
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        static final GlobalListener INSTANCE = new GlobalListener(
                TaskConfig.defaultTaskSyncTime());

        static {
            MadMetrics.getFactory()
                    .register(_clusterMemberAnnotatedProbeName,
                            _clusterAnnotatedMembersProbe);
        }
    }

    private static final ClusterMemberProbe _clusterAnnotatedMembersProbe = new ClusterMemberProbe(30);

    private static final MadName _clusterMemberAnnotatedProbeName = MadUtil
            .name("com.belberen.moca", "Cluster", "cluster-members");

    private static final Logger _logger = LogManager
            .getLogger(GlobalListener.class);
    
    /**
     * Copy-on-write lists let listeners be added while a notification loop is iterating.
     */
    private final List<ClusterViewChangeEventListener> _membershipListeners = new CopyOnWriteArrayList<>();
    
    private final List<RolesChangeEventListener> _loadListeners = new CopyOnWriteArrayList<>();
    
    /**
     * Numbers the pool threads, as in ClusterEventThread-0, ClusterEventThread-1.
     */
    private final AtomicLong _threadCounter = new AtomicLong();
    
    /**
     * Shared by view and role events, so sequence numbers are unique across both kinds.
     */
    private final AtomicLong _eventCounter = new AtomicLong();
    
    /**
     * Latest accepted view and latest role event, both read by publishAllocation to build the
     * allocation.
     */
    private final AtomicReference<ClusterViewChangeEvent> _lastViewEvent = new AtomicReference<>();

    private final AtomicReference<RolesChangeEvent> _lastLoadEvent = new AtomicReference<>();
    
    /**
     * Volatile because start sets it on one thread while the poller thread reads it.
     */
    private volatile RoleDefinitionDAO _roleDao;
    
    private ExecutorService _pool = createPool();
    
    private ExecutorService createPool() {
        // Role listener notifications share these 10 threads.
        ExecutorService pool = Executors.newFixedThreadPool(10,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, getThreadName());
                    }
                });
        return pool;
    }
    
    private String getThreadName() {
        return "ClusterEventThread-" + _threadCounter.getAndIncrement();
    }
    
    private final ScheduledExecutorService _scheduler = 
            Executors.newSingleThreadScheduledExecutor(
                   new DaemonThreadFactory("EventSystem-RolePoller", false));

    private final long _syncSeconds;

    
}
