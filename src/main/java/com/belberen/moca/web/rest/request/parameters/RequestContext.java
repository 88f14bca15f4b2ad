package com.belberen.moca.web.rest.request.parameters;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This interface defines an object the holds all the specific request
 * parameters. This is a generic representation regardless of how the values
 * were passed in.
 *
 */
public interface RequestContext {

    /**
     * Returns a list of the {@link RequestParameter}s contained within. The list is
     * not backed up by the internal store of the underlying object, so changes
     * to the list will not be persisted. If no parameters, then the list is
     * empty. Note, it is up to the implementation to honor the filtering and
     * not return any request parameters that are not in the given list of refrence
     * classes.
     * 
     * @param referenceClasses used to filter any parameters we don't care about
     * @return
     */
    public List<RequestParameter> getRequestParameters(Class<?>... referenceClasses);
    
    /**
     * Returns a list of the {@link RequestParameter}s contained within. The list is
     * not backed up by the internal store of the underlying object, so changes
     * to the list will not be persisted. If no parameters, then the list is
     * empty
     * @return
     */
    public List<RequestParameter> getRequestParameters();
    
    /**
     * Gets a request parameter by the given name
     * 
     * @param name - name of the request RequestParameter
     * @return The request parameter with the given name, or null if none exists
     */
    public RequestParameter getRequestParameter(String name);
    
    /**
     * Gets a request parameter by the given reserved name
     * 
     * @param reservedName - reserved name of the request RequestParameter
     * @return The request parameter with the given reserved name, or null if it isn't set
     */
    public RequestParameter getRequestParameter(RequestParameter.ReservedNames reservedName);

    /**
     * Gets a list of all request parameter names
     * 
     * @return A set of the names of the request RequestParameters
     */
    public Set<String> getParameterNames();
    
    /**
     * Adds a request parameter into this context
     * 
     * @param name - name to give the request parameter
     * @param value - value for this request parameter
     */
    public void addRequestParameter(String name, Object value);
    
    /**
     * Adds a request parameter into this context
     * 
     * @param name - name to give the request parameter
     * @param value - value for this request parameter
     * @param operator - operator
     */
    public void addRequestParameter(String name, Object value, RequestParameterOperator operator);
    
    /**
     * Adds a request parameter with all its details into this context
     * 
     * @param name - name to give the request parameter
     * @param details - details for this request parameter
     */
    public void addRequestParameter(String name, List<RequestParameterDetail> details);
    
    /**
     * Sets a request parameter into this context
     * 
     * @param name - name to give the request parameter
     * @param value - value for this request parameter
     */
    public void setRequestParameter(String name, Object value);
    
    /**
     * Sets a request parameter into this context
     * 
     * @param name - name to give the request parameter
     * @param value - value for this request parameter
     * @param operator - operator
     */
    public void setRequestParameter(String name, Object value, RequestParameterOperator operator);
    
    /**
     * Sets a request parameter into this context
     * 
     * @param parameter - the already-set-up parameter
     */
    public void setRequestParameter(RequestParameter parameter);
    
    /**
     * Sets multiple request parameters into this context
     * 
     * @param parameters - the already-set-up parameters
     */
    public void setRequestParameters(Collection<RequestParameter> parameters);
    
    /**
     * Removes a parameter from this context
     * 
     * @param parameterName - parameter name
     * @return Returns the request parameter that was removed, or null if there was no request
     *      parameter with the given name in this context
     */
    public RequestParameter removeRequestParameter(String parameterName);
    
    /**
     * Removes a parameter from this context
     * 
     * @param reservedName - reserved name of the parameter
     * @return Returns the request parameter that was removed, or null if there was no request
     *      parameter with the given name in this context
     */
    public RequestParameter removeRequestParameter(RequestParameter.ReservedNames reservedName);
    
    /**
     * Adds the given reference class to this context
     * 
     * @param c - class to add
     */
    public void addReferenceClass(Class<?> c);
    
    /**
     * Adds the given collection of reference classes to this context
     * 
     * @param c - collection of classes to add
     */
    public void addReferenceClasses(Collection<Class<?>> c);
    
    /**
     * Returns the full raw list of reference classes.
     * 
     * @return
     */
    public List<Class<?>> getReferenceClasses();
    
    /**
     * Gets all the request parameters related to Paging (limit, offset)
     * @return
     */
    public Set<RequestParameter> getPagingRequestParameters();
    
    /**
     * Gets all the request parameters related to sorting (sort)
     * @return
     */
    public Set<RequestParameter> getSortRequestParameters();
}
