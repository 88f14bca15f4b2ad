/*
 * A JDBC_PING protocol, registered under protocol id 12345, that finds its DataSource as an
 * attribute of the server's global context instead of through JNDI.
 */
package com.belberen.moca.cluster.jgroups;

import com.belberen.moca.server.ServerUtils;

import javax.sql.DataSource;

import org.jgroups.conf.ClassConfigurator;
import org.jgroups.protocols.JDBC_PING;

public final class MocaJdbcPing extends JDBC_PING {
    
    // Create a sort of ID for the protocol
    static {
        ClassConfigurator.addProtocol((short)12345, MocaJdbcPing.class);
    }
    
    public MocaJdbcPing() {
        super();
        
        // This name is later passed to getDataSourceFromJNDI below and used as a global context
        // attribute key.
        datasource_jndi_name = "jdbc:moca:default";
        initialize_sql = "";
    }
    
    @Override
    protected DataSource getDataSourceFromJNDI(String name) {
        // Fails with IllegalArgumentException when nothing is registered under the name or the
        // object is not a DataSource.
        Object registeredObj = ServerUtils.globalContext().getAttribute(name);
        if (registeredObj == null) {
            throw new IllegalArgumentException("A datasource was not registered in the global system " +
                    "context with the name: " +
            name);
        }
        else if (!(registeredObj instanceof DataSource)) {
            throw new IllegalArgumentException("The object registered with name - " +
                    name +
                    " - was not a DataSource");
        }
        else {
            return (DataSource)registeredObj;
        }
    }
}
