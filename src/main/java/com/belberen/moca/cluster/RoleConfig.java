/*
 * Spring configuration supplying the Hibernate-backed role definition DAO; ClusterUtils includes
 * it in every task and job child context.
 */
package com.belberen.moca.cluster;

import com.belberen.moca.cluster.dao.RoleDefinitionDAO;
import com.belberen.moca.cluster.dao.hibernate.RoleDefinitionHibernateDAO;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RoleConfig {

    @Bean
    public RoleDefinitionDAO roleDefinitionDAO() {
        return new RoleDefinitionHibernateDAO();
    }
    
}
