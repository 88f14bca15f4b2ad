package com.belberen.moca.db.hibernate;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.jdbc.connections.internal.UserSuppliedConnectionProviderImpl;

/**
 * Simply subclass the existing UserSuppliedConnectionProvider and leave the 
 * configure method empty so the user does not see warnings about the
 * setup of the connection.
 */
public class NoWarnConnectionProvider extends UserSuppliedConnectionProviderImpl
{
    /**
     * Left empty on purpose, so the parent's setup, including its warnings, never runs.
     */
    public void configure(Properties props) throws HibernateException
    {
        
    }
}
