package com.belberen.moca.server.exec;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

/**
 * The server-wide context: the registry settings, the environment and the
 * global attributes that every part of the server shares.
 */
public interface SystemContext {

    /**
     * @param key registry key as <code>section.key</code>, case-insensitive
     * @return the value with environment variables expanded, or null if unset
     */
    public String getConfigurationElement(String key);

    /**
     * @param key registry key as <code>section.key</code>
     * @param expand whether environment variables are expanded
     * @return the value, or null if unset
     */
    public String getConfigurationElement(String key, boolean expand);

    /**
     * @param key registry key as <code>section.key</code>
     * @param defaultValue value returned when the key is unset
     * @return the expanded value, or the default
     */
    public String getConfigurationElement(String key, String defaultValue);

    /**
     * @param section the section name, case-insensitive
     * @param expand whether environment variables are expanded
     * @return the section's entries with upper-case keys, or null if there is
     *         no such section
     */
    public Map<String, String> getConfigurationSection(String section, boolean expand);

    /**
     * @param filter the files to take
     * @param directory the directory under each product directory
     *        (<code>server.prod-dirs</code>) to look in
     * @return the matching files, in product directory order
     */
    public File[] getDataFiles(FilenameFilter filter, String directory);

    /**
     * @param name environment variable name
     * @return its value, or null
     */
    public String getVariable(String name);

    /**
     * Global attributes are shared by every session and request, so a value put here is visible
     * across the whole server.
     */
    public Object getAttribute(String name);

    /**
     * Replaces any earlier value of the same name for every user of this context.
     */
    public void putAttribute(String name, Object value);

    /**
     * Removes the name for every session at once, not only for the caller.
     */
    public void removeAttribute(String name);
}
