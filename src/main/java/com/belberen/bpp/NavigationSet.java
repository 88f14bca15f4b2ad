package com.belberen.bpp;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A set of navigation links keyed by their link names.
 */
public class NavigationSet implements Serializable {
    /**
     * Serial version
     */
    private static final long serialVersionUID = -7287239339041389665L;
 
    /**
     * The navigation links keyed by link name.
     */
    private Map<String, String> _navSet;

    /**
     * Constructor 
     */
    public NavigationSet() {
        // TreeMap keeps link names sorted, so iteration and toString follow key order.
        this._navSet = new TreeMap<String, String>();
    }
    
    /**
     * Constructor 
     * @param navigationSet Map of navigation links 
     */
    public NavigationSet(Map<String, String> navigationSet) {
        if (null == navigationSet) {
            this._navSet = new TreeMap<String, String>();            
        } else {
            // The given map is kept as is, not copied, so later changes by the caller show through
            // and its ordering applies instead of TreeMap's.
            this._navSet = navigationSet;
        }
    }    
    /**
     * Retrieves the <code>Iterator</code> of the navigation links.
     * @return iterator of navigation links
     */
    public Iterator<String> getLinkIterator() {
        // Iterator over link names only; fetch each link with getNavigationLink.
        return _navSet.keySet().iterator();
    }
    
    /**
     * Retrieves the navigation link that corresponds to the key.
     * @param navKey the link name of the navigation
     * @return navigation link that corresponds to the link name
     */
    public String getNavigationLink(String navKey){
        return _navSet.get(navKey);
    }
    
    /**
     * Puts the navigation link into the collection.
     * @param navKey the navigation link name
     * @param navLink the navigation link
     * @return the link previously stored under the name, or null
     */
    public String putNavigationLink(String navKey, String navLink){
        return _navSet.put(navKey, navLink);
    }
    
    /**
     * Retrieves the size of the navigation set map.
     */
    public int size() {
        return _navSet.size();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Example: {a=x} gives "{ { a : x } }".
        StringBuilder bldr = new StringBuilder("{");
        for (String key : this._navSet.keySet()) {
            bldr.append(" { ");
            bldr.append(key);
            bldr.append(" : ");
            bldr.append(this._navSet.get(key));
            bldr.append(" } ");
        }
        bldr.append("}");
        
        return bldr.toString();
    }
}
