package com.belberen.moca.common.description;

import com.belberen.moca.common.service.Service;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Defines a service api for handling descriptions
 */
public interface DescriptionService  extends Service<Description, DescriptionPK> {

    /**
     * 
     * @param groupName the column name to query
     * @param value the column value
     * @return The caller's Language Description for this combination.
     */
    public Description getDescription(String groupName, String value);

    /**
     * Finds all the descriptions for a given group name.
     * @param groupName A non-null string
     * @return The caller's Language Description Set for this column name.
     */
    public Set<Description> getDescriptions(String groupName);
    
    /**
     * This will get the complete set of descriptions for a particular group name and locale.
     * 
     * @param groupName A non-null string
     * @param localeId A non-null string
     * @return A list of descriptions.
     */
    public List<Description> getDescriptions(String groupName, String localeId);

    /**
     * This will return a set of all available description group names
     * in the system.
     * 
     * @return List of all group names that these descriptions are grouped by
     */
    public List<String> getDescriptionColumnNames();
    
    /**
     * This will get the set of codes for a particular group name using the localeId set on the context.
     * 
     * @param groupType A non-null String
     * @return A never-null Set of Strings
     */
    public Set<String> getCodes(String groupType);
    
    /**
     * This will get the set of codes for a particular group name and a particular local.
     * 
     * @param groupName A non-null String
     * @param localeId A non-null String
     * 
     * @return A never-null Set of Strings
     */
    public Set<String> getCodes(String groupName, String localeId);
    
    /**
     * This method allows the caller to get a set of codes based of a pattern. Specifying
     * a null pattern will return all codes of the specified group name. The row returned
     * should return only the code values.
     * 
     * @param groupName A non-null string
     * @param pattern A pattern to search for. If the description trimmed matches the pattern value it will be added to the set
     * @return A set of all matches
     */
    public Set<String> getCodes(String groupName, Pattern pattern);

    /**
     * This will invalidate the descriptions of a group at the given level.
     * 
     * @param groupName
     * @param level
     */
    public void invalidateDescriptions(String groupName, String level);
}
