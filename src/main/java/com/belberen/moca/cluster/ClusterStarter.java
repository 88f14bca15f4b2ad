package com.belberen.moca.cluster;

import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.cluster.dao.RoleDefinitionDAO;
import com.belberen.moca.cluster.events.GlobalListener;
import com.belberen.moca.cluster.ng.NodeProvider;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.cluster.ng.rpc.JavaRpcCommandProvider;
import com.belberen.moca.cluster.ng.rpc.MulticastRemoteClusterAdmin;
import com.belberen.moca.job.JobConfig;
import com.belberen.moca.job.JobManager;
import com.belberen.moca.server.SpringTools;
import com.belberen.moca.servlet.authorization.MocaWebAuthorization;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.registry.Configurations;
import com.belberen.moca.task.TaskConfig;
import com.belberen.moca.task.TaskManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.manager.EmbeddedCacheManager;
import org.infinispan.notifications.cachemanagerlistener.event.Event;
import org.infinispan.notifications.cachemanagerlistener.event.impl.EventImpl;
import org.infinispan.remoting.transport.Address;
import org.jgroups.Global;
import org.jgroups.JChannel;
import org.jgroups.stack.AddressGenerator;
import org.jgroups.util.PayloadUUID;
import org.springframework.context.ApplicationContext;

/**
 * The server start's steps for the cluster tools and the job and task managers.
 */
public class ClusterStarter {

    /**
     * With registry <code>cluster.name</code> set, before the cache manager is made: the
     * cluster tools ({@link ClusterUtils#setupClusteringTools}), the RPC admin (global
     * attribute), this node's id (moca_node, <code>$LESDIR/data/cluster.node</code>), and the
     * JGroups channel the cache manager's transport uses (global attribute, not connected; its
     * address carries "node name-id" as payload; protocol stack registry
     * <code>cluster.jgroups-config</code>, tcp.xml of JGroups by default).
     */
    public static void setupNode(SystemContext sys) throws Exception {
        // The context returned here supplies the cluster beans used below.
        final ApplicationContext spring = ClusterUtils.setupClusteringTools(sys);
        sys.putAttribute(RpcClusterAdministration.class.getName(),
            spring.getBean(RpcClusterAdministration.class));
        // cluster events come on threads without a context
        sys.putAttribute(NodeDefinitionDAO.class.getName(), ContextRunner.bindContexts(
            NodeDefinitionDAO.class, spring.getBean(NodeDefinitionDAO.class), "cluster-nodes"));

        // The local node definition is read inside a context named cluster-setup.
        NodeDefinition node = ContextRunner.run("cluster-setup", new Callable<NodeDefinition>() {
            @Override
            public NodeDefinition call() {
                return spring.getBean(NodeProvider.class).getLocalNodeDefinition();
            }
        });
        // The display name becomes both the channel's logical name and its address payload.
        final String payload = node.getDisplayName();
        // A JVM-wide system property, set before the channel is made, so the new protocol stack
        // picks up the bind address.
        System.setProperty(Global.BIND_ADDR, Configurations.read(sys, Configurations.clusteringBindAddress()));
        // The channel is only made here, not connected.
        JChannel channel = new JChannel(sys.getConfigurationElement("cluster.jgroups-config", "tcp.xml"));
        channel.setName(payload);
        // Every address this channel generates carries the payload, so other members can see which
        // node it is.
        channel.setAddressGenerator(new AddressGenerator() {
            @Override
            public org.jgroups.Address generateAddress() {
                return PayloadUUID.randomUUID(payload, payload);
            }
        });
        // Must be stored before the cache manager is made; with cluster.name set, making it fails
        // without this attribute.
        sys.putAttribute(JChannel.class.getName(), channel);
        _logger.info("Cluster node {}", node.toStringLong());
    }

    /**
     * After the cache manager: makes the job and task managers (global attributes
     * {@link JobManager#ATTRIBUTE_NAME}, {@link TaskManager#ATTRIBUTE_NAME}) and starts them;
     * without a cluster it stores an RPC admin that runs its commands on this server.
     * In a cluster ({@link ClusterUtils#setupClusterToolsWithContext}) it then registers
     * {@link GlobalListener} on the cache manager, with a {@link ClusterRoleNotifier} of the
     * managers as membership and roles listener and {@link MocaWebAuthorization} as membership
     * listener, starts its role poller and publishes the first view and roles.
     */
    public static void startManagers(final SystemContext sys) throws Exception {
        final boolean clustered = ClusterUtils.isClusteringEnabled();
        ApplicationContext spring;
        if (clustered) {
            // After this call, the ApplicationContext attribute holds the context the managers
            // come from.
            ClusterUtils.setupClusterToolsWithContext(sys, null);
            spring = (ApplicationContext) sys.getAttribute(ApplicationContext.class.getName());
        }
        else {
            // Without a cluster, a child of the server's context with the task and job
            // configurations.
            spring = SpringTools.getContextWithParent(
                (ApplicationContext) sys.getAttribute(ApplicationContext.class.getName()),
                TaskConfig.class, JobConfig.class);
            // Without a cluster, RPC commands run on this server.
            sys.putAttribute(RpcClusterAdministration.class.getName(),
                new MulticastRemoteClusterAdmin(new JavaRpcCommandProvider()));
        }
        final JobManager jobs = spring.getBean(JobManager.class);
        final TaskManager tasks = spring.getBean(TaskManager.class);
        sys.putAttribute(JobManager.ATTRIBUTE_NAME, jobs);
        sys.putAttribute(TaskManager.ATTRIBUTE_NAME, tasks);
        // Bound to contexts because the role poller calls it on threads without one; it is null
        // and unused without a cluster.
        final RoleDefinitionDAO roles = clustered ? ContextRunner.bindContexts(RoleDefinitionDAO.class,
            spring.getBean(RoleDefinitionDAO.class), "cluster-roles") : null;

        // Starting the managers and joining the cluster run in one job-manager context.
        ContextRunner.run("job-manager", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                jobs.start();
                tasks.start();
                if (clustered) {
                    // The cluster is joined only after both managers have started, so the first
                    // roles are activated on running managers.
                    joinCluster(sys, new ClusterRoleNotifier(jobs, tasks), roles);
                }
                return null;
            }
        });
    }

    private static void joinCluster(SystemContext sys, ClusterRoleNotifier notifier,
            RoleDefinitionDAO roles) {
        GlobalListener listener = GlobalListener.getInstance();
        // The listeners are added before the listener is registered and started, so they receive
        // every event it passes on.
        listener.addMembershipListener(notifier);
        listener.addMembershipListener(MocaWebAuthorization.getInstance());
        listener.addRolesListener(notifier);
        EmbeddedCacheManager manager = InfinispanCacheProvider.getInfinispanCacheManager(sys);
        manager.addListener(listener);
        listener.start(roles);
        // the transport starts with the first cache; its first view may have come before the listener
        manager.getCache();
        // A made-up view event with the current members and no old ones, so the listeners see the
        // view even if the real first one came too early.
        listener.viewAccepted(new EventImpl(null, manager, Event.Type.VIEW_CHANGED,
            manager.getMembers(), Collections.<Address>emptyList(), manager.getAddress(),
            manager.getTransport().getViewId()));
        // Publishes the stored roles once, as the first roles change.
        listener.roleChange(new HashSet<RoleDefinition>(roles.readAllWithoutStar()));
    }

    private static final Logger _logger = LogManager.getLogger(ClusterStarter.class);
}
