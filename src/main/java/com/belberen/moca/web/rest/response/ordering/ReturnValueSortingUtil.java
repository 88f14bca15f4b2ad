package com.belberen.moca.web.rest.response.ordering;

import com.belberen.moca.web.rest.response.exceptions.InvalidSyntaxException;
import com.belberen.moca.web.rest.response.ordering.exceptions.InvalidTopFormatException;

import java.util.List;

/**
 * Interface to handle sorting or sorting and limiting the result list
 * 
 */
public interface ReturnValueSortingUtil {

    /**
     * Sorts a list of <code>WebResource</code> or
     * <code>ResourceAggregation</code> objects by the property/sorting
     * order criteria
     * 
     * @param resources
     *            List of objects to sort
     * @param orderByClause
     *            The syntax string to define the ordering
     * @throws InvalidSyntaxException
     *             Thrown if syntax fails
     */
    public void sortList(List<?> resources, String orderByClause)
            throws InvalidSyntaxException;

    /**
     * Limits the amount of objects allowed in the result
     * @param list List to truncate
     * @param limitString Max limit
     * @throws InvalidTopFormatException Thrown when the top field is invalid
     */
    public void limitResults(List<?> list, String limitString)
        throws InvalidTopFormatException;

}
