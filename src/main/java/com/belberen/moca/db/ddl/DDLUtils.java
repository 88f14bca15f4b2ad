/*
 * Generates dbupgrade script lines that add or drop a custom table column, writes them to a
 * temporary file, and runs the external dbupgrade command on that file. addTableColumn and
 * dropTableColumn start from getIncludeStatement and append the add or drop DDL. They pass the
 * lines to runDbUpgrade(Iterable), which writes the file and hands it to runDbUpgrade(File) and
 * DDLRunner. The constraint parts depend on the database type, which is read by running a MOCA
 * command. A current MOCA context is therefore needed whenever a BOOLEAN column is scripted. The
 * scripts use names such as FLAG_TY and ALTER_TABLE_ADD_COLUMN_BEGIN that this class does not
 * define, next to an include of sqlDataTypes.h.
 */
package com.belberen.moca.db.ddl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.crud.ColumnDefinition;
import com.belberen.moca.crud.TableDefinition;
import com.belberen.moca.crud.TableFactory;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaBufferedReader;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.util.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DDLUtils {
    
    private static Logger logger = LogManager.getLogger();
    
    public static final String FLAG_TY = "FLAG_TY";
    public static final String DATE_TY = "DATE_TY";
    public static final String NUMERIC_TY = "NUMERIC_TY";
    public static final String INTEGER_TY = "INTEGER_TY";
    public static final String NSTRING_TY = "NSTRING_TY";
    
    /**
     * Maps a MocaType to the type text placed in the add-column script: DOUBLE with length 10 and
     * precision 2 gives "NUMERIC_TY(10,2)", and STRING with length 40 gives "NSTRING_TY(40)". A
     * null length or precision is concatenated as the text "null". Any type other than the five
     * handled throws.
     */
    public static String getColumnDataTypeDDL(MocaType mocaType, Integer length, Integer precision) {
        switch (mocaType) {
        
        case BOOLEAN :
            return FLAG_TY;

        case DATETIME :
            return DATE_TY;

        case DOUBLE :
            return NUMERIC_TY + "(" + length + "," + precision + ")";
        
        case INTEGER :
            return INTEGER_TY;
        
        case STRING :
            return NSTRING_TY + "(" + length + ")";
            
        default :
            throw new RuntimeException("ERROR getting DDL data type for Moca type: " + mocaType);
        }
    }

    /**
     * The add path and the drop path both build the name here, so they must keep producing the
     * same text: table orders and field flag_x give "mocacustom_orders_flag_x_ck".
     */
    public static String getConstraintName(String tableName, String fieldName) {
        return "mocacustom_" + tableName + "_" + fieldName + "_ck";
    }

    /**
     * Returns the fragment written on the line right after the column type. On Oracle, a BOOLEAN
     * gets an inline check that limits values to 1 and 0. On SQL Server it gets a comma-led
     * FLAG_CONSTRAINT carrying the named constraint. Every other case returns an empty string,
     * which still adds one blank script line.
     */
    public static String getAddColumnConstraintDDL(String tableName, String columnName, MocaType mocaType) throws MocaException {
        
        switch (mocaType) {
        
        case BOOLEAN :
            if(isOracle()) {
                return("check (" + columnName + " in (1, 0))");
            }
            else if(isSQLServer()) {
                return(", " + "FLAG_CONSTRAINT(" + getConstraintName(tableName, columnName) + ", " + columnName + ")");
            }
            break;
        
        case STRING :
        case INTEGER :
        case DOUBLE :
        case DATETIME :
        default:
            break;
        }
        
        return ("");
        
    }
    
    /**
     * Only a BOOLEAN on SQL Server has a named constraint to remove before the column can be
     * dropped. The catch on ERR_CONSTRAINT_NOT_FOUND lets the script go on when the constraint is
     * already gone. All other cases return a single empty line.
     */
    public static List<String> getDropColumnConstraintDDL(String tableName, String columnName, MocaType mocaType) throws MocaException {
        
        if (mocaType == MocaType.BOOLEAN && isSQLServer()) {

            return (Lists.newArrayList(
                "", 
                "mset command on", 
                "",
                "[ALTER_TABLE_DROP_CHECK_CONSTRAINT_BEGIN(" + tableName + "," + getConstraintName(tableName, columnName) + ")", 
                "ALTER_TABLE_DROP_CHECK_CONSTRAINT_END",
                "] catch(ERR_CONSTRAINT_NOT_FOUND)",
                "RUN_DDL",
                "",
                "mset command off",
                ""));
            
        } else {
            
            return Lists.newArrayList("");
        }
    }
    
    /**
     * The script first probes the column with a select that matches no rows. It runs the ALTER
     * only when the probe fails with ERR_INVALID_COLUMN_NAME, and the ALTER also tolerates an
     * existing column or constraint. Running the script twice therefore leaves the table unchanged
     * the second time.
     */
    public static List<String> getAddColumnDDL(String tableName, String columnName, MocaType mocaType, Integer length, Integer precision) 
        throws MocaException {
        
        return Lists.newArrayList(
            "", 
            "mset command on", 
            "",
            "/*   Adding  Column definition: " + columnName + " to table: " + tableName + " */", 
            "",
            "[select " + columnName + " from " + tableName + " where 1=2] catch(ERR_NO_ROWS_AFFECTED,ERR_INVALID_COLUMN_NAME)",
            "|",
            "if (@? = ERR_INVALID_COLUMN_NAME)",
            "{",
            "[ALTER_TABLE_ADD_COLUMN_BEGIN(" + tableName + "," + columnName + ")", 
            getColumnDataTypeDDL(mocaType, length, precision), 
            getAddColumnConstraintDDL(tableName, columnName, mocaType),
            "ALTER_TABLE_ADD_COLUMN_END]catch(ERR_COLUMN_ALREADY_EXISTS,ERR_CONSTRAINT_ALREADY_EXISTS)",
            "}",
            "",
            "",
            "RUN_DDL",
            "",
            "mset command off");
    }
    
    /**
     * The list is mutable, which matters because addTableColumn and dropTableColumn call addAll on
     * it.
     */
    public static List<String> getIncludeStatement() {
        return(Lists.newArrayList(
            "#use $MOCADIR/include", "#include <sqlDataTypes.h>"));
    }

    public static List<String> getDropColumnDDL(String tableName, String columnName, MocaType mocaType)
            throws MocaException {
        
        List<String> result = new ArrayList<String>();
        
        // The constraint drop comes first because a constraint that still references the column
        // would block dropping the column.
        result.addAll(DDLUtils.getDropColumnConstraintDDL(tableName, columnName, mocaType));
        
        result.addAll(Arrays.asList(
            "mset command on", 
            "",
            "[ALTER_TABLE_DROP_COLUMN_BEGIN(" + tableName + ", " + columnName + ")", 
            " ALTER_TABLE_DROP_COLUMN_END", 
            "] catch(ERR_CANNOT_DROP_COLUMN_NOT_FOUND)",
            "",
            "",
            "RUN_DDL", 
            "",
            "mset command off"));
                
        return result;
    }

    /**
     * Runs dbupgrade with the lines specified in this Iterable.
     * <p>
     * The lines are written to a temporary SQL file that is run and
     * removed afterwards.
     *
     * @param lines The list of lines in order that will
     * be written to a new SQL file to run.
     * @throws IOException If an error occurs reading or writing to file
     * @throws InterruptedException If the dbupgrade process is interrupted
     */
    public static void runDbUpgrade(Iterable<String> lines)
            throws IOException, InterruptedException {
        File tmpFile = null;
        try {
            // The file goes to the default temporary directory, and its name begins with the
            // simple class name.
            tmpFile = Files.createTempFile(DDLUtils.class.getSimpleName(),
                    ".sql").toFile();
            
            logger.debug("Using file: " + tmpFile.getAbsolutePath());
            
            // Files.write writes each element as one line in UTF-8.
            Files.write(tmpFile.toPath(), lines);

            runDbUpgrade(tmpFile);
        }
        finally {
            // Cleanup runs even when writing or dbupgrade fails. A failed delete is only logged,
            // so the exception that is already propagating is not replaced.
            if (tmpFile != null && tmpFile.isFile() && !tmpFile.delete()) {
                logger.error("ERROR removing file: " + tmpFile.getAbsolutePath());
            }
        }
    }

    /**
     * The working directory is set to the file's parent, so only the bare file name is passed
     * after -f. Any non-zero exit status becomes a MocaRuntimeException that carries the command
     * line, the directory and the status.
     */
    public static void runDbUpgrade(File file) throws IOException, InterruptedException {
            
        DDLRunner process = new DDLRunner();

        String[] cmdArray = { "dbupgrade", "-f", file.getName() };
        int status = process.runProcess(file.getParentFile(), cmdArray);
        if (status != 0) {
            throw new MocaRuntimeException(UnexpectedException.CODE, 
                "ERROR executing ["+ String.join(" ", cmdArray) + "]" + " from directory [" + 
                file.getParent() + "]" + " return status [" + status + "]");
        }
    }

    /**
     * Each call builds a fresh include list, appends the add-column script and runs it in its own
     * dbupgrade process.
     */
    public static void addTableColumn(String tableName, String columnName, MocaType mocaType, int length, int precision) 
            throws IOException, InterruptedException, MocaException {

        List<String> ddl = DDLUtils.getIncludeStatement();
        ddl.addAll(DDLUtils.getAddColumnDDL(tableName, columnName, mocaType, length, precision));
        logger.debug(ddl);

        DDLUtils.runDbUpgrade(ddl);
    }
    
    public static void dropTableColumn(String tableName, String columnName, MocaType mocaType) 
            throws IOException, InterruptedException, MocaException {

        List<String> ddl = DDLUtils.getIncludeStatement();
        ddl.addAll(DDLUtils.getDropColumnDDL(tableName, columnName, mocaType));
        logger.debug(ddl);

        DDLUtils.runDbUpgrade(ddl);
    }
    
    public static boolean isExistingColumn(String tableName, String columnName) throws NotFoundException {
        
        TableDefinition td = TableFactory.getTableDefinition(tableName, true);
        ColumnDefinition cd = td.getColumn(columnName);
        
        return(cd != null);
    }
    
    /**
     * Each call runs getDBType again, so every check issues a fresh MOCA command. The comparison
     * is exact and case-sensitive.
     */
    private static boolean isOracle() throws MocaException {
        
        String dbType = DDLUtils.getDBType();
        return "ORACLE".equals(dbType);
    }
    
    private static boolean isSQLServer() throws MocaException {
        
        String dbType = DDLUtils.getDBType();
        return "MSSQL".equals(dbType);
    }
    
    /**
     * Publishes the result of dbtype() as one row and reads dbtype from the first row.
     */
    private static String getDBType() throws MocaException {
        
        MocaContext moca = MocaUtils.currentContext();
        MocaResults res = moca.executeCommand("publish data "
                + "  where dbtype = dbtype()");
        
        res.next();
        return res.getString("dbtype");
    }

    /**
     * 
     * Used to kick off the dbupgrade process in the operating system. The
     * output of the process is written to the debug log.
     */
    private static class DDLRunner {
        
        private static final Logger _logger = LogManager.getLogger();
        
        /**
         * runDbUpgrade creates one DDLRunner per call, so this builder is not shared between runs.
         * runProcess(File, String[]) sets the command and directory before each start.
         */
        private final ProcessBuilder _pb = new ProcessBuilder();
        
        DDLRunner() {
        }
        
        int runProcess(File directory, String[] command) throws IOException, InterruptedException {
            _pb.command(command);
            _pb.directory(directory);
            return runProcess();
        }
        
        /**
         * With stderr merged into stdout, one reader thread drains all output, so the child cannot
         * stall on a full pipe. The method waits for the process and then joins the reader, so
         * every output line is logged before the exit value is returned.
         */
        private int runProcess() throws IOException, InterruptedException {
            // Merge stderr with stdout
            _pb.redirectErrorStream(true);
            _logger.debug("Starting process");
            Process process = _pb.start();
            InputStream inputStream = process.getInputStream();
            Thread outputReader = new Thread() {
                
                private final Logger _logger = LogManager.getLogger();
                
                @Override
                public void run() {
                    String line = null;
                    try {
                        try (MocaBufferedReader stdOutput = new MocaBufferedReader(
                                new InputStreamReader(inputStream, Charset.forName("UTF-8")))) {
                            // Each line read is capped at the length limit taken from the global
                            // context's security settings.
                            int maxLineLength = SecurityUtils
                                    .getDbUpgradeOutputLineLengthLimit(
                                            ServerUtils.globalContext());
                            while ((line = stdOutput
                                    .readLineWithLimit(maxLineLength)) != null) {
                                // Output lines go to the DDLUtils logger at debug level. The
                                // reader thread's own _logger is used only for read errors.
                                logger.debug(line);
                            }
                        }
                    }
                    catch (IOException e) {
                        _logger.error("ERROR: unexpected exception", e);
                    }
                }
            };
            _logger.debug("Running command: {}", Joiner.on(" ").join(_pb.command()));
            outputReader.start();
            process.waitFor();
            outputReader.join();
            int exitValue = process.exitValue();
            _logger.debug("Process exit value: {}", exitValue);
            return exitValue;
        }
    }
}
