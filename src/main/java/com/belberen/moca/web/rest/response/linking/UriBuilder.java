package com.belberen.moca.web.rest.response.linking;

import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

import java.util.Map;

/**
 * <pre>
 * The UriBuilder object is used to build up a hypertext link URI.
 * 
 * The UriBuilder interface gives methods to specify the various elements
 * of the final URI. {@link UriBuilder#build} 
 * will assemble the elements into an actual Moca URI.
 *
 * Implementers of this interface define if/how query parameters are built.
 *</pre>
 * 
 * @see MocaRestUri
 */
public interface UriBuilder {

    /**
     * Append a path element to the uri. You can call this repeatidly for each
     * portion of the URI. Calling this method with a path of "foo/bar" will
     * result in the URI path basePath/foo/bar
     * 
     * @param pathElement
     *            A single path element. If there are multiple path elements
     *            then this method can be called for each element. Path element
     *            can either start with a / or no / at all.
     * @return The UriBuilder instance operated on
     */
    UriBuilder appendPathElement(String pathElement);

    /**
     * Add a query parameter with the name lhsOperand. If a parameter has already been added
     * with the same lhsOperand, that added value will be appended to the final query, using
     * appropriate encoding for that given query builder.
     * equality comparisons. For example, if we add a query parm "custid=1",
     * and then add another query parameter using the same lhsOperand, "custid=2"
     * then both the values will be added to the final query.<p>
     * 
     * @param lhsOperand The lhsOperand of the query parameter, for example "custid"
     * @param value The value allowed for the query parameter.
     * @return The UriBuilder instance operated on
     */
    UriBuilder addQueryParameter(String lhsOperand, Object value);

    /**
     * Add a query parameter with 'name' and 'operator', if a parameter has already been
     * added with the same lhsOperand, but with a different operator, both values will be
     * added to the final query, using the build style for that implementation.
     * For example, if we add a query parm "custid=1",
     * and then add another query parameter using the same lhsOperand, but with an '<' operator
     * , "custid <5"
     * then both the values will be added to the final query.<p>
     * 
     * @param name The lhsOperand of the query parameter, for example "custid"
     * @param operator The left-hand-operator, for example, equals operator means a db where
     * clause in the form "custid = 1".
     * @param value The right-hand side of the expression "customer=1" , "1" is the value
     * @return The UriBuilder instance operated on
     */
    UriBuilder addQueryParameter(String name, RequestParameterOperator operator, Object value);

    /**
     * Add a Map of query parameters. The keys are query parameter names.
     * 
     * @param uriParameters The map containing query parameters, with the map keys as 
     * the parameter lhsOperand.
     * @return The UriBuilder instance operated on
     */
    UriBuilder addQueryParameters(Map<String, String[]> uriParameters);

    /**
     * Returns a {@link MocaRestUri} based on the foundation of the builders
     * basePath
     * 
     * @return The built URI
     */
    MocaRestUri build();
}
