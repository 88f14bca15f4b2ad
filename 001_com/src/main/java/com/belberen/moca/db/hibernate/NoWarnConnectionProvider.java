package com.belberen.moca.db.hibernate;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.connection.UserSuppliedConnectionProvider;

/**
 * Simply subclass the existing UserSuppliedConnectionProvider and leave the 
 * configure method empty so the user does not see warnings about the
 * setup of the connection.
 */
public class NoWarnConnectionProvider extends UserSuppliedConnectionProvider
{
    /**
     * Left empty on purpose, so the parent's setup, including its warnings, never runs.
     */
    @Override
    public void configure(Properties props) throws HibernateException
    {
        
    }
}
