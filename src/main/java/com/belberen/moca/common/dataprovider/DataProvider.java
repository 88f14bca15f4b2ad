package com.belberen.moca.common.dataprovider;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * A base {@link DataProvider} that knows how to match file names to some MOCA
 * notation. For example the name /menu/myview would match a file like
 * [prod-dir]/[directory]/menu/myview.[suffix] in each configured prod
 * directory.
 */
public abstract class DataProvider<T> {
    
    // Returns the cached data if present, otherwise loads it
    public T get(String name) {
        // A cached entry is never null, because cacheData rejects null, so a null here always
        // means the name has not been loaded yet.
        T data = this.cache.get(name);
        
        // Load the data if our cache fails
        if (data == null) {
            data = this.loadData(name);
            
            // Put it in the cache if we should
            if (this.shouldCacheData()) {
                // If shouldCacheData returns false, every call reloads from disk. A subclass's
                // loadDataFromFiles must not return null when caching is on, or cacheData throws.
                this.cacheData(name, data);
            }
        }
        
        return data;
    }
    
    /**
     * The cache is a plain HashMap with no locking, so concurrent get calls on one provider can
     * race on the load and the put.
     */
    public T cacheData(String name, T data) {
        if (data == null) {
            throw new IllegalArgumentException(
                "Cannot cache a null data object with name: [" + name + "]");
        }
        this.cache.put(name, data);
        return data;
    }
    
    /**
     * Loads data via files generated from the name. It does this by
     * getting the file matching the provided data name.
     * @param name The name of the data to load
     */
    protected T loadData(String name) {
        return loadDataFromFiles(getFiles(name));
    }
    
    /**
     * Loads the data using pre-loaded files. These files will match
     * the provided name.
     * @param files the matching files
     * @return the loaded data
     */
    protected abstract T loadDataFromFiles(List<File> files);
    
    /**
     * Gets all files in the configured prod directories which match the name
     * 
     * @param name the name used for file values in MOCA
     * @return the files found
     * @throws IllegalArgumentException If no matching file was found
     */
    protected List<File> getFiles(String name) {
        // The server.prod-dirs setting is a File.pathSeparator-joined list. Every directory in it
        // is probed, and every hit is kept in configured order.
        SystemContext sys = ServerUtils.globalContext();
        String prodDirs = sys.getConfigurationElement("server.prod-dirs");
        
        // Turn the prod-dirs string into an array
        String[] pathNames = prodDirs.split(File.pathSeparator);
        List<File> files = new ArrayList<>();
        
        for (String pathName : pathNames) {
            File file = new File(buildFilePath(pathName, name));
            if (file.exists()) {
                files.add(file);
            }
        }
        
        // This throws rather than returning an empty list, so loadDataFromFiles always receives at
        // least one file.
        if (files.isEmpty()) {
            throw new IllegalArgumentException("No files found matching name: ["
                    + name + "]");
        }
        
        return files;
    }
    
    /**
     * Builds the file path.
     * @param prodDir The directory that prod resides in
     * @param name The name of the data type in MOCA notation
     * @return The full file path the data should be found at
     */
    private String buildFilePath(String prodDir, String name) {
        // Worked example on Unix: prodDir "/opt/prod", directory "/menu", name "/x/myview", suffix
        // ".xml" gives "/opt/prod/menu/x/myview.xml".
        String dir = this.getDirectory();
        String suffix = this.getFileSuffix();
        
        // Strip off a starting separator if necessary
        if (dir.startsWith(File.separator)) {
            dir = dir.substring(1);
        }
        
        // Make sure the directory has a slash
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        
        // Check if prodDir ends with separator
        if (!prodDir.endsWith(File.separator)) {
            prodDir = prodDir + File.separator;
        }
        // Replace any instances of slash or backslash with 
        // the file separator
        name = name.replaceAll("\\\\|/",
                Matcher.quoteReplacement(File.separator));
        
        // Strip the leading separator if present
        if (name.startsWith(File.separator)) {
            name = name.substring(1);
        }
        
        // Make sure the name ends with a dot before the suffix
        if (!name.endsWith(".")) {
            name = name + ".";
        }
        
        // Remove the preceding dot if provided
        if (suffix.startsWith(".")) {
            suffix = suffix.substring(1);
        }
        
        return prodDir + dir + name + suffix;
    }
    
    /**
     * Gets the directory for the dataprovider where the files should be found
     */
    abstract protected String getDirectory();
    /**
     * Gets the suffix for files used by the data provider
     */
    abstract protected String getFileSuffix();
    
    /**
     * Should the data loaded be cached. Default behaviour is
     * yes, but could be set to no if the data type expects more
     * dynamic file reading
     * @return whether or not to cache
     */
    public boolean shouldCacheData() {
        return true;
    }
    
    private final Map<String, T> cache = new HashMap<>();
}
