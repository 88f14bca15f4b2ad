package com.belberen.moca.components.extensibility;

import com.google.common.base.Strings;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.db.ddl.DDLUtils;
import com.belberen.moca.db.extensibility.CustomColumnInfo;
import com.belberen.moca.db.extensibility.CustomColumnInfoService;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.util.CustomizableUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A service providing functionality to handle extensibility views
 */
public class ExtensibilityService {

    /**
     * The column metadata lookup is fixed at construction, so a missing service fails here instead
     * of on the first command.
     */
    private final CustomColumnInfoService customColumnInfoService;
    private static final Logger logger = LogManager.getLogger();

    /**
     * Throws SystemConfigurationException when CustomColumnInfoService.getInstance() returns null,
     * so every instance holds a non-null service.
     */
    public ExtensibilityService() throws SystemConfigurationException {
        this.customColumnInfoService = CustomColumnInfoService.getInstance();

        if (this.customColumnInfoService == null) {
            throw new SystemConfigurationException(
                    "Call to CustomColumnInfoService.getInstance() returned null");
        }
    }

    /**
     * Lists the tables that have the given custom column by calling 'list tables with column'.
     * The table name is passed on only if {@code tableName} is not null or empty.
     *
     * @param ctx        Moca context
     * @param tableName  Table name
     * @param columnName Column name
     * @return Results
     * @throws MocaException Moca exception
     */
    public MocaResults listCustomColumnTables(final MocaContext ctx,
                                              final String tableName,
                                              final String columnName) throws MocaException {
        // Column name is checked before any command runs: empty or null is a missing argument, and
        // a name that CustomizableUtils does not treat as custom is rejected.
        if (Strings.isNullOrEmpty(columnName)) {
            throw new RequiredArgumentException("column_name");
        } else if (!CustomizableUtils.isCustom(columnName)) {
            throw new InvalidArgumentException("column_name");
        }

        final MocaCommandBuilder cmdBuilder = new MocaCommandBuilderImpl();
        cmdBuilder.setCommand("list tables with column");
        cmdBuilder.addArgument("column_name", columnName);

        // An empty table name is treated the same as null and left off, so the lookup is not
        // narrowed to one table.
        if (!Strings.isNullOrEmpty(tableName)) {
            cmdBuilder.addArgument("table_name", tableName);
        }

        // Kept outside the try so the finally block can close the results even when reading rows
        // throws.
        MocaResults res = null;
        try {
            res = cmdBuilder.execute();
            EditableResults outRes = new SimpleResults();

            outRes.addColumn("table_name", MocaType.STRING);
            outRes.addColumn("column_name", MocaType.STRING);
            outRes.addColumn("data_type", MocaType.STRING);

            // Table and column names are lowercased with Locale.ROOT so the output does not depend
            // on the server's default locale; data_type is passed through unchanged.
            while (res.next()) {
                outRes.addRow();
                outRes.setStringValue("table_name", res.getString("table_name").toLowerCase(Locale.ROOT));
                outRes.setStringValue("column_name", res.getString("column_name").toLowerCase(Locale.ROOT));
                outRes.setStringValue("data_type", res.getString("data_type"));
            }
            return outRes;
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    /**
     * Adds the custom column to an extendable table
     *
     * @param ctx        A moca context
     * @param tableName  Table name
     * @param columnName Column name
     * @return Results
     * @throws MocaException        A moca exception
     * @throws IOException          IO Exception
     * @throws InterruptedException Thread interrupted
     */
    public MocaResults createCustomColumn(final MocaContext ctx, final String tableName,
                                          final String columnName)
            throws MocaException, IOException, InterruptedException {
        // Checks run in order: required table, required and custom column, then the extendable
        // table lookup, which queries the server, so cheap checks fail first.
        if (Strings.isNullOrEmpty(tableName)) {
            throw new RequiredArgumentException("table_name");
        }

        if (Strings.isNullOrEmpty(columnName)) {
            throw new RequiredArgumentException("column_name");
        } else if (!CustomizableUtils.isCustom(columnName)) {
            throw new InvalidArgumentException("column_name");
        }

        if (!isExtendableTable(tableName)) {
            throw new InvalidArgumentException("table_name");
        }

        // Throws CustomColumnNotDefinedException if the column has no definition, before any DDL
        // is issued.
        CustomColumnInfo info = getCustomColumnInfo(columnName);

        // Type, length and precision come from the custom column definition, not from the caller.
        DDLUtils.addTableColumn(tableName, columnName, info.getDataType(), info.getLength(),
                info.getPrecision());

        // Echoes the caller's table and column names as given, without the lowercasing used when
        // listing.
        EditableResults res = new SimpleResults();

        res.addColumn("table_name", MocaType.STRING);
        res.addColumn("column_name", MocaType.STRING);
        res.addRow();
        res.setStringValue("table_name", tableName);
        res.setStringValue("column_name", columnName);

        return res;
    }

    /**
     * Writes a DDL statement that adds the specified column to the specified table. The user is
     * responsible for executing the DDL statement to actually create the column.
     *
     * @param fileName of file to create
     * @param path of file to create
     */
    public MocaResults writeDDLCreateCustomColumn(final MocaContext ctx, final String tableName,
                                                  final String columnName, final String fileName, final String path)
            throws MocaException {
        if (Strings.isNullOrEmpty(tableName)) {
            throw new RequiredArgumentException("table_name");
        }

        if (Strings.isNullOrEmpty(columnName)) {
            throw new RequiredArgumentException("column_name");
        }

        // The error names "filnam", the argument name used by the write output file command.
        if (Strings.isNullOrEmpty(fileName)) {
            throw new RequiredArgumentException("filnam");
        }

        if (!CustomizableUtils.isCustom(columnName)) {
            throw new InvalidArgumentException("column_name");
        }

        if (!isExtendableTable(tableName)) {
            throw new InvalidArgumentException("table_name");
        }

        CustomColumnInfo info = getCustomColumnInfo(columnName);

        // The include statement comes first so the column DDL follows it in the written file.
        List<String> ddl = DDLUtils.getIncludeStatement();
        ddl.addAll(DDLUtils.getAddColumnDDL(tableName, columnName, info.getDataType(),
                info.getLength(), info.getPrecision()));

        // Lines are joined with the platform line separator, so the file's line endings follow the
        // server's operating system.
        return ctx.executeInline("write output file where filnam = @filename and path = @path and "
                        + "data = @data", new MocaArgument("filename", fileName),
                new MocaArgument("path", path),
                new MocaArgument("data", String.join(System.lineSeparator(), ddl)));
    }

    /**
     * Drops the column on the table in the database.
     *
     * @param ctx        A moca context
     * @param tableName  Table name
     * @param columnName Column name
     * @return     Results
     * @throws IOException          IO Exception
     * @throws InterruptedException Thread interrupted
     * @throws MocaException        A moca exception
     */
    public MocaResults dropCustomColumn(MocaContext ctx, String tableName, String columnName)
            throws IOException, InterruptedException, MocaException {
        if (Strings.isNullOrEmpty(tableName)) {
            throw new RequiredArgumentException("table_name");
        }

        if (Strings.isNullOrEmpty(columnName)) {
            throw new RequiredArgumentException("column_name");
        }

        if (!CustomizableUtils.isCustom(columnName)) {
            throw new InvalidArgumentException("column_name");
        }

        if (!isExtendableTable(tableName)) {
            throw new InvalidArgumentException("table_name");
        }

        // The data type from the definition is passed to the drop, so an undefined column fails
        // before the table is touched.
        CustomColumnInfo info = getCustomColumnInfo(columnName);
        DDLUtils.dropTableColumn(tableName, columnName, info.getDataType());
        // A successful drop returns an empty result set.
        return ctx.newResults();
    }

    /**
     * Writes a DDL statement that drops the specified column from the specified table.
     * The user is responsible for executing the DDL statement to actually drop the column.
     *
     * @param fileName of file to create
     * @param path of file to create
     */
    public MocaResults writeDDLDropCustomColumn(MocaContext ctx, String tableName, String columnName,
            String fileName, String path) throws MocaException {
        if (Strings.isNullOrEmpty(tableName)) {
            throw new RequiredArgumentException("table_name");
        }

        if (Strings.isNullOrEmpty(columnName)) {
            throw new RequiredArgumentException("column_name");
        }

        if (!CustomizableUtils.isCustom(columnName)) {
            throw new InvalidArgumentException("column_name");
        }

        if (!isExtendableTable(tableName)) {
            throw new InvalidArgumentException("table_name");
        }

        CustomColumnInfo info = getCustomColumnInfo(columnName);
        // Same layout as the add-column file: include statement followed by the drop DDL.
        List<String> ddl = DDLUtils.getIncludeStatement();
        ddl.addAll(DDLUtils.getDropColumnDDL(tableName, columnName, info.getDataType()));

        return ctx.executeInline("write output file where filnam = @filename and path = @path and "
                        + "data = @data", new MocaArgument("filename", fileName),
                new MocaArgument("path", path),
                new MocaArgument("data", String.join(System.lineSeparator(), ddl)));
    }

    /**
     * Retrieves the information about the custom column. If no custom column info is found,
     * a CustomColumnNotDefinedException is thrown.
     */
    private CustomColumnInfo getCustomColumnInfo(String columnName) {
        // Returns the definition, or throws CustomColumnNotDefinedException when none exists, so
        // callers never see null.
        CustomColumnInfo info = customColumnInfoService.getCustomColumnInfo(columnName, false);

        if (info == null) {
            throw new CustomColumnNotDefinedException(columnName);
        }
        return info;
    }

    /**
     * Check if tableName is an extendable table
     *
     * @param tableName Table name
     * @return true if tableName is an extendable table
     * @throws MocaException error during execution
     */
    private boolean isExtendableTable(final String tableName) throws MocaException {
        // An empty or null name is reported as not extendable without running a query.
        if (!Strings.isNullOrEmpty(tableName)) {
            final MocaCommandBuilder cmdBuilder = new MocaCommandBuilderImpl();
            cmdBuilder.setCommand("list extendable tables");
            // Lowercased with Locale.ROOT so the lookup matches regardless of the caller's casing.
            cmdBuilder.addArgument("table_name", tableName.toLowerCase(Locale.ROOT));
            // Catch "no rows returned"
            cmdBuilder.addCatch(NotFoundException.CODE);

            MocaResults res = null;
            try {
                // Code -1403 is caught, so no matching table gives an empty result instead of an
                // exception.
                res = cmdBuilder.execute();
                // Only exactly one matching row counts as extendable; zero or several rows return
                // false.
                if (res.getRowCount() == 1) {
                    return true;
                }
            } finally {
                if (res != null) {
                    res.close();
                }
            }
        }

        logger.debug("Table [" + tableName + "] is not extendable.");

        return false;
    }
}
