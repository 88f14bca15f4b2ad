/*
 * Creates the auditable Hibernate interceptor as a Spring bean and registers it with
 * HibernateTools once this configuration has been constructed.
 */
package com.belberen.moca.common.config;

import com.belberen.moca.dao.hibernate.MocaAuditableInterceptor;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.moca.db.hibernate.MocaContextAwareInterceptor;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * This Spring configuration class loads hibernate interceptors 
 *
 */
@Configuration
public class MocaHibernateDAOConfiguration {
  
    Logger logger = LogManager.getLogger();

    @PostConstruct
    protected void init() {
        logger.info("@PostConstruct");
        loadHibernateInterceptors();
    }

    @Bean
    public MocaContextAwareInterceptor mocaAuditableInterceptor() {
        logger.info("@Bean mocaAuditableInterceptor");
        return new MocaAuditableInterceptor();
    }

    protected void loadHibernateInterceptors() {
        HibernateTools.registerInterceptor(mocaAuditableInterceptor());
    }

}
