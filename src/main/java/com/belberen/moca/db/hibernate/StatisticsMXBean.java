/*
 * Exposes Hibernate's Statistics interface as a JMX MXBean, adding no members.
 */
package com.belberen.moca.db.hibernate;

import javax.management.MXBean;

import org.hibernate.stat.Statistics;

@MXBean
public interface StatisticsMXBean extends Statistics {
    
}
