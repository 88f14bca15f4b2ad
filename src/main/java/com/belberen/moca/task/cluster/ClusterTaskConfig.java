package com.belberen.moca.task.cluster;

import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.task.TaskConfig;
import com.belberen.moca.task.TaskManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The tasks of a clustered server: a task runs on the nodes its role is allocated to.
 */
@Configuration
public class ClusterTaskConfig extends TaskConfig {

    /**
     * Replaces the base configuration's task manager bean, building it from the server context
     * factory held as a global server attribute.
     */
    @Override
    @Bean
    public TaskManager taskManager() {
        return new TaskManager(ServerUtils.globalAttribute(ServerContextFactory.class), true);
    }
}
