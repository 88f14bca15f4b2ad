package com.belberen.moca.server.db;

/**
 * The database types an adapter can connect to.
 *
 */
public enum DBType {
    /**
     * An Oracle database
     */
    ORACLE,
    /**
     * A Microsoft SQL Server
     */
    MSSQL,
    /**
     * H2 - the java-based database
     */
    H2,
    
    /**
     * A MYSQL database 
     */
    MYSQL,
    
    /**
     * An IBM DB2 database
     */
    DB2,
    
    /**
     * No built in database driver (Should check to see for DataSource)
     */
    NONE
}
