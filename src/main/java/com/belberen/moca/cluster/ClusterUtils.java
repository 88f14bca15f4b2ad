/*
 * Static helpers that read cluster state from the global system context: configuration flags, the
 * local node, allocation and URL attributes, and the JGroups channel view. Member addresses become
 * node definitions in steps. The payload is pulled out of the Infinispan or JGroups address,
 * members carrying the daemon identifier are skipped, and the numeric suffix after the last hyphen
 * is used as the sequence for the node definition lookup. The two setup methods each layer a child
 * Spring context and publish its beans as context attributes keyed by class name.
 * setupClusteringTools stores the Spring context that setupClusterToolsWithContext reads when it
 * is passed null, so it must run first.
 */
package com.belberen.moca.cluster;

import com.google.common.net.InetAddresses;
import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.cluster.dao.RoleDefinitionDAO;
import com.belberen.moca.cluster.infinispan.InfinispanNode;
import com.belberen.moca.cluster.ng.NodeProvider;
import com.belberen.moca.cluster.ng.dao.LocalNodeProvider;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.cluster.ng.task.DaemonContextNode;
import com.belberen.moca.job.JobConfig;
import com.belberen.moca.job.cluster.ClusterJobConfig;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.server.InstanceUrl;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.SpringTools;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.task.TaskConfig;
import com.belberen.moca.task.cluster.ClusterTaskConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.remoting.transport.jgroups.JGroupsAddress;
import org.jgroups.JChannel;
import org.jgroups.View;
import org.jgroups.util.PayloadUUID;
import org.springframework.context.ApplicationContext;

public class ClusterUtils {

    /**
     * Default for cluster.mode, so a missing setting means the legacy Infinispan mode is off.
     */
    public static final String MOCA_MODE = "moca";
    public static final String INFINISPAN_MODE = "infinispan";
    
    /**
     * The leader is simply the first entry of the member list, compared with Node.equals; an empty
     * list throws IndexOutOfBoundsException.
     */
    public static boolean isLeader(Node local, List<Node> members){
        return local.equals(members.get(0));
    }
    
    /*
     * Return true if Infinispan clustering is enabled and cluster.mode is set to infinispan
     */
    public static boolean isLegacyInfinispanClustering(){
        SystemContext systemContext = ServerUtils.globalContext();
        // Both conditions are needed: cluster.name must be set, and cluster.mode must equal
        // "infinispan" ignoring case; an unset mode falls back to "moca" and yields false.
        return isClusteringEnabled() && systemContext.getConfigurationElement("cluster.mode", MOCA_MODE).equalsIgnoreCase(INFINISPAN_MODE);
    }
    
    /**
     * Returns whether the user authentication provider is set to database
     */
    public static boolean isDatabaseSessionManager(SystemContext context) {
        // Defaults to "infinispan", so only an explicit "database" value, in any case, returns
        // true.
        String authManagerConfig = context.getConfigurationElement(
                        "server.user-auth-persistence-provider", "infinispan");
        
        return "database".equalsIgnoreCase(authManagerConfig);
    }
    
    public static ClusterAllocation getCurrentAllocation() {
        final SystemContext systemContext = ServerUtils.globalContext();

        // Null until setupClusteringTools has stored the allocation bean under this key.
        return (ClusterAllocation) systemContext
                .getAttribute(ClusterAllocation.class.getName());
    }

    public static Node getLocalNode() {
        final SystemContext systemContext = ServerUtils.globalContext();
        return (Node) systemContext.getAttribute(Node.class.getName());
    }
    
    /**
     * Parses server.url only on the first call and caches the result as a context attribute, so
     * later calls return the cached URL even if the configuration changes.
     */
    public static InstanceUrl getAndSetLocalNodeUrl(SystemContext context) {
        InstanceUrl url = (InstanceUrl) context
            .getAttribute(InstanceUrl.class.getName());

        if (url == null) {
            String urlString = context.getConfigurationElement("server.url");

            url = InstanceUrl.fromChars(urlString);
            
            context.putAttribute(InstanceUrl.class.getName(), url);
        }

        return url;
    }
    
    /**
     * Null until setupClusterToolsWithContext has stored the local node definition.
     */
    public static NodeDefinition getLocalNodeDefinition(){
        final SystemContext systemContext = ServerUtils.globalContext();
        
        return (NodeDefinition) systemContext.getAttribute(NodeDefinition.class.getName());
    }
    
    /**
     * Returns the node definitions of the passed members.
     * 
     * @throws IllegalStateException
     *             if a member's ID or node definition cannot be found
     */
    public static Collection<NodeDefinition> translateNodes(List<Node> members) throws IllegalStateException {
        // Size the new list up front to avoid copying while it grows
        final List<NodeDefinition> nodeDefinitions = new ArrayList<>(members.size());
        
        // The DAO is published by setupClusteringTools. Output keeps member order, but members
        // without a payload or with the daemon marker are dropped silently, so the result can be
        // shorter than the input.
        NodeDefinitionDAO nodeDefinitionDAO = ServerUtils.globalAttribute(NodeDefinitionDAO.class);
        
        for (Node member : members) {
            String jGroupsAddress = getPayloadAddress(member);
            if (jGroupsAddress == null) {
                continue;
            }
            
            if (isNodeWithDaemonIdentifier(jGroupsAddress)) {
                _logger.debug("Skipping daemon task for allocation [" + member.toString() + "]");
                continue;
            }
            
            NodeDefinition node;
            try {
                // For example, payload "app1-3" parses to sequence 3, which keys the lookup; a
                // malformed payload is rethrown as IllegalStateException with the parse error as
                // cause.
                node = nodeDefinitionDAO.getNode(parseSequence(jGroupsAddress));
            } catch (IllegalArgumentException  e) {
                throw new IllegalStateException("Unable to find ID for node [" + jGroupsAddress + "]", e);
            }
            if (node == null) {
                throw new IllegalStateException("Unable to find node definition for node [" + member + "]");
            }
            
            nodeDefinitions.add(node);
        }
        
        return nodeDefinitions;
    }
    
    /**
     * Gets the payload portion of the address or null if the payload could not
     * be located
     */
    public static String getPayloadAddress(Node member) {
        // First of three overloads that unwrap Node, then Infinispan address, then JGroups
        // address; at each level an unexpected type is logged as a warning and yields null instead
        // of throwing.
        if (!(member instanceof InfinispanNode)) {
            _logger.warn("Unknown node type [" + member.getClass() + "]");
            return null;
        }
    
        return getPayloadAddress(((InfinispanNode)member).getAddress());
    }
    
    /**
     * Gets the payload portion of the address or null if the payload could not
     * be located
     */
    public static String getPayloadAddress(org.infinispan.remoting.transport.Address infAddress) {
        if (!(infAddress instanceof JGroupsAddress)) {
            _logger.warn("Unknown JGroups address type [" + infAddress.getClass()
                    + "] for node [" + infAddress.toString() + "]");
            return null;
        }
    
        return getPayloadAddress(((JGroupsAddress)infAddress).getJGroupsAddress());
    }
    
    /**
     * Gets the payload portion of the address or null if the payload could not
     * be located
     */
    public static String getPayloadAddress(org.jgroups.Address jGroupsAddress) {
        // Only PayloadUUID addresses carry a payload; other JGroups address types end the chain
        // with null.
        if (!(jGroupsAddress instanceof PayloadUUID)) {
            _logger.warn("Unknown JGroups address UUID type ["
                    + jGroupsAddress.getClass() + "] for node ["
                    + jGroupsAddress.toString() + "]");
            return null;
        }
        PayloadUUID payloadUUID = (PayloadUUID) jGroupsAddress;
    
        // When the payload is null, the address's own string form is returned instead, so a
        // non-null PayloadUUID never yields null.
        String payload = payloadUUID.getPayload();
        
        // Fall back to the full address when no payload is set
        return payload == null ? jGroupsAddress.toString() : payload;
    }

    /**
     * Throws when no channel has been stored, but returns null when the current view has no member
     * whose sequence matches the definition.
     */
    public static Node translateNodeDef(NodeDefinition nodeDef) {
        JChannel jChannel = ServerUtils.globalAttribute(JChannel.class);
        if (jChannel == null) {
            throw new IllegalStateException("Clustering not set up yet. Cannot translate definitions.");
        }
        View view = jChannel.getView();
        return findNode(view, nodeDef);
    }
    
    /**
     * Unlike translateNodeDef and getDaemonNodesInCluster, a missing channel yields null rather
     * than an exception.
     */
    public static View getJGroupsView() {
        JChannel jChannel = ServerUtils.globalAttribute(JChannel.class);
        if (jChannel == null) {
            return null;
        }
        return jChannel.getView();
    }

    /**
     * Returns whether clustering has been enabled for this server.
     */
    public static boolean isClusteringEnabled() {
        // Clustering is switched on purely by cluster.name being present; any non-null value, even
        // an empty string, counts as enabled.
        return ServerUtils.globalContext().getConfigurationElement("cluster.name") != null;
    }

    /**
     * Returns whether we are in task mode context
     */
    public static boolean isTaskModeContext() {
        SystemContext system = ServerUtils.globalContext();
        // A missing attribute means false; the null check comes before unboxing to avoid a
        // NullPointerException.
        Boolean taskMode = (Boolean) system.getAttribute("moca-task-mode");
        return taskMode != null && taskMode;
    }

    /**
     * @param address
     *            Expect JGroups address string in the form of:
     *            nodename-unique-sequence-number
     *            
     * @return nodename(D)-unique-sequence-number
     * @throws IllegalArgumentException
     *             if the address is not in the correct format
     */
    public static String addDaemonIdentifierToChannel(String address)
            throws IllegalArgumentException {

        // Splits at the last hyphen, so "web-a-7" becomes "web-a(D)-7" and "app1-7" becomes
        // "app1(D)-7". Null, empty, hyphen-free input, or an empty name or sequence (for example
        // "-7" or "app1-") throws. The sequence is not checked to be numeric here.
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }

        int split = address.lastIndexOf('-');

        if (split == -1) {

            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }

        String name = address.substring(0, split);
        String sequence = address.substring(split + 1);

        if (name.isEmpty() || sequence.isEmpty()) {
            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }

        return name + "(D)" + '-' + sequence;

    }

    public static boolean isNodeWithDaemonIdentifier(String address) {
        // The whole string must match, so "app1(D)-7" is a daemon address and "app1-7" is not;
        // null is treated as not a daemon.
        return address == null ? false : _daemonPattern.matcher(address)
                .matches();
    }

    public static List<DaemonContextNode> getDaemonNodesInCluster() throws IllegalStateException {
        // Throws when no channel is stored, unlike getJGroupsView, which returns null.
        JChannel jChannel = (JChannel) ServerUtils.globalContext()
                .getAttribute(JChannel.class.getName());
        if (jChannel == null) {
            throw new IllegalStateException("No JGroups channel configured.");
        }

        return getDaemonNodesInCluster(jChannel.getView());
    }

    protected static List<DaemonContextNode> getDaemonNodesInCluster(
            View view) {

        // Members whose payload is null fail the daemon check and are left out; each match wraps
        // the raw JGroups address in a new DaemonContextNode.
        List<org.jgroups.Address> members = view.getMembers();
        List<DaemonContextNode> processes = new ArrayList<>();

        for (org.jgroups.Address member : members) {
            if (isNodeWithDaemonIdentifier(getPayloadAddress(member))) {
                processes.add(new DaemonContextNode(member));
            }
        }

        return processes;
    }

    public static RpcClusterAdministration getRpcAdmin() throws IllegalStateException {
        // Fails fast instead of returning null, so callers need not check for a missing admin
        // bean.
        RpcClusterAdministration rpcClusterAdministration = ServerUtils.globalAttribute(RpcClusterAdministration.class);
        if (rpcClusterAdministration == null) {
            throw new IllegalStateException("RPC admin is not available yet!");
        }
        return rpcClusterAdministration;
    }

    /**
     * Returns a new wrapper for the first non-daemon member whose parsed sequence equals the
     * definition's sequence. A null payload or unparsable suffix throws IllegalArgumentException
     * from parseSequence; it is logged and that member is skipped, so one bad member does not stop
     * the search.
     */
    static Node findNode(View view, NodeDefinition node) {
        for (org.jgroups.Address address : view.getMembers()) {
            try {
                String payload = getPayloadAddress(address);
                if (isNodeWithDaemonIdentifier(payload)) {
                    continue;
                }
                int memberId = parseSequence(payload);
                if (node.getSequence() != memberId) {
                    continue;
                }
                return new InfinispanNode(new JGroupsAddress(address));
            } catch (IllegalArgumentException e) {
                _logger.warn("Node with invalid address in the cluster ["
                        + address.toString() + "]");
            }
        }

        return null;
    }

    /**
     * Parses the text after the last hyphen as an int: "app1-12" gives 12. "app1" (no hyphen),
     * "app1-x" and "a-99999999999" (out of int range) all throw IllegalArgumentException.
     * "app1(D)-7" would give 7, which is why callers filter daemon addresses first.
     */
    public static int parseSequence(String address)
            throws IllegalArgumentException {
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }

        int split = address.lastIndexOf('-');

        if (split == -1) {

            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }

        try {
            String sequence = address.substring(split + 1);

            return Integer.parseInt(sequence);

        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid address [" + address
                    + "]");
        }
    }

    /**
     * Reads the node name from the global context; see the package-private overload for the
     * validation rules.
     */
    public static String getLocalNodeName(String defaultNodeName) throws IllegalStateException {
        return getLocalNodeName(ServerUtils.globalContext(), defaultNodeName);
    }
    
    /**
     * Setup all the cluster tools needed for non task mode scenarios
     * 
     * @param context
     */
    public static ApplicationContext setupClusteringTools(SystemContext context){
        // The current Spring context becomes the parent of a new context built from ClusterConfig.
        // The URL attribute is cached here, then the allocation, allocator and node DAO beans are
        // published. Finally the context attribute is replaced by the child, so later setup sees
        // the cluster beans.
        ApplicationContext oldCtx = (ApplicationContext)
            context.getAttribute(ApplicationContext.class.getName());
        // Create our cluster context
        ApplicationContext appCtx = SpringTools.getContextWithParent(
            oldCtx, ClusterConfig.class);
        
        getAndSetLocalNodeUrl(context);
        // Save off our ClusterConfig instances in the system context
        ClusterAllocation clusterAllocation =
            appCtx.getBean(ClusterAllocation.class);
        ClusterAllocationProcessor clusterAllocator =
            appCtx.getBean(ClusterAllocationProcessor.class);
        NodeDefinitionDAO nodeDao =
            appCtx.getBean(NodeDefinitionDAO.class);
        
        context.putAttribute(ClusterAllocation.class.getName(), clusterAllocation);
        context.putAttribute(ClusterAllocationProcessor.class.getName(), clusterAllocator);
        context.putAttribute(NodeDefinitionDAO.class.getName(), nodeDao);
        context.putAttribute(
            ApplicationContext.class.getName(), appCtx);
        
        return appCtx;
    }
    

    /**
     * This sets up the context with the Tasks, Jobs and any other modules that
     * are specific to a cluster
     * 
     * @param context
     */
    public static void setupClusterToolsWithContext(SystemContext context,
            ApplicationContext springCtx) {
        // A null argument falls back to the context stored by setupClusteringTools; if that is
        // also absent, setup cannot continue.
        if (springCtx == null) {
            springCtx = (ApplicationContext) context
              .getAttribute(ApplicationContext.class.getName());
            
            if (springCtx == null) {
                throw new IllegalStateException("Spring context not correctly "
                    + "configured for clustering tools.");
            }
        }
        // Set up the task, job and role modules
        boolean isCluster = isClusteringEnabled();
        // With cluster.name set, the clustered task and job configurations are used, otherwise the
        // local ones; RoleConfig is included in both cases.
        ApplicationContext appCtx = SpringTools.getContextWithParent(
                springCtx, 
                (isCluster) ? ClusterTaskConfig.class : TaskConfig.class,
                (isCluster) ? ClusterJobConfig.class : JobConfig.class,
                RoleConfig.class);
        
        // Replaces the stored Spring context with this new child before its beans are read and
        // stored.
        context.putAttribute(ApplicationContext.class.getName(), appCtx);
        
        // Save our beans in the context
        JobExecutionDAO jobExecDAO =
                appCtx.getBean(JobExecutionDAO.class);
        RoleDefinitionDAO roleDao = appCtx
                .getBean(RoleDefinitionDAO.class);
        // The local node provider is taken from the passed or stored context, not the new child.
        // It is published under the NodeProvider key, and its definition under the key that
        // getLocalNodeDefinition reads.
        LocalNodeProvider localNodeHandler =
                springCtx.getBean(LocalNodeProvider.class);
        NodeDefinition localNodeDefinition = localNodeHandler
                .getLocalNodeDefinition();
        
        context.putAttribute(JobExecutionDAO.class.getName(),
                jobExecDAO);
        context.putAttribute(RoleDefinitionDAO.class.getName(), roleDao);
        context.putAttribute(NodeProvider.class.getName(), localNodeHandler);
        context.putAttribute(NodeDefinition.class.getName(),
                localNodeDefinition);
    }

    /**
     * Gets the display name, optionally the port and a suffix for distinctness
     * 
     * @param cache
     *            Cache containing Nodes and URLs
     * @param node
     *            the Node to return the display name for
     * @param url
     *            url corresponding to {@code node}
     * 
     * @return the display name, optionally the port and a suffix for the node
     */
    @Deprecated
    public static String getDisplayName(Map<Node, InstanceUrl> cache, Node node, InstanceUrl url) {
        // The host name is shortened to its first label, lowercased, unless another node shares
        // that short name or the host is an IP literal. A port suffix is added when another node
        // has the same host but a different port, and an ID suffix when another node has the
        // identical URL. Example: "app1.corp" next to "app2.corp" gives "app1". Two nodes at
        // "app1.corp:8080" give "app1.corp-<id>", since the full name is kept when the short names
        // clash.
        int frequency = 1;
        boolean usePort = false;
        String hostName = url.getHostName();
        Set<String> hostNamesWithoutDomain = new HashSet<>();

        for (Map.Entry<Node, InstanceUrl> entry : cache.entrySet()) {
            if (entry.getKey().equals(node)) {
                continue;
            }
            InstanceUrl otherUrl = entry.getValue();

            // Host names are compared case-sensitively here, while the short-name check below
            // lowercases them.
            if (url.equals(otherUrl)) {
                frequency += 1;
            } else if (otherUrl.getHostName().equals(hostName) && 
                    otherUrl.getPort() != url.getPort()) {
                // port is different, but hostname is the same
                usePort = true;
            }
            if (!InetAddresses.isInetAddress(otherUrl.getHostName())){
                hostNamesWithoutDomain.add(otherUrl.getHostName().split("\\.")[0].toLowerCase(Locale.ROOT));
            }
        }
        if (!InetAddresses.isInetAddress(hostName)){
            String check = hostName.split("\\.")[0].toLowerCase(Locale.ROOT);
            if (!hostNamesWithoutDomain.contains(check)){
                hostName = check;
            }
        }
        if (usePort){
            hostName = hostName + " (" + url.getPort() + ")";
        }
        if (frequency > 1) {
            hostName = hostName + "-" + node.getId();
        }
        return hostName;
    }
    
    /**
     * Translates a collection of NodeDefinitions into a String:
     *   [<NodeDefinition.toStringLong()[, <NodeDefinition.toStringLong()]]
     *   
     * @param nodes
     * @return bracketed string representation of the nodes
     */
    public static String getNodesStringLong(Collection<NodeDefinition> nodes) {
        // Prints "[]" for an empty collection and ", " between entries, using each node's long
        // form.
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        int c = 0;
        for (NodeDefinition node : nodes) {
            if (c++ > 0) {
                sb.append(", ");
            }
            sb.append(node.toStringLong());
        }
        sb.append(']');
        return sb.toString();
    }
    
    /**
     * A missing or empty cluster.node-name gives the default. Otherwise the name must start with a
     * letter or digit, be at least two characters long, and use only letters, digits, underscore
     * and hyphen, so "a" or "node.1" throws while "node_1" passes.
     */
    static String getLocalNodeName(SystemContext sys, String defaultNodeName) throws IllegalStateException {
        String config = sys.getConfigurationElement("cluster.node-name");
        if(config == null || config.isEmpty()) {
            return defaultNodeName;
        }
        
        if (!_validNodeNamePattern.matcher(config).matches()) {
            throw new IllegalStateException("Illegal cluster node name [" + config + "]");
        }
        
        return config;
    }

    /**
     * Matches the whole output of addDaemonIdentifierToChannel: name characters, the literal
     * "(D)", a hyphen and digits.
     */
    private static final Pattern _daemonPattern = Pattern
            .compile("[\\w.\\-]+\\(D\\)-\\d+");
    
    private static final Pattern _validNodeNamePattern = Pattern.compile("[a-zA-Z0-9][a-zA-Z0-9_\\-]+");
    
    private static final Logger _logger = LogManager.getLogger(ClusterUtils.class);
}
