/*
 * Holds the custom column definition table name and the MOCA command strings used for custom
 * column definitions, tables and DDL writing. CustomColumnInfoService runs
 * LIST_CUSTOM_COLUMN_DEFINITIONS.
 */
package com.belberen.moca.db.extensibility;

public class ExtensibilityUtils {

    // Table-related constants
    public static final String TABLE_NAME = "cust_col_definition"; 

    public static final String LIST_CUSTOM_COLUMN_DEFINITIONS = "list custom column definitions";
    /**
     * Adds a where clause with @+column_name to the list command.
     */
    public static final String READ_CUSTOM_COLUMN_DEFINITION = "list custom column definitions where @+column_name";
    public static final String CREATE_CUSTOM_COLUMN_DEFINITION = "create custom column definition";
    public static final String CHANGE_CUSTOM_COLUMN_DEFINITION = "change custom column definition";
    public static final String REMOVE_CUSTOM_COLUMN_DEFINITION = "remove custom column definition";

    public static final String LIST_CUSTOM_COLUMN_TABLES = "list custom column tables";
    /**
     * Holds the same text as LIST_CUSTOM_COLUMN_TABLES.
     */
    public static final String READ_CUSTOM_COLUMN_TABLE = "list custom column tables";
    public static final String ADD_CUSTOM_COLUMN = "create custom column";
    public static final String DROP_CUSTOM_COLUMN = "drop custom column";

    public static final String WRITE_DDL_ADD_CUSTOM_COLUMN = "write ddl create custom column";
    public static final String WRITE_DDL_DROP_CUSTOM_COLUMN = "write ddl drop custom column";
}
