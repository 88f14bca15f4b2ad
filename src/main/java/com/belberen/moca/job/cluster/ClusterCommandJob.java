package com.belberen.moca.job.cluster;

import com.belberen.mad.client.MadSettableGauge;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.job.JobDefinition;
import com.belberen.moca.job.LocalCommandJob;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;

import java.util.Collection;

/**
 * A Quartz job of a clustered server: runs its command like {@link LocalCommandJob} (in a
 * context of the server's context factory), but only while the job's role is allocated to this
 * node -- a job of role "*" runs on every node.
 */
public class ClusterCommandJob extends LocalCommandJob {

    public ClusterCommandJob(AsynchronousExecutor asynchronousExecutor, JobExecutionDAO jobExecDAO,
            MadSettableGauge<Integer> executionStatusProbe) {
        super(asynchronousExecutor, ServerUtils.globalAttribute(ServerContextFactory.class),
            jobExecDAO, executionStatusProbe);
    }

    @Override
    protected boolean shouldRun(JobDefinition job) {
        RoleDefinition role = job.getRole();
        // A role of "*" returns before the allocation lookup, so such a job runs on every node,
        // even one that has no allocation yet.
        if (JobDefinition.ALL_ROLES.equals(role.getRoleId())) {
            return true;
        }
        // No current allocation, or no roles for the local node, means the job does not run here.
        // The role is matched with the collection's contains, so through RoleDefinition.equals.
        ClusterAllocation allocation = ClusterUtils.getCurrentAllocation();
        Collection<RoleDefinition> roles = allocation == null ? null
                : allocation.getRoles(ClusterUtils.getLocalNodeDefinition());
        return roles != null && roles.contains(role);
    }
}
