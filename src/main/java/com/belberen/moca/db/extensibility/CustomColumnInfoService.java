/*
 * Looks up custom column definitions, either by running the list custom column definitions MOCA
 * command directly or from a lazily built map keyed by normalized column name. The map sits in a
 * volatile field. initialize builds it under the write lock and reset clears it under the same
 * lock. Cached readers loop until they hold a non-null snapshot of the map. Callers get the shared
 * instance through DomainFactory.
 */
package com.belberen.moca.db.extensibility;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.common.DomainFactory;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.components.extensibility.CustomColumnDefinitionService;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomColumnInfoService {

    public static CustomColumnInfoService getInstance() {
        return DomainFactory.get(CustomColumnInfoService.class);
    }

    /**
     * An empty name returns null. The cached path returns null when the normalized name is
     * unknown, and the direct path also returns null when the command finds zero matches or more
     * than one.
     */
    public CustomColumnInfo getCustomColumnInfo(String columnName, boolean useCache) {

        if (StringUtils.isEmpty(columnName)) {
            return null;
        }
        else if (useCache) {
            // Using cache
            ConcurrentMap<String, CustomColumnInfo> current;
            // Loops because a reset can clear the field between initialize returning and the next
            // read. Only a non-null snapshot ends the loop.
            while ((current = cache) == null) {
                initialize();
            }

            // The map is read once into a local so a concurrent reset cannot null it here.
            return current.get(CustomColumnDefinitionService.normalizeColumnName((columnName)));
        }
        else {
            // Not using cache
            return getCustomColumnDefinition(MocaUtils.currentContext(), CustomColumnDefinitionService.normalizeColumnName((columnName)));
        }
    }

    /**
     * A reset under the same lock cannot interleave with a rebuild. The next cached lookup
     * rebuilds the map from the database.
     */
    public void reset() {
        lock();
        cache = null;
        unlock();
    }

    private void initialize() {
        lock();
        try {
            // Check again to prevent race condition.
            if (cache != null) {
                return;
            }

            cache = rebuildCache(MocaUtils.currentContext());

        }
        finally {
            unlock();
        }
    }

    /**
     * Definitions whose names normalize to the same key overwrite one another, so the last one
     * returned by the command stays in the map.
     */
    protected ConcurrentMap<String, CustomColumnInfo> rebuildCache(MocaContext context) {

        ConcurrentMap<String, CustomColumnInfo> columnCache = new ConcurrentHashMap<>();

        for (CustomColumnInfo info : listCustomColumnDefinitions(MocaUtils.currentContext(), null)) {
            columnCache.put(CustomColumnDefinitionService.normalizeColumnName(info.getColumnName()), info);
        }

        return columnCache;
    }

    protected CustomColumnInfo getCustomColumnDefinition(MocaContext context, String columnName) {

        List<CustomColumnInfo> columnDefs = listCustomColumnDefinitions(context, columnName);
        if (columnDefs.isEmpty()) {
            logger.debug("No CustomColumnInfo found for column [" + columnName + "].");
            return null;
        }
        else if (columnDefs.size() > 1) {
            logger.debug("Multiple CustomColumnInfo records found for column [" + columnName + "].");
            return null;
        }

        return columnDefs.get(0);
    }

    /**
     * The catch on the NotFoundException code makes an empty result yield an empty list rather
     * than an error. A non-empty name adds a column_name filter. The datatype is resolved from its
     * first character. Any MocaException is rethrown unchecked, and the results are closed in
     * every case.
     */
    protected List<CustomColumnInfo> listCustomColumnDefinitions(MocaContext context, String columnName) {
        
        List<CustomColumnInfo> columnDefs = new ArrayList<>();

        MocaCommandBuilder cmdBuilder = new MocaCommandBuilderImpl();
        cmdBuilder.setCommand(ExtensibilityUtils.LIST_CUSTOM_COLUMN_DEFINITIONS);
        cmdBuilder.addCatch(NotFoundException.CODE);

        if (!StringUtils.isEmpty(columnName)) {
            cmdBuilder.addArgument("column_name", columnName);
        }

        MocaResults res = null;
        try {
            res = cmdBuilder.execute();
            while (res.next()) {
                columnDefs.add(new CustomColumnInfo(
                        res.getString("column_name"), 
                        MocaType.lookup(res.getString("datatype").charAt(0)), 
                        res.getInt("version"),
                        res.getInt("length"), 
                        res.getInt("precision"), 
                        res.getString("comments")));
            }
        }
        catch (MocaException e) {
            throw new MocaRuntimeException(e);
        }
        finally {
            if (res != null) {
                res.close();
            }
        }
        return columnDefs;
    }

    /**
     * The cached path returns a new list copied from the map values, so callers may change it. Its
     * order is the hash map's order, not the command's order.
     */
    public List<CustomColumnInfo> getCustomColumnInfoList(boolean useCache) {
        
        List<CustomColumnInfo> columnInfo = null;
        
        if (useCache) {
            ConcurrentMap<String, CustomColumnInfo> current;
            while ((current = cache) == null) {
                initialize();
            }

            columnInfo = new ArrayList<>(current.values());
        }
        else {
            columnInfo = listCustomColumnDefinitions(MocaUtils.currentContext(), null);
        }

        return(columnInfo);
    }
  
    private void lock() {
        cacheLock.writeLock().lock();
    }

    private void unlock() {
        cacheLock.writeLock().unlock();
    }

    private volatile ConcurrentMap<String, CustomColumnInfo> cache = null;
    /**
     * The lock is created in fair mode, and only its write side is used.
     */
    private ReadWriteLock cacheLock = new ReentrantReadWriteLock(true);

    private static final Logger logger = LogManager.getLogger();
}
