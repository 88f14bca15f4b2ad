package com.belberen.moca.web.rest.response.linking;

import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

import java.util.Map;

/**
 * <pre>
 * Interface representing a REST Uri. This provides the ability to add query parameter
 * objects and create a fully encoded representation of the Rest Uri.
 *
 * Implementers of this interface define if/how query parameters are built.
 * {@link StdMocaRestUri} uses json as the query format, while
 * {@link SimpleMocaRestUri} uses plain name=value pairs.
 * </pre>
 * 
 */
public interface MocaRestUri {

    /**
     * 
     * Appends an element to the URI's "Path"
     * @param pathElement for example, "customers", "1", "orders"
     */
    void appendPathElement(String pathElement);

    /**
     * Add a query parameter with 'name' and equality left-hand-operator.
     * Subsequent calls for this method for the same 'name', but with different 'value' will
     * cause 'value' to be added to the final query as well.<p>
     * 
     * @param name The name of the query parameter, for example "custid"
     * @param value The value allowed for the query parameter.
     */
    void addQueryParameter(String name, Object value);

    /**
     * Add a query parameter with 'name' and 'operator', if a parameter has already been
     * added with the same name, but with a different operator, both values will be
     * added to the final query, using the build style for that implementation.
     * For example, if we add a query parm "custid=1",
     * and then add another query parameter using the same name, but with an '<' operator
     * , "custid <5"
     * then both the values will be added to the final query.<p>
     * 
     * @param name The name of the query parameter, for example "custid"
     * @param operator The left-hand-operator, for example, equals operator means a db where
     * clause in the form "custid = 1".
     * @param value The right-hand side of the expression "customer=1" , "1" is the value
     */
    void addQueryParameter(String name, RequestParameterOperator operator, Object value);

    /**
     * Add a Map of query parameters. The keys are query parameter names.
     * 
     * @param uriParameters The map containing query parameters, with the map keys as 
     * the parameter name.
     */
    void addQueryParameters(Map<String, String[]> uriParameters);
}
