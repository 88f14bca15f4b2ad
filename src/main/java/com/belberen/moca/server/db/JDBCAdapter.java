/*
 * Runs SQL for the engine over pooled JDBC connections. The constructor reads the registry, builds
 * the ConnectionPool and creates the schema when scripts are configured. executeSQL takes a
 * statement through pageOf (the limit hint) and toJdbc (named binds become ? placeholders). It
 * then sets values with bind and converts rows with readResults, typeOf and valueOf. A call with a
 * MocaTransaction uses that transaction's connection and leaves it open; a call without one
 * borrows a pooled connection and closes it afterwards. The pool, database type and H2 flag are
 * fixed at construction and shared by every call.
 */
package com.belberen.moca.server.db;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.server.db.jdbc.ConnectionPool;
import com.belberen.moca.server.db.jdbc.ConnectionPoolStatistics;
import com.belberen.moca.server.db.jdbc.ConnectionStatistics;
import com.belberen.moca.server.db.jdbc.DefaultPoolListener;
import com.belberen.moca.server.db.nodb.PoolListener;
import com.belberen.moca.server.exec.ArgumentSource;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.profile.CommandPath;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A DBAdapter on the connections of a {@link ConnectionPool}, configured by the
 * registry's [database] section:
 * <ul>
 * <li><code>url</code>, <code>username</code>, <code>password</code>: the JDBC connection;</li>
 * <li><code>max-conn</code>: the most connections open at once (default 20); a
 * connection that failed is validated with <code>select 1 from dual</code> when it
 * comes back, and dropped when that fails;</li>
 * <li><code>type</code>: the {@link DBType} the SQL is written for (default ORACLE);</li>
 * <li><code>schema</code>: SQL scripts (File.pathSeparator-separated) run in order when the
 * database has no tables yet, which creates it at start.</li>
 * </ul>
 * Statements take <code>:name</code> bind placeholders whose values come from the
 * {@link BindList}. The hint <code>/*#limit=offset,limit,total*&#47;</code> (each
 * part a number, a <code>:bind</code> or an <code>@variable</code>) returns only that
 * page of rows as {@link com.belberen.moca.PagedResults}, counting all rows when
 * total is <code>true</code>. A query without rows and an insert, update or delete
 * that touches none raise {@link NotFoundException}.
 */
public class JDBCAdapter implements DBAdapter {

    /**
     * Each check throws SystemConfigurationException before any connection opens: a blank url, a
     * database.type that matches no DBType name in any letter case, or a max-conn that is not an
     * integer after trimming.
     */
    public JDBCAdapter(SystemContext sys) throws SystemConfigurationException {
        String url = sys.getConfigurationElement("database.url");
        if (url == null || url.isEmpty()) {
            throw new SystemConfigurationException("The registry key database.url is not set");
        }
        try {
            _dbType = DBType.valueOf(sys.getConfigurationElement("database.type", "ORACLE")
                .toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e) {
            throw new SystemConfigurationException("Unknown database.type "
                    + sys.getConfigurationElement("database.type"));
        }
        // The H2 flag only switches on the to_date rewrite in toJdbc.
        _h2 = url.startsWith("jdbc:h2:");
        Properties properties = new Properties();
        properties.setProperty("user", sys.getConfigurationElement("database.username", ""));
        properties.setProperty("password", sys.getConfigurationElement("database.password", ""));
        int maxConnections;
        try {
            maxConnections = Integer.parseInt(sys.getConfigurationElement("database.max-conn", "20").trim());
        }
        catch (NumberFormatException e) {
            throw new SystemConfigurationException("The registry key database.max-conn must be a number, not "
                    + sys.getConfigurationElement("database.max-conn"));
        }
        _dataSource = new ConnectionPool(url, properties, maxConnections,
            new DefaultPoolListener(VALIDATION_QUERY, PoolListener.UNSPECIFIED_TRANSACTION_ISOLATION));
        // createSchema runs last because it borrows a connection from the pool built just above.
        createSchema(sys.getConfigurationElement("database.schema"));
    }

    @Override
    public void close() {
        _dataSource.close();
    }

    @Override
    public EditableResults executeSQL(ArgumentSource argSource, MocaTransaction transaction,
            String sql, BindList binds, BindMode bindMode, boolean isMocaTrigger,
            CommandPath commandPath, int maxRows) throws SQLException, MocaException {
        if (binds == null) {
            binds = new BindList();
        }
        // pageOf resolves the hint's :bind and @variable parts. The hint itself still goes to the
        // database, because toJdbc copies comments unchanged.
        int[] page = pageOf(sql, argSource, binds);
        List<Object> values = new ArrayList<Object>();
        List<MocaType> types = new ArrayList<MocaType>();
        // values and types are filled in placeholder order, so statement index i+1 receives
        // values.get(i).
        String jdbcSql = toJdbc(sql, binds, values, types);
        _logger.debug("Executing SQL: {} [{}]", jdbcSql, binds);

        // Without a transaction the call borrows a pooled connection, and the finally block closes
        // it. A transaction's connection stays open for its later statements and its commit.
        Connection conn = transaction == null ? _dataSource.getConnection() : transaction.getConnection();
        try (PreparedStatement stmt = conn.prepareStatement(jdbcSql)) {
            for (int i = 0; i < values.size(); i++) {
                bind(stmt, i + 1, types.get(i), values.get(i));
            }
            // execute returns false when there is no result set. Only an insert, update, delete or
            // merge that changed 0 rows is not found; DDL returns empty results. DML skips leading
            // spaces and comments, so a statement that starts with a comment still matches.
            if (!stmt.execute()) {
                int count = stmt.getUpdateCount();
                if (count == 0 && DML.matcher(sql).lookingAt()) {
                    throw new NotFoundException();
                }
                return new SimpleResults();
            }
            try (ResultSet rs = stmt.getResultSet()) {
                EditableResults res = readResults(rs, page, maxRows);
                // An empty result is thrown inside NotFoundException, which still carries the
                // column list.
                if (res.getRowCount() == 0) {
                    throw new NotFoundException(res);
                }
                return res;
            }
        }
        catch (SQLException e) {
            // A duplicate key is reported with Oracle's code (ORA-00001), as the code expects.
            throw "23505".equals(e.getSQLState()) ? new SQLException(e.getMessage(), e.getSQLState(), 1, e) : e;
        }
        finally {
            if (transaction == null) {
                conn.close();
            }
        }
    }

    @Override
    public Connection getConnection(MocaTransaction transaction, CommandPath commandPath)
            throws SQLException {
        return transaction == null ? _dataSource.getConnection() : transaction.getConnection();
    }

    @Override
    public DBType getDBType() {
        return _dbType;
    }

    @Override
    public String getNextSequenceValue(MocaTransaction transaction, String seqTableName,
            CommandPath commandPath) throws SQLException {
        // The name is pasted into the statement text. Only a letter or underscore followed by
        // letters, digits, _, $, # or dots is accepted, e.g. app.seq_order.
        if (!IDENTIFIER.matcher(seqTableName).matches()) {
            throw new SQLException("Invalid sequence name: " + seqTableName);
        }
        Connection conn = getConnection(transaction, commandPath);
        try (Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT " + seqTableName + ".NEXTVAL FROM dual")) {
            rs.next();
            return rs.getString(1);
        }
        finally {
            if (transaction == null) {
                conn.close();
            }
        }
    }

    @Override
    public Map<Connection, ConnectionStatistics> getConnectionStatistics() {
        return _dataSource.getConnectionStatistics();
    }

    @Override
    public ConnectionPoolStatistics getConnectionPoolStatistics() {
        // The pool object itself serves as the pool statistics.
        return _dataSource;
    }

    @Override
    public MocaTransaction newTransaction() {
        return new MocaTransaction(_dataSource);
    }

    @Override
    public void logPerformance() {
    }

    @Override
    public DataSource getDataSource() {
        return _dataSource;
    }

    /**
     * Runs the schema scripts when the database has no tables of its own.
     */
    private void createSchema(String scripts) throws SystemConfigurationException {
        // With no database.schema key, or only blanks, the database is left untouched.
        if (scripts == null || scripts.trim().isEmpty()) {
            return;
        }
        try (Connection conn = _dataSource.getConnection()) {
            try (ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), "%",
                    new String[] {"TABLE"})) {
                // Any table in the connection's current schema means the database exists. Nothing
                // runs then, so the scripts never run twice against one database.
                if (rs.next()) {
                    return;
                }
            }
            // Scripts run in the listed order on one connection; on Unix, a:b runs a, then b.
            for (String script : scripts.split(File.pathSeparator)) {
                _logger.info("Creating the database from {}", script);
                String text = new String(Files.readAllBytes(new File(script.trim()).toPath()),
                    StandardCharsets.UTF_8);
                try (Statement stmt = conn.createStatement()) {
                    // Whole-line -- comments are removed, then the text is split at a semicolon
                    // that ends a line or the file. 'create table a (x int);\ncreate table b (y
                    // int);' gives two statements; a semicolon followed by more text on its line
                    // does not split.
                    for (String statement : text.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\n|$)")) {
                        if (!statement.trim().isEmpty()) {
                            stmt.execute(statement.trim());
                        }
                    }
                }
            }
        }
        catch (SQLException | IOException e) {
            // A SQL or read failure stops startup as a configuration error. Statements that
            // already ran stay applied.
            throw new SystemConfigurationException("Unable to create the database: " + e, e);
        }
    }

    /**
     * @return {offset, limit, count total (1/0)} of the limit hint, or null
     */
    private static int[] pageOf(String sql, ArgumentSource args, BindList binds)
            throws MocaException {
        Matcher m = LIMIT_HINT.matcher(sql);
        if (!m.find()) {
            return null;
        }
        return new int[] {hintValue(m.group(1), args, binds), hintValue(m.group(2), args, binds),
            "true".equalsIgnoreCase(m.group(3)) ? 1 : 0};
    }

    private static int hintValue(String part, ArgumentSource args, BindList binds)
            throws MocaException {
        part = part.trim();
        Object value = part;
        if (part.startsWith(":")) {
            // A :bind part reads the BindList; a missing bind yields null, which then fails to
            // parse below.
            value = binds.getValue(part.substring(1));
        }
        else if (part.startsWith("@")) {
            MocaValue var = args == null ? null : args.getVariable(part.substring(1), true);
            value = var == null ? null : var.getValue();
        }
        try {
            // A Number is truncated with intValue. Anything else, including null (read as the text
            // null), must parse as an int, or the hint fails with MocaException 510.
            return value instanceof Number ? ((Number) value).intValue()
                    : Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e) {
            throw new MocaException(510, "Invalid limit hint value " + part + ": " + value);
        }
    }

    /**
     * Replaces the <code>:name</code> placeholders found in the bind list by
     * <code>?</code> (outside quotes and comments), collecting their values in
     * order. On H2, a one-argument to_date reads the MOCA date format, as Oracle
     * sessions of the server do.
     */
    private String toJdbc(String sql, BindList binds, List<Object> values, List<MocaType> types) {
        // On H2 only, to_date with a single bind or quoted literal gets an explicit format:
        // to_date(:d) becomes to_date(:d, 'YYYYMMDDHH24MISS'). The bind scan below then replaces
        // :d as usual.
        if (_h2) {
            sql = ONE_ARG_TO_DATE.matcher(sql).replaceAll("to_date($1, 'YYYYMMDDHH24MISS')");
        }
        StringBuilder out = new StringBuilder(sql.length());
        int len = sql.length();
        for (int i = 0; i < len;) {
            char c = sql.charAt(i);
            int end = i + 1;
            if (c == '\'') {
                end = sql.indexOf('\'', i + 1);
                // A doubled quote is an escaped quote inside the literal, so 'it''s' is skipped as
                // one string.
                while (end > 0 && end + 1 < len && sql.charAt(end + 1) == '\'') {
                    end = sql.indexOf('\'', end + 2);
                }
                end = end < 0 ? len : end + 1;
            }
            else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
                end = end < 0 ? len : end;
            }
            else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                end = end < 0 ? len : end + 2;
            }
            else if (c == ':' && end < len && Character.isJavaIdentifierStart(sql.charAt(end))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                // A colon starts a bind only when an identifier follows and the colon is not the
                // second of ::, so x::int is copied as written.
                while (end < len && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                String name = sql.substring(i + 1, end);
                // A name absent from the BindList is copied unchanged, so :undefined reaches the
                // driver as written.
                if (binds.contains(name)) {
                    out.append('?');
                    values.add(binds.getValue(name));
                    types.add(binds.getType(name));
                    i = end;
                    continue;
                }
            }
            out.append(sql, i, end);
            i = end;
        }
        return out.toString();
    }

    private static void bind(PreparedStatement stmt, int index, MocaType type, Object value)
            throws SQLException {
        if (value == null) {
            // A null still needs a JDBC type. INTEGER, DOUBLE and DATETIME map to their SQL types;
            // any other MocaType, or a null type, maps to VARCHAR.
            stmt.setNull(index, type == MocaType.INTEGER ? Types.INTEGER
                    : type == MocaType.DOUBLE ? Types.DOUBLE
                    : type == MocaType.DATETIME ? Types.TIMESTAMP : Types.VARCHAR);
        }
        else if (value instanceof Date) {
            // Dates go in as Timestamps so the time of day is kept. Booleans are stored as 1 or 0.
            stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        }
        else if (value instanceof Boolean) {
            stmt.setInt(index, ((Boolean) value) ? 1 : 0);
        }
        else {
            stmt.setObject(index, value);
        }
    }

    private static EditableResults readResults(ResultSet rs, int[] page, int maxRows)
            throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        // With a hint the rows go into PagedResultsImpl with the requested offset and limit;
        // otherwise into SimpleResults.
        EditableResults res = page == null ? new SimpleResults() : new PagedResultsImpl(page[0], page[1]);
        MocaType[] types = new MocaType[columns];
        for (int i = 0; i < columns; i++) {
            types[i] = typeOf(meta, i + 1);
            // Column names are the labels in lower case, so an alias ORDER_ID becomes order_id.
            res.addColumn(meta.getColumnLabel(i + 1).toLowerCase(Locale.ROOT), types[i]);
        }
        // Row numbers from first to last-1 are kept. Offset 20, limit 10 and maxRows 5 give first
        // 20 and last 25. Without a hint first is 0 and maxRows alone caps the rows. A negative
        // maxRows sets no cap, and a negative offset or limit counts as 0.
        int first = page == null ? 0 : Math.max(0, page[0]);
        int last = page == null ? Integer.MAX_VALUE : first + Math.max(0, page[1]);
        if (maxRows >= 0) {
            last = Math.min(last, first + maxRows);
        }
        int row = 0;
        for (; rs.next(); row++) {
            // Past the window the loop stops, unless the total is wanted. Then it keeps reading
            // only to count, and row ends equal to the number of rows in the result set.
            if (row >= last) {
                if (page == null || page[2] == 0) {
                    break;
                }
                continue;
            }
            if (row < first) {
                continue;
            }
            res.addRow();
            for (int i = 0; i < columns; i++) {
                res.setValue(i, valueOf(rs, i + 1, types[i]));
            }
        }
        if (page != null && page[2] != 0) {
            ((PagedResultsImpl) res).setTotalRowCount(row);
        }
        return res;
    }

    private static MocaType typeOf(ResultSetMetaData meta, int column) throws SQLException {
        return typeOf(meta.getColumnType(column), meta.getPrecision(column), meta.getScale(column),
            meta.getColumnTypeName(column));
    }

    /**
     * The engine's mapping of JDBC types: whole numbers of up to 10 digits are INTEGER.
     */
    public static MocaType typeOf(int sqlType, int precision, int scale, String typeName) {
        switch (sqlType) {
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            return MocaType.INTEGER;
        case Types.NUMERIC: case Types.DECIMAL:
            // NUMBER(10) is INTEGER, while NUMBER(12) and NUMBER(5,2) are DOUBLE. DECFLOAT is
            // DOUBLE regardless of precision or scale.
            return scale == 0 && precision <= 10 && !"DECFLOAT".equalsIgnoreCase(typeName)
                ? MocaType.INTEGER : MocaType.DOUBLE;
        case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
            return MocaType.DOUBLE;
        case Types.BOOLEAN: case Types.BIT:
            return MocaType.BOOLEAN;
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
            return MocaType.DATETIME;
        case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
            return MocaType.BINARY;
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
        case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
            return MocaType.STRING;
        default:
            // Any unlisted type passes through as OBJECT with its raw JDBC value.
            return MocaType.OBJECT;
        }
    }

    private static Object valueOf(ResultSet rs, int column, MocaType type) throws SQLException {
        Object value = rs.getObject(column);
        // A null column stays null whatever its mapped type.
        if (value == null) {
            return null;
        }
        switch (type) {
        case INTEGER:
            return ((Number) value).intValue();
        case DOUBLE:
            return ((Number) value).doubleValue();
        case DATETIME:
            // Datetimes are read again as Timestamps, so DATE, TIME and TIMESTAMP columns all
            // yield java.util.Date.
            return new Date(rs.getTimestamp(column).getTime());
        case STRING:
            // CLOBs and BLOBs are read whole into a String or a byte array before the ResultSet
            // closes.
            return value instanceof Clob ? rs.getString(column) : value.toString();
        case BINARY:
            return value instanceof Blob ? rs.getBytes(column) : value;
        default:
            return value;
        }
    }

    /**
     * Each page part is any text up to a comma or an asterisk; the optional third part is one
     * word.
     */
    private static final Pattern LIMIT_HINT =
        Pattern.compile("/\\*#limit=([^,*]+),([^,*]+)(?:,\\s*(\\w+))?\\s*\\*/");
    /**
     * Case-insensitive and spans lines. Used with lookingAt, so only the first keyword of the
     * statement counts.
     */
    private static final Pattern DML =
        Pattern.compile("(?is)(\\s|/\\*.*?\\*/|--[^\\n]*\\n)*(insert|update|delete|merge)\\b");
    private static final Pattern ONE_ARG_TO_DATE =
        Pattern.compile("(?i)\\bto_date\\(\\s*(:\\w+|'[^']*')\\s*\\)");
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*");

    /**
     * Passed to the pool's listener to validate connections.
     */
    private static final String VALIDATION_QUERY = "select 1 from dual";

    private final ConnectionPool _dataSource;
    private final DBType _dbType;
    private final boolean _h2;
    private static final Logger _logger = LogManager.getLogger(JDBCAdapter.class);
}
