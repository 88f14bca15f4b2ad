/*
 * Bundles the top-level restriction group with the named-parameter map its restrictions fill in,
 * so callers get the query and the values for its placeholders together; getQuery delegates to the
 * group, which builds once and caches.
 */
package com.belberen.moca.common.search.query.restriction;

import java.util.Map;

public class Restrictions<V> {

    private final RestrictionGroup<V> mainGroup;
    
    private final Map<String, Object> parameters;
    
    
    public Restrictions(RestrictionGroup<V> mainGroup, 
            Map<String, Object> namedParameters) {
        this.mainGroup = mainGroup;
        this.parameters = namedParameters;
    }
    
    public V getQuery() throws BadRestrictionException {
        return this.mainGroup.getQuery();
    }
    
    public RestrictionGroup<V> getGroup(){
        return this.mainGroup;
    }
    
    public Map<String, Object> getNamedParameters() {
        return this.parameters;
    }
}
