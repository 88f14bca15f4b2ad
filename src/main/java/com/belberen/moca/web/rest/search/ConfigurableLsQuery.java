package com.belberen.moca.web.rest.search;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.web.rest.request.parameters.RequestContext;

import java.util.Collection;
import java.util.Map;

/**
 * Provides the necessary functionality to execute MOCA commands and includes filter and sort evaluation
 * to ensure the query being executed is configurable.
 */
public interface ConfigurableLsQuery {
    
    /**
     * Sets the base command that will be executed.
     * 
     * @param command  The command to be executed (i.e. list methods; list abc xyz; publish data....)
     */
    void setCommand(String command);
    
    /**
     * Adds context variables to be used by different MOCA components like the command parser.
     * The context variables are expected to be RequestParameters or MocaArguments.
     * 
     * @param contextVariables  <i>Collection</i> - Collection of context variables
     */
    void addContextVariables(Collection<?> contextVariables);
    
    /**
     * Adds an argument to the execution.
     * 
     * @param argument the argument to add
     */
    void addArgument(Object argument);
    
    /**
     * Adds an argument given the argument name and the value of the argument.
     * @param name The argument name
     * @param value The argument value
     */
    void addArgument(String name, Object value);
    
    /**
     * Adds a collection of command arguments to the execution.
     * 
     * @param arguments The collection of arguments
     */
    void addArguments(Collection<?> arguments);
    
    /**
     * Looks up the named request parameter and, if present, adds it as an argument.
     * 
     * @param name  The name/key to lookup in the incoming request parameters.
     * @param requestContext  The context to lookup the argument
     */
    void addArguments(String name, RequestContext requestContext);
    
    /**
     * Adds a map of command arguments
     * @param args
     */
    void addArguments(Map<String, Object> args);
    
    /**
     * Sets the query string that will be used for filtering
     * 
     * @param filterQueryString
     */
    void setFilterQueryString(String filterQueryString);
    
    /**
     * Sets the query string to filter by from the request parameters
     * 
     * @param requestContext  The context containing the parameters
     */
    void setFilterQueryString(RequestContext requestContext);
    
    /**
     * Sets the query string to order by
     * 
     * @param queryString
     */
    void setOrderByQueryString(String queryString);
    
    /**
     * Sets the query string to order by from the request parameters
     * 
     * @param requestContext  The context containing the parameters
     */
    void setOrderByQueryString(RequestContext requestContext);
    
    /**
     * Executes the query, applying the filter and sort queries
     * 
     * @return  The results after executing the query.
     * 
     * @throws MocaException
     */
    MocaResults execute() throws MocaException;
    
    /**
     * Sets the column config
     * @param map
     */
    void setColumnConfig(Map<String, Object> map);
    
    /**
     * Sets the column config
     * @param config
     */
    void setColumnConfig(String config);
    
    /**
     * Adds the catch
     * @param catchValue
     */
    void addCatch(String catchValue);
    
    /**
     * Adds the catch
     * @param catchValue
     */
    void addCatch(int catchValue);
    
}
