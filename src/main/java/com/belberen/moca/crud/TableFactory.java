package com.belberen.moca.crud;

import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.MocaDBException;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.util.MocaUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads table definitions from the JDBC column metadata of the current context's database, in the
 * context's schema. Column names are lower case; custom columns are those named uc_/vc_
 * ({@link CustomizableUtils}). A definition once read is kept until a refresh reads it again.
 */
public class TableFactory {

    /**
     * @throws NotFoundException if the database has no table of that name
     */
    public static TableDefinition getTableDefinition(String tableName) throws NotFoundException {
        return getTableDefinition(tableName, false);
    }

    /**
     * @param refresh true to read the table again rather than use the definition read before
     * @throws NotFoundException if the database has no table of that name
     */
    public static TableDefinition getTableDefinition(String tableName, boolean refresh)
            throws NotFoundException {
        // The lowercased key lets every casing of a name share one cache entry and one metadata
        // read.
        String key = tableName.toLowerCase(Locale.ROOT);
        // With refresh, the lookup is skipped but the entry is still replaced by the fresh read.
        TableDefinition table = refresh ? null : _tables.get(key);
        // Two threads that miss at the same time may both read the table; the last put wins.
        if (table == null) {
            table = readTableDefinition(key);
            _tables.put(key, table);
        }
        return table;
    }

    private static TableDefinition readTableDefinition(String tableName) throws NotFoundException {
        // The connection belongs to the context's database and is not closed here.
        Connection conn = MocaUtils.currentContext().getDb().getConnection();
        try {
            DatabaseMetaData meta = conn.getMetaData();
            // Databases that store identifiers in upper case, such as Oracle, only match the
            // upper-case name in metadata lookups.
            String name = meta.storesUpperCaseIdentifiers() ? tableName.toUpperCase(Locale.ROOT)
                : tableName;
            String escape = meta.getSearchStringEscape();
            // getColumns takes a LIKE pattern, so _ and % are escaped to match literally. Example:
            // "ord_line" with escape "\" becomes "ord\_line". getPrimaryKeys takes the plain name.
            String pattern = name.replace("_", escape + "_").replace("%", escape + "%");
            // Only the connection's current schema is searched, so same-named tables in other
            // schemas are ignored.
            String schema = conn.getSchema();

            Set<String> keys = new HashSet<String>();
            try (ResultSet rs = meta.getPrimaryKeys(null, schema, name)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
                }
            }
            List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
            try (ResultSet rs = meta.getColumns(null, schema, pattern, null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT);
                    int length = rs.getInt("COLUMN_SIZE");
                    // Only columnNoNulls counts as non-null; an unknown nullability is treated as
                    // nullable.
                    ColumnDefinition def = new ColumnDefinition(column,
                        JDBCAdapter.typeOf(rs.getInt("DATA_TYPE"), length, rs.getInt("DECIMAL_DIGITS"),
                            rs.getString("TYPE_NAME")), length,
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                        CustomizableUtils.isCustom(column));
                    def.setPKField(keys.contains(column));
                    def.setIdentity("YES".equals(rs.getString("IS_AUTOINCREMENT")));
                    columns.add(def);
                }
            }
            // A name with no column rows is treated as a missing table.
            if (columns.isEmpty()) {
                throw new NotFoundException();
            }
            return new TableDefinition(columns);
        }
        catch (SQLException e) {
            // SQLException is wrapped in an unchecked exception, so only NotFoundException appears
            // in the signature.
            throw new MocaRuntimeException(new MocaDBException(e));
        }
    }

    /**
     * Entries are never evicted; only a refresh replaces one.
     */
    private static final Map<String, TableDefinition> _tables =
        new ConcurrentHashMap<String, TableDefinition>();
}
