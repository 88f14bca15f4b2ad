/*
 * Collects path elements and equality-only query parameters, then renders them as URL-encoded
 * name=value pairs joined by '&'. Every add path ends in the three-argument addQueryParameter,
 * which rejects empty names and any operator other than EQ. Values are grouped by name in
 * first-insertion order. They are turned into text only when the query string is built, so a value
 * of an unsupported type fails at toString rather than when it is added.
 */
package com.belberen.moca.web.rest.response.linking;

import com.google.common.collect.Sets;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;
import com.belberen.moca.web.rest.response.linking.exceptions.InvalidUriQueryFormatException;
import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines a version of {@link MocaRestUri} that formats query parameters
 * as plain "name=value" pairs delimited by '&amp;'. Only equality
 * parameters are supported; repeated names produce repeated pairs, e.g.
 * <pre>
 * /api/customers?custid=1&amp;custid=2
 * </pre>
 */
public class SimpleMocaRestUri extends AbstractMocaRestUri {

    protected SimpleMocaRestUri(String basePath) {
        super(basePath);
    }

    /**
     * {@inheritDoc}
     *
     * The parameter is added with the equality operator.
     */
    @Override
    public void addQueryParameter(String name, Object value) {
        addQueryParameter(name, RequestParameterOperator.EQ, value);
    }

    /**
     * {@inheritDoc}
     *
     * Only the equality operator is supported; any other operator results in an
     * {@link InvalidUriQueryFormatException}.
     */
    @Override
    public void addQueryParameter(String name, RequestParameterOperator operator, Object value) {
        // The name is checked before the operator, so an empty name is reported even when the
        // operator would also be rejected. A null value is reported as the text NULL.
        validateQueryParameterName(name, value);

        if (RequestParameterOperator.EQ != operator) {
            LOGGER.error(this.getClass().getSimpleName()+ " does not support inequalities.");
            throw new InvalidUriQueryFormatException(name, value == null ? "NULL" : value.toString());
        }

        // A repeated name extends its existing group instead of adding an entry, so adding a=1,
        // b=2 and then a=3 renders as a=1&a=3&b=2.
        QueryParameter queryParameter = queryParameters.get(name);
        if (queryParameter == null) {
            queryParameter = new QueryParameter(name, value);
            queryParameters.put(name, queryParameter);
        }
        else {
            queryParameter.addDetail(value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addQueryParameters(Map<String, String[]> uriParameters) {
        if (uriParameters == null || uriParameters.isEmpty()) {
            return;
        }

        // Sort by map key for consistent url ordering
        for (String name : Sets.newTreeSet(uriParameters.keySet())) {
            // iterate through all the values, there may be multiple distinct
            // values with the same name
            for (String value : uriParameters.get(name)) {
                // Keys are visited in sorted order, not map order, so {b:[2], a:[1]} on a fresh
                // URI yields a=1&b=2. Each array element is added as its own pair.
                addQueryParameter(name, RequestParameterOperator.EQ, value);
            }
        }
    }

    private static void validateQueryParameterName(String name, Object value) {
        if (StringUtils.isEmpty(name)) {
            LOGGER.error("Attempted to create a QueryParameter with a null/empty name");
            throw new InvalidUriQueryFormatException(name, value == null ? "NULL" : value.toString());
        }
    }

    /**
     * A group is always created with its first value, so it never holds zero values.
     */
    private static class QueryParameter {
        private final String name;

        public QueryParameter(String name, Object value) {
            validateQueryParameterName(name, value);
            this.name = name;
            addDetail(value);
        }

        public void addDetail(Object value) {
            parameterDetails.add(new QueryParameterDetail(value));
        }

        /**
         * Equality and hash use only the name, so groups with different values still compare
         * equal. The hash reduces to name.hashCode() because the starting value is zero.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof QueryParameter)) {
                return false;
            }
            QueryParameter other = (QueryParameter) obj;
            return name.equals(other.name);
        }

        @Override
        public int hashCode() {
            int hashVal = 0;
            hashVal = hashVal * 37 + name.hashCode();
            return hashVal;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the details
         */
        public List<QueryParameterDetail> getDetails() {
            return parameterDetails;
        }

        private final List<QueryParameterDetail> parameterDetails = new LinkedList<QueryParameterDetail>();
    }

    private static class QueryParameterDetail {
        private final Object value;

        public QueryParameterDetail(Object value) {
            this.value = value;
        }

        /**
         * A null value becomes an empty string and renders as name=. Only String, Integer, Double,
         * Boolean and Date are accepted; any other type throws.
         */
        private String getValueAsString() {
            if (value == null) {
                return "";
            }
            else if (String.class.isAssignableFrom(value.getClass())) {
                return (String) value;
            }
            else if (Integer.class.isAssignableFrom(value.getClass())) {
                return Integer.toString((Integer) value);
            }
            else if (Double.class.isAssignableFrom(value.getClass())) {
                return Double.toString((Double) value);
            }
            else if (Boolean.class.isAssignableFrom(value.getClass())) {
                return Boolean.toString((Boolean) value);
            }
            else if (Date.class.isAssignableFrom(value.getClass())) {
                // Dates are written in UTC with a numeric offset, so the epoch renders as
                // 1970-01-01T00:00:00.000+0000 before URL encoding.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                return formatter.format((Date) value);
            }
            else {
                throw new UnsupportedTypeConversionException(value, value.getClass());
            }
        }
    }

    @Override
    protected String buildQueryString() {

        // Returning null rather than an empty string makes the base class append no '?'.
        if (queryParameters.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // parameters are built in the order they were first added
        for (QueryParameter parm : queryParameters.values()) {
            String name = parm.getName();
            // iterate through all the values, there may be multiple distinct
            // values with the same name
            List<QueryParameterDetail> details = parm.getDetails();

            for (QueryParameterDetail detail : details) {
                // Name and value are encoded separately so the '=' and '&' delimiters stay
                // literal. A space becomes '+', so name "a b" with value 1 becomes a+b=1.
                builder.append(encodeQueryParameter(name));
                builder.append('=');
                builder.append(encodeQueryParameter(detail.getValueAsString()));
                // Every pair is followed by '&'. The trailing one is removed after the loop, which
                // always wrote at least one pair because each group holds a value.
                builder.append('&');
            }
        }

        // trim back the extra '&'
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();

    }

    private static final Log LOGGER = Log.getLogger();

    private final Map<String, QueryParameter> queryParameters = new LinkedHashMap<String, QueryParameter>();
}
