/*
 * Supplies the DB2 dialect settings for the filter-based SQL translator: two filter lists, a DB2
 * pool listener, and a mapping of DB2 error codes onto other codes. getSequenceValue reads the
 * next value of a sequence by querying it against the one-row SYSIBM.SYSDUMMY1 table.
 */
package com.belberen.moca.server.db.translate;

import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.db.jdbc.DB2PoolListener;
import com.belberen.moca.server.db.nodb.PoolListener;
import com.belberen.moca.server.db.translate.filter.AutoBindFilter;
import com.belberen.moca.server.db.translate.filter.CommentFilter;
import com.belberen.moca.server.db.translate.filter.CommentHintFilter;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;
import com.belberen.moca.server.db.translate.filter.UnbindFilter;
import com.belberen.moca.server.db.translate.filter.db2.BindCastFilter;
import com.belberen.moca.server.db.translate.filter.db2.CommentFunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2EmptyStringFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2ForUpdateFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2FunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2RownumFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2SimpleFunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2SimpleWordFilter;
import com.belberen.moca.server.db.translate.filter.db2.NullCastFilter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is the implementation for the DB2 dialects
 */
public class DB2Dialect extends AbstractFilterTranslator
{
    public DB2Dialect()
    {
        // The static filter arrays are already built when this runs, because class initialization
        // completes before any constructor.
        super(DB2_FILTERS, DB2_NOCONV_FILTERS, DBType.DB2);
    }
    
    /**
     * Error code for a primary key constraint.
     */
    public static final int DB2_PK_CONSTRAINT = -803;

    /**
     * Error code for a lock timeout.
     */
    public static final int DB2_LOCK_TIMEOUT = -911;

    /**
     * Alternate error code for a deadlock or lock timeout.
     */
    public static final int DB2_LOCK_TIMEOUT_ALT = -913;

    /**
     * A new exception keeps the message and SQL state but replaces the code. For example, -803
     * becomes -1, while -911 and -913 both become -54. Any other code returns the same exception
     * object.
     */
    @Override
    public SQLException translateSQLException(SQLException e)
    {
        int errorCode = e.getErrorCode();
        if (errorCode == DB2_PK_CONSTRAINT)
        {
            return new SQLException(e.getMessage(), e.getSQLState(), -1);
        }
        else if (errorCode == DB2_LOCK_TIMEOUT)
        {
            return new SQLException(e.getMessage(), e.getSQLState(), -54);
        }
        else if (errorCode == DB2_LOCK_TIMEOUT_ALT)
        {
            return new SQLException(e.getMessage(), e.getSQLState(), -54);
        }
        else
        {            
            return e;
        }
    }
    
    /**
     * The isolation level argument is not used, so every call gets a fresh DB2PoolListener.
     */
    @Override
    public PoolListener getPoolListener(String isolationLevel)
    {
        return new DB2PoolListener();
    }

    /**
     * The sequence name is inserted as-is into the query text, for example "select nextval for
     * ord_seq from SYSIBM.SYSDUMMY1".
     */
    public String getSequenceValue(String sequence, Connection conn)
            throws SQLException
    {
        Statement stmt = null;
        ResultSet res = null;
        
        try
        {
            stmt = conn.createStatement();
            
            res = stmt.executeQuery("select nextval for " + sequence +
                    " from SYSIBM.SYSDUMMY1");
            
            if (res.next())
            {
                BigDecimal seq = res.getBigDecimal(1);
                
                // Converting through BigInteger drops any fractional part, so a value of 42 is
                // returned as the string "42".
                return String.valueOf(seq.toBigInteger());
            }
            else
            {
                // An empty result is turned into an SQLException, not a null return.
                throw new SQLException("No rows from sequence query");
            }
        }
        finally
        {
            // Both close calls run even if one fails, and their errors are ignored so they cannot
            // hide the method's own result or exception.
            if (res != null)
            {
                try
                {
                    res.close();
                }
                catch (SQLException ignore)
                {
                    /**
                     * Checkstyle: IGNORE check
                     */
                }
            }
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ignore)
                {
                    /**
                     * Checkstyle: IGNORE check
                     */
                }
            }
        }
    }
        
    /**
     * Filters run in array order, each on the previous one's output. Because NullCastFilter runs
     * before BindCastFilter, the null binds it creates are also candidates for casting.
     */
    private static final TranslationFilter[] DB2_FILTERS =
    {
        // First order comment processing
        new CommentHintFilter(),
        new CommentFunctionFilter(),
        
        // Handle variable processing
        new AutoBindFilter(false),
        new UnbindFilter(false),
        
        // Ensure all comments are processed
        new CommentFilter(),
        
        // Do DB2 translations next
        new DB2EmptyStringFilter(),
        new DB2FunctionFilter (),
        new DB2RownumFilter(),
        new DB2SimpleFunctionFilter(),
        new DB2SimpleWordFilter(),
        new NullCastFilter(),
        new BindCastFilter(),
        
        // Handle FOR UPDATE WITH RS at the end, so if others do anything
        // with the statement, it will be easier
        new DB2ForUpdateFilter()
    };
    
    /**
     * Passed as the constructor's second filter list and holds only an AutoBindFilter.
     */
    private static final TranslationFilter[] DB2_NOCONV_FILTERS =
    {
        new AutoBindFilter(false)
    };

}
