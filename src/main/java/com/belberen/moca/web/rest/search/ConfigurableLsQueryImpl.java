/*
 * Builds a MOCA command on an injected command builder and keeps a filter string and an order-by
 * string that are turned into execution criteria only when the query runs. Arguments and catch
 * codes go straight to the builder, and getQuery returns the builder's text. Context variables
 * instead go through the inherited named-parameter methods, with request parameters first expanded
 * by the argument creator. Both collaborators arrive through setter injection, so they must be set
 * before any command, argument or catch call.
 */
package com.belberen.moca.web.rest.search;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.ExecutionCriteria;
import com.belberen.moca.common.search.query.LsQuery;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.utils.MocaArgumentCreator;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ConfigurableLsQueryImpl extends LsQuery implements ConfigurableLsQuery {
    
    /**
     * Expands one request parameter into MOCA arguments; it is only used when a request parameter
     * is added as a context variable.
     */
    private MocaArgumentCreator mocaArgumentCreator;

    // Default is an empty JSON array, i.e. no filters
    private String filterQueryString = "[]";
    
    /**
     * Empty means no sort order; a null or empty value passed to the setter resets it to empty.
     */
    private String orderByQueryString = "";
    
    /**
     * Holds the command text, arguments and catch codes; every argument and catch method writes to
     * it.
     */
    private MocaCommandBuilder mocaCommandBuilder;
    
    @Override
    public String getQuery() {
        return mocaCommandBuilder.toString();
    }
    
    @Override
    public void setCommand(String command) {
        mocaCommandBuilder.setCommand(command);
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void addContextVariables(Collection<?> args) {
        if (args != null && !args.isEmpty()) {
            // The kind of every element is decided by the first one alone, so a collection must
            // hold only request parameters or only MOCA arguments.
            Class<?> collectionType = args.iterator().next().getClass();
            
            if (RequestParameter.class.isAssignableFrom(collectionType)) {
                
                for (RequestParameter arg : (Collection<RequestParameter>) (Collection) args) {
                    addNamedParameter(arg);
                }
            } else {
                addNamedParameters((Collection<MocaArgument>) (Collection) args);
            }
        }
    }

    /**
     * A null argument is skipped; otherwise its name and value become one named parameter.
     */
    private void addNamedParameter(MocaArgument mocaArgument) {
        if (mocaArgument == null) {
            return;
        }
        
        addNamedParameter(mocaArgument.getName(), mocaArgument.getValue());
    }
    
    private void addNamedParameters(Collection<MocaArgument> mocaArguments) {
        if (mocaArguments == null || mocaArguments.isEmpty()) {
            return;
        }
        
        for (MocaArgument argument : mocaArguments) {
            addNamedParameter(argument);
        }
    }
    
    private void addNamedParameter(RequestParameter requestParameter) {
        if (requestParameter == null) {
            return;
        }
        
        // One request parameter can yield several MOCA arguments, and each is added as its own
        // named parameter.
        addNamedParameters(mocaArgumentCreator.createMocaArguments(requestParameter));
    }
    
    @Override
    public void addArgument(Object argument) {
        mocaCommandBuilder.addArgument(argument);
    }
    
    @Override
    public void addArgument(String name, Object value) {
        mocaCommandBuilder.addArgument(name, value);
    }
    
    @Override
    public void addArguments(Collection<?> arguments) {
        mocaCommandBuilder.addArguments(arguments);
    }
    
    @Override
    public void addArguments(String name, RequestContext requestContext) {
        // If the request has no parameter under this name, nothing is added; otherwise the request
        // parameter object itself goes to the builder as a plain argument, without conversion.
        RequestParameter parms = requestContext.getRequestParameter(name);
        if (parms != null) {
            addArgument(parms);
        }
    }

    @Override
    public void addArguments(Map<String, Object> args) {
        mocaCommandBuilder.addArguments(args);
    }
    
    @Override
    public void setFilterQueryString(String filterQueryString) {
        // Null or empty falls back to "[]", so the field is never null or empty when execute
        // parses it.
        if (filterQueryString != null && !filterQueryString.isEmpty()) {
            this.filterQueryString = filterQueryString;
        } else {
            this.filterQueryString = "[]";
        }
    }
    
    @Override
    public void setFilterQueryString(RequestContext requestContext) {
        // If the reserved query parameter is absent, the current filter is kept; when present, its
        // value must be a String or the cast fails.
        RequestParameter parameter = requestContext.getRequestParameter(RequestParameter.ReservedNames.QUERY);
        if (parameter != null) {
            setFilterQueryString((String)parameter.getValue());
        }
    }
    
    public String getFilterQueryString() {
        return this.filterQueryString;
    }
    
    public String getOrderByQueryString() {
        return this.orderByQueryString;
    }
    
    @Override
    public void setOrderByQueryString(String orderByQueryString) {
        if (orderByQueryString != null && !orderByQueryString.isEmpty()) {
            this.orderByQueryString = orderByQueryString;
        } else {
            this.orderByQueryString = "";
        }
    }
    
    @Override
    public void setOrderByQueryString(RequestContext requestContext) {
        // If the reserved sort parameter is absent, the current order is kept; when present, its
        // value must be a String.
        RequestParameter parameter = requestContext.getRequestParameter(RequestParameter.ReservedNames.SORT);
        if (parameter != null) {
            setOrderByQueryString((String)parameter.getValue());
        }
    }
    
    @Override
    public MocaResults execute() throws MocaException {
        // Both strings are parsed here on each call, not in the setters, so a malformed filter or
        // sort string only fails at execution time.
        return execute(ExecutionCriteria
                .builder()
                .filterByQuery(SearchUtils.parseFilterQueryString(filterQueryString))
                .sortParameters(SearchUtils.parseOrderByQueryString(orderByQueryString))
                .build());
    }
    
    @Override
    public void addCatch(String errorCode) {
        mocaCommandBuilder.addCatch(errorCode);
    }
    
    @Override
    public void addCatch(int errorCode) {
        mocaCommandBuilder.addCatch(errorCode);
    }
    

    @Autowired
    @Qualifier("mocaCommandBuilder")
    public void setMocaCommandBuilder(MocaCommandBuilder mocaCommandBuilder) {
        this.mocaCommandBuilder = mocaCommandBuilder;
    }

    @Autowired
    public void setMocaArgumentCreator(MocaArgumentCreator mocaArgumentCreator) {
        this.mocaArgumentCreator = mocaArgumentCreator;
    }
    
}
