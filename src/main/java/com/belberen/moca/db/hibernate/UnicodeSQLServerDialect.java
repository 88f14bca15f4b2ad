/*
 * A SQL Server 2012 dialect that maps the national character JDBC types to Hibernate's string,
 * character and clob types, and uses datetime for timestamp columns. It also writes its own lock
 * hint for skip-locked upgrades.
 */
package com.belberen.moca.db.hibernate;

import java.sql.Types;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.dialect.SQLServer2012Dialect;

public class UnicodeSQLServerDialect extends SQLServer2012Dialect {
    public UnicodeSQLServerDialect() {
        super();
        // nvarchar -> string mapping
        registerHibernateType(Types.NVARCHAR, "string");
        // nchar -> character mapping
        registerHibernateType(Types.NCHAR, "character");
        // nclob -> clob mapping
        registerHibernateType(Types.NCLOB, "clob");
        // use datetime as the column type for timestamp values
        registerColumnType(Types.TIMESTAMP, "datetime");
    }

    @Override
    public String appendLockHint(LockOptions lockOptions, String tableName) {
        // Only UPGRADE_SKIPLOCKED builds its own hint. For example, table orders with a NO_WAIT
        // timeout gives "orders with (updlock, rowlock, nowait, readpast)". Every other mode goes
        // to the base dialect.
        if (lockOptions.getLockMode() == LockMode.UPGRADE_SKIPLOCKED) {
            boolean isNoWait = (lockOptions.getTimeOut() == LockOptions.NO_WAIT);
            String noWaitStr = isNoWait ? ", " + "nowait" : "";
            return tableName + " with (updlock, rowlock" + noWaitStr + ", readpast)";
        } else {
            return super.appendLockHint(lockOptions, tableName);
        }
    }
}
