/*
 * Streams a zip holding one .sql script for each custom column definition that is applied to at
 * least one table. Each script has the include lines, an insert of the definition into
 * cust_col_definition, and the add-column DDL from DDLUtils for every table that carries the
 * column. Definitions are read without the cache. A single UTF-8 writer wraps the zip stream
 * across all entries, and closing that writer finishes the zip and closes the caller's stream. An
 * empty definition list, or no definition applied to any table, ends in a distinct MocaException.
 */
package com.belberen.moca.db.extensibility;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.components.extensibility.ExtensibilityService;
import com.belberen.moca.db.ddl.DDLUtils;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.util.MocaUtils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ColumnScriptZip {
 
    public static void generateColumnScriptZip(OutputStream out) throws Exception {

        BufferedWriter bufferedWriter = null;
        
        boolean isDataExist = false;

        try {
            List<CustomColumnInfo> customColumnInfoList = CustomColumnInfoService.getInstance().getCustomColumnInfoList(false);
            
            if (customColumnInfoList.isEmpty()) {
                throw new CustomColumnsNotAvailableException();
            }

            ZipOutputStream ddlScriptZipStream = new ZipOutputStream(out);
            // The writer is shared by all entries. Each entry must be flushed before it is closed,
            // or its buffered text would land in the next entry.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(ddlScriptZipStream, Charset.forName("UTF-8")));

            for (CustomColumnInfo customColumn : customColumnInfoList) {
                if (generateColumnScriptZipEntry(customColumn, ddlScriptZipStream, bufferedWriter)) {
                    isDataExist = true;
                }
            }

        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }

        // This check runs after the finally block, so the zip is finished and closed before the
        // exception is thrown.
        if (!isDataExist) {
            throw new CustomColumnTablesNotAvailableException();
        }
    }

    /**
     * Returns false without creating an entry when no table carries the column. Otherwise it
     * writes an entry named after the column with ".sql" added.
     */
    private static boolean generateColumnScriptZipEntry(CustomColumnInfo info, ZipOutputStream zip, BufferedWriter writer) throws Exception {
        
        String columnName = info.getColumnName();
        
        List<String> tablesForCustomColumn = getTablesForCustomColumn(columnName);

        if (tablesForCustomColumn.isEmpty()) {
            return false;
        }

        try {

            zip.putNextEntry(new ZipEntry(columnName + ".sql"));

            List<String> ddlList = new ArrayList<>();

            // Include statement
            ddlList.addAll(DDLUtils.getIncludeStatement());

            ddlList.addAll(ColumnScriptZip.generateInsertScriptForCustomColumnDefinition(info));

            for (String tableName : tablesForCustomColumn) {
                ddlList.addAll(DDLUtils.getAddColumnDDL(
                    tableName, columnName, info.getDataType(), info.getLength(), info.getPrecision()));
            }

            // Lines are joined with the platform line separator, and no separator follows the last
            // line.
            writer.write(String.join(System.lineSeparator(), ddlList));
        } finally {
            writer.flush();
            zip.closeEntry();
        }

        return true;
    }

    /**
     * Comments such as O'Brien become the literal 'O''Brien'. Null comments, and null length or
     * precision, are concatenated as the bare word null, which stays unquoted in the VALUES list.
     * The audit columns are filled with sysdate and the user SUPER.
     */
    protected static List<String> generateInsertScriptForCustomColumnDefinition(CustomColumnInfo info) throws MocaException {
        
        String comments = info.getComments();
        if(comments != null) {
            // Double embedded quotes so the SQL string literal stays intact
            comments = "'" + comments.replace("'", "''") + "'";
        }
        
        return Arrays.asList(
            "", 
            "mset command on",
            "",
            "/*   Migrating  Column definition: " + info.getColumnName() +" */",
            "",
            "[INSERT INTO cust_col_definition (column_name, version, comments, datatype, length, precision, u_version, ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)", 
                "VALUES ('" + info.getColumnName() + "', " + info.getVersion() + ", " + comments + ", '" + info.getDataType().getTypeCode() + "', " 
                                                        + getLength(info) + ", " + getPrecision(info) + ", 1, sysdate, sysdate, 'SUPER', 'SUPER')] catch(-1)",
            "",
            "",
            "RUN_DDL",
            "",
            "mset command off");
    }
    
    /**
     * Only STRING, INTEGER and DOUBLE carry a length. The other types return null, so the insert
     * writes null for them.
     */
    private static Integer getLength(CustomColumnInfo info) {
        switch (info.getDataType()) {
        
        case STRING :
        case INTEGER :
        case DOUBLE :
            return(info.getLength());

        case BOOLEAN :
        case DATETIME :
        default:
            return null;
        }
    }
    
    /**
     * Only DOUBLE keeps its precision; every other type yields null in the insert.
     */
    private static Integer getPrecision(CustomColumnInfo info) {
        switch (info.getDataType()) {
            
        case DOUBLE :
            return(info.getPrecision());
            
        case STRING :
        case BOOLEAN :
        case DATETIME :
        case INTEGER :
        default:
            return null;
        }
    }
    
    /**
     * Table names are lower-cased with the root locale, so the result does not depend on the
     * server's default locale. A NotFoundException means no table uses the column and yields an
     * empty list. The results are closed on every path.
     */
    private static List<String> getTablesForCustomColumn(String column) throws MocaException, SystemConfigurationException {
        MocaResults res = null;
        List<String> tables = new ArrayList<>();

        try {
            res = new ExtensibilityService().listCustomColumnTables(MocaUtils.currentContext(), null, column);
            while (res.next()) {
                tables.add(res.getString("table_name").toLowerCase(Locale.ROOT));
            }
        } catch (NotFoundException e) {
            return tables;
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return tables;
    }
}
