package com.belberen.moca.web.rest.response.linking;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.collect.Sets;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;
import com.belberen.moca.web.rest.response.linking.exceptions.InvalidUriQueryFormatException;
import com.belberen.moca.web.rest.response.linking.exceptions.UriRequestParameterJsonWriteException;
import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines a standard version of {@link MocaRestUri} that encodes query
 * parameters which are not a single equality as JSON.
 * {@link StdMocaRestUriBuilderFactory} is used to create new instances.
 *
 * <pre>
 * A single equality parameter is written as a plain value:
 *      name=value
 * Otherwise the details are written as JSON objects of the form
 *      name={"op":__op__,"val":__val__}
 * or, for multiple details, a JSON array of such objects.
 * __op__ values refs from {@link RequestParameterOperator}
 * </pre>
 *
 * @see StdMocaRestUriBuilderFactory
 *
 */
public class StdMocaRestUri extends AbstractMocaRestUri {

    protected StdMocaRestUri(String basePath) {
        super(basePath);
    }

    // All query parms map to an "EQ" operator by default
    @Override
    public void addQueryParameter(String name, Object value) {
        // This overload skips the name lookup, so a repeated name here adds a second, separate
        // parameter instead of merging details.
        queryParameters.add(new QueryParameter(name, RequestParameterOperator.EQ, value));
    }

    @Override
    public void addQueryParameter(String name, RequestParameterOperator operator, Object value) {
        // Empty names are rejected before the search, which avoids a useless scan.
        if (name == null || name.isEmpty()) {
            throw new InvalidUriQueryFormatException(name, value == null ? "NULL" : value.toString());
        }

        // Determine if the query parameter already exists
        // If so, let it handle the dup
        for (QueryParameter queryParameter : queryParameters) {
            if (queryParameter.name.equals(name)) {
                queryParameter.addDetail(operator, value);
                return;
            }
        }

        // We didn't find it, so create and add the new one
        queryParameters.add(new QueryParameter(name, operator, value));
    }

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
                addQueryParameter(name, value);
            }
        }
    }

    private static class QueryParameter {
        private final String name;

        public QueryParameter(String name,
                              RequestParameterOperator oper,
                              Object value) {
            if (StringUtils.isEmpty(name)) {
                throw new InvalidUriQueryFormatException(name, value == null ? "NULL" : value.toString());
            }
            this.name = name;
            addDetail(oper, value);
        }

        public void addDetail(RequestParameterOperator operator,
                              Object value) {

            // Null and empty string values are rejected here, unlike SimpleMocaRestUri, which
            // writes them as empty values.
            if (value == null) {
                throw new InvalidUriQueryFormatException(name, "NULL");
            }
            else if ((value instanceof String) && (((String) value).isEmpty())) {
                throw new InvalidUriQueryFormatException(name, value.toString());
            }
            QueryParameterDetail detail = new QueryParameterDetail(operator, value);
            parameterDetails.add(detail);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Comparing classes exactly keeps equals symmetric for subclasses.
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final QueryParameter other = (QueryParameter) obj;
            if (other.name.equals(this.name)) {
                return true;
            }
            return false;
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

    /**
     * <pre>
     * A single operator/value pair of a query parameter, serialized as
     *
     *  {"op":"EQ", "val":"propValue"}
     * </pre>
     * @see RequestParameterOperator
     *
     */
    @JsonPropertyOrder({ "op", "val" })
    private static class QueryParameterDetail {
        private RequestParameterOperator operator;
        private Object value;

        public QueryParameterDetail(RequestParameterOperator operator,
                                    Object value) {
            this.operator = operator;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final QueryParameterDetail other = (QueryParameterDetail) obj;
            // Equality compares only the operator, so two details with the same operator and
            // different values are equal.
            if (other.operator.equals(this.operator)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hashVal = 0;
            hashVal = hashVal * 37 + operator.hashCode();
            return hashVal;
        }

        public String getOp() {
            return operator.toString();
        }

        public String getVal() {
            return getValueAsString();
        }

        private String getValueAsString() {
            // The value was checked non-null when the detail was added, so getClass is safe here.
            if (String.class.isAssignableFrom(value.getClass())) {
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
                // A new formatter each call because SimpleDateFormat is not thread-safe; output is
                // in UTC with a "+0000" offset.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                return formatter.format((Date) value);
            }
            else {
                throw new UnsupportedTypeConversionException(value, value.getClass());
            }
        }

        private RequestParameterOperator getOperator() {
            return operator;
        }
    }

    /**
     * Builds up this implementation's query string.
     * 
     * <pre>
     *  Parameters are delimited by '&amp;'. A parameter with a single equality
     *  detail is written as name=value, otherwise its details are written as JSON:
     *  name={"op":"...","val":"..."}
     *  name=[{"op":"...","val":"..."},{"op":"...","val":"..."}]
     *  Names and values are URL encoded.
     * </pre>
     *
     * @return the query string, or null if there are no parameters
     */
    @Override
    protected String buildQueryString() {

        if (queryParameters.size() == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // parameters are built in the order they were added
        for (QueryParameter parm : queryParameters) {
            if (!first) {
                // The separator goes in before the empty-details check, so a skipped parameter
                // could still leave a stray '&'.
                builder.append("&");
            }
            first = false;
            String name = parm.getName();
            // iterate through all the values, there may be multiple distinct
            // values with the same name
            List<QueryParameterDetail> details = parm.getDetails();
            if (details.isEmpty()) {
                continue;
            }

            String parmValue = "";

            // If there's only one detail and that detail's operator is '='
            // then pass it as just a string such as "abc=123"
            if (details.size() == 1 && details.get(0).getOperator().equals(RequestParameterOperator.EQ)) {
                parmValue = details.get(0).getValueAsString();
            }
            else {
                parmValue = buildJsonParmValue(details);
            }

            builder.append(encode(name));
            // Assumes the EQ SQL form is "="; this joins the name and value.
            builder.append(RequestParameterOperator.EQ.getSqlForm());
            // The JSON text is URL-encoded as one value, so its quotes, braces and commas are
            // escaped.
            builder.append(encode(parmValue));
        }

        return builder.toString();

    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value, Charsets.UTF_8.toString());

        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query details are written as JSON
     *
     * <pre>
     * Each detail is of the form {"op":__op__, "val":__val__}
     * A single detail is written as one object, multiple details as an array:
     * [{"op":"ne", "val":"val1"}, {"op":"gte", "val":"val2"}]
     * </pre>
     *
     * @param details
     *            {@link QueryParameterDetail}
     * @return string of the complete json params
     */
    private String buildJsonParmValue(List<QueryParameterDetail> details) {
        String json = null;
        try {
            if (details.size() == 1) {
                // a single detail is written as one JSON object
                json = objectMapper.writeValueAsString(details.get(0));
            }
            else {
                // multiple details are written as a JSON array
                json = objectMapper.writeValueAsString(details);
            }

            return json;
        }
        catch (JsonProcessingException e) {
            LOGGER.debug("ObjectMapper failed to write json query parm for URI path:" + pathBuilder.toString());
            // The failure is wrapped with the path to identify the URI whose query could not be
            // written.
            throw new WebServiceRuntimeException(new UriRequestParameterJsonWriteException(pathBuilder.toString()));
        }
    }

    protected void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    private static final Log LOGGER = Log.getLogger();

    private ObjectMapper objectMapper;

    private final List<QueryParameter> queryParameters = new LinkedList<QueryParameter>();
}
