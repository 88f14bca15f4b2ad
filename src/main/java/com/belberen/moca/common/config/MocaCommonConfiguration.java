/*
 * Registers shared Spring beans and imports the restriction and Hibernate interceptor
 * configurations, so loading this class also loads those two.
 */
package com.belberen.moca.common.config;

import com.belberen.moca.common.search.DefaultIndexHistory;
import com.belberen.moca.common.search.IndexHistory;
import com.belberen.moca.db.extensibility.CustomColumnInfoService;
import com.belberen.moca.db.extensibility.ExtendableTableExclusionFilter;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;

/**
 * This configuration bootstraps common Moca Beans.
 */
@Configuration
@Import({MocaRestrictionConfiguration.class, MocaHibernateDAOConfiguration.class})
public class MocaCommonConfiguration {
  
    // This is a singleton, so its settings map is shared by every bean that injects it.
    @Bean
    public ApplicationSettings applicationSettings() {
        return new ApplicationSettings();
    }

    // Prototype scope: the container builds a new DefaultIndexHistory for each injection point or
    // getBean call, unlike the other beans here, which are singletons.
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public IndexHistory indexHistory() {
        return new DefaultIndexHistory();
    }

    @Bean
    public CustomColumnInfoService customColumnInfoService() {
        return new CustomColumnInfoService();
    }

    // Every table name passed to addExclusions is registered on this singleton filter before it is
    // handed to the container, so any bean receiving the filter sees the full list.
    @Bean
    public ExtendableTableExclusionFilter extendableTableExclusionFilter() {
        ExtendableTableExclusionFilter filter =
                new ExtendableTableExclusionFilter();
        filter.addExclusions("COMP_VER",
            "CUST_COL_DEFINITION",
            "INDEX_HISTORY",
            "JGROUPSPING",
            "JOB_DEFINITION",
            "JOB_ENV_DEFINITION",
            "MOCA_DATASET",
            "MOCA_DBVERSION",
            "MOCA_USER_AUTH",
            "PLAN_TABLE",
            "TASK_DEFINITION",
            "TASK_ENV_DEFINITION",
            "MOCA_NODE",
            "MOCA_NODE_ID");
        return filter;
    }

}
