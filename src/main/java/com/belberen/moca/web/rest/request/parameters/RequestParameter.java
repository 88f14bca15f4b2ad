package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.web.rest.request.exceptions.UnexpectedRequestParameterDetailsException;
import com.belberen.moca.web.rest.response.aggregation.AggregationFormat;
import com.belberen.moca.web.rest.response.expansion.ExpansionFormat;
import com.belberen.moca.web.rest.response.ordering.ReturnValueSortingFormat;
import com.belberen.moca.web.rest.response.propertyfiltering.PropertyFilterType;
import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Each piece of data found in the request will be represented by one of
 * these items
 *
 */
public interface RequestParameter {
	
    /**
     * Gets the name for this parameter
     * @return
     */
	public String getName();
	
	/**
	 * Sets the name for this parameter
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Sets the request context containing this request parameter
	 * @param requestContext
	 */
	public void setRequestContext(RequestContext requestContext);
	
	/**
	 * Gets the request context containing this request parameter
	 * @return
	 */
	public RequestContext getRequestContext();
	
	/**
	 * Adds a parameter detail without an explicit operator.
	 * @param value
	 */
	public void addParameterDetail(Object value);
	
	/**
	 * Adds a parameter detail with an operator, which will default to EQ if null
	 * @param value
	 * @param operator
	 */
	public void addParameterDetail(Object value, RequestParameterOperator operator);
	
	/**
	 * Adds a parameter detail with an operator, which will default to EQ if null
	 * @param detail
	 */
	public void addParameterDetail(RequestParameterDetail detail);
	
	/**
	 * Adds a set of parameter details
	 * @param details
	 */
	public void addParameterDetails(Collection<RequestParameterDetail> details);
	
	/**
	 * Gets all the parameter details in this request parameter
	 * @return
	 */
	public List<RequestParameterDetail> getParameterDetails();
	
	/**
	 * Gets all the parameter details in this request parameter filtered by operator
	 * @param operator - operator to filter by
	 * @return
	 */
	public List<RequestParameterDetail> getParameterDetails(RequestParameterOperator operator);
	
	/**
	 * Removes all the parameter details in this request parameter
	 */
	public void clearParameterDetails();
	
	/**
	 * Returns the single detail that happens to be in this parameter. If there isn't exactly one,
	 * an exception will be thrown
	 *
	 * @return
	 * @throws UnexpectedRequestParameterDetailsException
	 */
	public RequestParameterDetail getParameterDetail() throws UnexpectedRequestParameterDetailsException;
	
	/**
	 * Gets the underlying operator for this request parameter. If there isn't only one
	 * parameter detail, then an exception will be thrown.
	 * 
	 * @return
	 * @throws UnexpectedRequestParameterDetailsException
	 */
	public RequestParameterOperator getOperator() throws UnexpectedRequestParameterDetailsException;
	
	/**
	 * Sets the operator to the given operator. This only works on requests with a single parameter detail.
	 * @param operator
	 * @throws UnexpectedRequestParameterDetailsException
	 */
	public void setOperator(RequestParameterOperator operator) throws UnexpectedRequestParameterDetailsException;
	
	/**
	 * Gets the underlying value for this request parameter. If there isn't only one
	 * parameter detail, then an exception will be thrown.
	 * 
	 * @return
	 * @throws UnexpectedRequestParameterDetailsException
	 */
	public Object getValue() throws UnexpectedRequestParameterDetailsException;
	
	/**
	 * Sets the value for this request parameter detail. If there isn't only one parameter detail, then an exception will be thrown.
	 * @param value
	 * @throws UnexpectedRequestParameterDetailsException
	 */
	public void setValue(Object value) throws UnexpectedRequestParameterDetailsException;
	
	/**
	 * Returns the value in the only detail as the specified type.
	 * 
	 * @param type
	 * @return
	 * @throws UnexpectedRequestParameterDetailsException
	 * @throws UnsupportedTypeConversionException
	 */
	public Object getValueAsType(Class<?> type) throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value in the only detail as a boolean.
	 * 
	 * @return
	 */
	public boolean isBooleanTrue() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value in the only detail as a Date.
	 * 
	 * @return
	 * @throws UnexpectedRequestParameterDetailsException
	 * @throws UnsupportedTypeConversionException
	 */
	public Date getValueAsDate() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value in the only detail as a double.
	 * 
	 * @return
	 */
	public double getValueAsDouble() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value in the only detail as an int.
	 * 
	 * @return
	 */
	public int getValueAsInt() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value in the only detail as a String.
	 * 
	 * @return
	 */
	public String getValueAsString() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException;
	
	/**
	 * This enumeration contains the names of reserved request parameters
	 */
	public static enum ReservedNames {
	    
	    // Reserved names for "Sites" handling ----
	    SITE_ID("siteId"),
	    /**
	     * Each constant carries the request key it stands for; lookups and removals by reserved
	     * name use getName(), not the constant name.
	     */
	    SUBSITES("subsites"),
	    
	    // Reserved names for special query key words ----
	    QUERY("query"),
	    
	    // Expansion->
	    EXPAND(ExpansionFormat.EXPANSION_PARAMETER_NAME.getFormat()),

	    // Property filtering ->
        INCL_FIELDS(PropertyFilterType.INCLUSION.getRequestParameterName()),
        
        /**
         * These names come from the property-filtering format types, so a change to those types
         * renames the request keys too.
         */
        EXCL_FIELDS(PropertyFilterType.EXCLUSION.getRequestParameterName()),

        // Return value sorting ->
        ORDER_BY(ReturnValueSortingFormat.ORDERBY.getSyntaxFormat()),

        /**
         * ORDER_BY and TOP take their keys from the sorting syntax format, not from literal
         * strings.
         */
        TOP(ReturnValueSortingFormat.TOP.getSyntaxFormat()),
        
        // property aggregation
        GROUP_BY(AggregationFormat.GROUP.getSyntaxFormat()),
	    
        // Paging related
        LIMIT("limit"),
        /**
         * LIMIT and OFFSET are the keys read by RequestContext.getPagingRequestParameters().
         */
        OFFSET("offset"),
        
        // Sorting
        SORT("sort");
	    
	    /**
	     * Set once in the constructor and never changed afterwards.
	     */
	    private String name;
	    
	    // Constructors -------------------------------------------------------
	    
	    private ReservedNames(String name) {
	        this.name = name;
	    }
	    
	    // Getters/Setters ----------------------------------------------------

	    public String getName() {
	        return name;
	    }
	}
	
}
