package com.belberen.moca.db.extensibility;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Determines which tables should be excluded from Moca table extension.
 * 
 */
public class ExtendableTableExclusionFilter {
    
    /**
     * Adds an exclusion for the table name
     * 
     * @param tableName The table name to exclude
     */
    public void addExclusion(String tableName) {
        
        if (StringUtils.isEmpty(tableName)) {
            return;
        }
        tableName = tableName.trim().toUpperCase(Locale.ROOT);
        if (!tableNamePattern.matcher(tableName).matches()) {
            logger.error("Table name [" + tableName + "] is invalid so it will not be added "
                    + "to the table extension exclusion filter");
            return;
        }
        
        tableNames.add(tableName);
    }
    
    /**
     * Adds an exclusion for the table names
     * 
     * @param tableNames The table names to exclude
     */
    public void addExclusions(String... tableNames) {
        for (String tableName : tableNames) {
            addExclusion(tableName);
        }
    }
    
    /**
     * Get all the table exclusions
     * 
     * @return The table exclusions
     */
    public Set<String> getExclusions() {
        // This is a read-only view of the live set, so later additions show through it.
        return Collections.unmodifiableSet(tableNames);
    }
    
    private static final Logger logger = LogManager.getLogger();           
    
    /**
     * Upper-case names of the excluded tables
     */
    private final Set<String> tableNames = new HashSet<>();

    /**
     * Only word characters are accepted in table names
     */
    private final Pattern tableNamePattern = Pattern.compile("^\\w*$");
}
