package com.belberen.moca.task;

import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The tasks of a server without a cluster: every enabled task starts with the server.
 */
@Configuration
public class TaskConfig {

    @Bean
    public TaskManager taskManager() {
        // false: no cluster, so start() runs noCluster and every enabled task starts.
        return new TaskManager(ServerUtils.globalAttribute(ServerContextFactory.class), false);
    }

    /**
     * @return the seconds between two looks at the cluster's roles: registry
     *         <code>cluster.task-sync-time</code>, 10 by default
     */
    public static long defaultTaskSyncTime() {
        // The value is trimmed, so " 30 " gives 30. A value that is not a number throws
        // NumberFormatException.
        return Long.parseLong(ServerUtils.globalContext()
            .getConfigurationElement("cluster.task-sync-time", "10").trim());
    }
}
