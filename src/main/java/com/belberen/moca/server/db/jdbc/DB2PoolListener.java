package com.belberen.moca.server.db.jdbc;

/**
 * Pool listener of DB2 databases: validates connections on DB2's dummy table.
 */
public class DB2PoolListener extends DefaultPoolListener {

    public DB2PoolListener() {
        // SYSDUMMY1 always holds exactly one row, so a live connection returns one row.
        super("select 1 from SYSIBM.SYSDUMMY1");
    }
}
