package com.belberen.moca.web.rest.response.aggregation;

import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.aggregation.exceptions.InvalidSumPropertyException;
import com.belberen.moca.web.rest.response.exceptions.InvalidSyntaxException;

import java.util.Collection;
import java.util.List;

/**
 * Groups resources by property values and computes per-group counts and sums as described by a
 * group-by clause.
 */
public interface AggregationUtil {

    /**
     * Provides the groupings of the provided WebResources based on the list of
     * properties provided in the groupByClause
     * 
     * @param resources
     * @param groupByClause
     * @return the groupings of resources
     * @throws InvalidSyntaxException 
     * @throws PropertyNotFoundException 
     * @throws InvalidSumPropertyException
     */
    List<ResourceAggregation> aggregateResources(
            Collection<? extends WebResource> resources,
            String groupByClause
            ) throws InvalidSyntaxException, PropertyNotFoundException, InvalidSumPropertyException;
    
}
