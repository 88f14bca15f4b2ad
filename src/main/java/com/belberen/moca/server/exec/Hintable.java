package com.belberen.moca.server.exec;

import java.util.Map;

/**
 * An interface for implementers to implement if they wish to record simple
 * hints (key value pairs) that can then be given at runtime to the execution.
 */
public interface Hintable {
    
    /**
     * Adds a single hint to the hintable instance
     * @param key the hint key
     * @param value the hint value
     */
    public void addHint(String key, String value);
    
    /**
     * Add hints in bulk to this hintable instance
     * @param hints the additional hints
     */
    public void addHints(Map<String, String> hints);
    
    /**
     * Get the value of a single hint
     * @param hintKey the hint key
     * @return the hint value
     */
    public String getHint(String hintKey);
    
    /**
     * Does this hint have a key with the given name
     * @param hintKey the hint name
     * @return true if the hint is present
     */
    public boolean hasHint(String hintKey);
    
    /**
     * Gets all of the hints in the given instance
     * @return map of hints
     */
    public Map<String, String> getHints();
}
