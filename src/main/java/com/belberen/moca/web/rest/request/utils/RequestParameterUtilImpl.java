/*
 * Turns request parameter values written as JSON inequality objects with "op" and "val" keys, or
 * lists of such objects, into parameter details that carry an operator. The two-argument
 * parseInequalities screens the raw string with two regexes and then has the injected Jackson
 * mapper read it. The one-argument form walks a parameter's details and replaces each string
 * detail that yields inequalities with one new detail per inequality, built by the detail factory.
 * Each op text is mapped to an operator enum. Both setters must run before parsing, since the
 * mapper also supplies the list type.
 */
package com.belberen.moca.web.rest.request.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.request.exceptions.UnsupportedRequestParameterFormatException;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;
import com.belberen.moca.web.rest.request.parameters.RequestParameterInequality;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class RequestParameterUtilImpl implements RequestParameterUtil {
    
    private static final Log LOGGER = Log.getLogger();

    /**
     * Anchored by matches(), so the whole value must be one brace-wrapped text with an "op" key
     * before a "val" key; the greedy .* parts only screen the shape, and Jackson does the real
     * parsing.
     */
    private static final String INEQUALITY_ARGUMENT_REGEX = "\\{\\s*(\"op\")\\s*:.*,\\s*(\"val\")\\s*:.*\\}";

    /**
     * Because .* spans commas and braces, a list of several objects such as
     * [{"op":..,"val":1},{"op":..,"val":2}] also matches, since the pattern only needs the first
     * "op" and the last "val".
     */
    private static final String INEQUALITY_ARGUMENT_LIST_REGEX = "\\[\\s*" + 
            "\\{\\s*(\"op\")\\s*:.*,\\s*(\"val\")\\s*:.*\\}\\s*\\]";

    private static final Pattern INEQUALITY_ARGUMENT_PATTERN = 
        Pattern.compile(INEQUALITY_ARGUMENT_REGEX);

    private static final Pattern INEQUALITY_ARGUMENT_LIST_PATTERN = 
        Pattern.compile(INEQUALITY_ARGUMENT_LIST_REGEX);

    private ObjectMapper objectMapper;
    
    private ObjectFactory<RequestParameterDetail> detailFactory;
    
    /**
     * Derived from the mapper in setObjectMapper, so it stays null until that setter has run.
     */
    private JavaType requestParameterInequalityListType;

    /**
     * Returns an empty list for a null or empty value, or for any value that fits neither pattern.
     * A value that fits a pattern but fails to parse raises a WebServiceRuntimeException wrapping
     * an UnsupportedRequestParameterFormatException that names the parameter.
     */
    @Override
    public List<RequestParameterInequality> parseInequalities(String name, String value) {
        List<RequestParameterInequality> parsedValues = new ArrayList<RequestParameterInequality>();
        // isEmpty is true for null and ""; a whitespace-only value is not empty, but it fits
        // neither pattern, so it also yields an empty list.
        if (StringUtils.isEmpty(value)) {
            // nothing to do
        } else if (RequestParameterUtilImpl.INEQUALITY_ARGUMENT_LIST_PATTERN.matcher(value)
                .matches()) {
            List<RequestParameterInequality> inequalities = null;
            try {
                inequalities = this.objectMapper.readValue(value, 
                    this.requestParameterInequalityListType);
            } catch (IOException e) {
                // The raw value goes only to the debug log; the thrown exception carries just the
                // parameter name.
                LOGGER.debug("ObjectMapper failed to parse " +
                    "parameter " + name + " value:" + value);
                throw new WebServiceRuntimeException(
                    new UnsupportedRequestParameterFormatException(name)
                );
            }
            if (inequalities == null || inequalities.isEmpty()) {
                // nothing to do
            } else {
                // Null elements, possible in a matching list such as [{..},null,{..}], are skipped
                // so callers never receive null entries.
                for (RequestParameterInequality inequality : inequalities) {
                    if (inequality != null) {
                        parsedValues.add(inequality);
                    }
                }
            }
        } else if (RequestParameterUtilImpl.INEQUALITY_ARGUMENT_PATTERN.matcher(value).matches()) {
            RequestParameterInequality inequality = null;
            try {
                inequality = this.objectMapper.readValue(value, 
                    RequestParameterInequality.class);
            } catch (IOException e) {
                LOGGER.debug("ObjectMapper failed to parse " +
                        "parameter " + name + " value:" + value);
                throw new WebServiceRuntimeException(
                    new UnsupportedRequestParameterFormatException(name)
                );
            }
            if (inequality != null) {
                parsedValues.add(inequality);
            }
        }
        return parsedValues;
    }

    /**
     * Leaves the three reserved-name parameters untouched. For any other parameter it rewrites the
     * details in order, keeping each detail that yields no inequality.
     */
    @Override
    public void parseInequalities(RequestParameter parameter) {
        // If query, site_id or subsites, do not parse.
        if (RequestParameter.ReservedNames.QUERY.getName()
            .equals(parameter.getName()) ||
            RequestParameter.ReservedNames.SITE_ID.getName()
            .equals(parameter.getName()) ||
            RequestParameter.ReservedNames.SUBSITES.getName()
            .equals(parameter.getName())) {
                return;
        }
        List<RequestParameterDetail> newDetails =
            new ArrayList<RequestParameterDetail>();
        for (RequestParameterDetail detail :
            parameter.getParameterDetails()) {
            // Non-string values cannot hold JSON text, so they are kept as they are and in place.
            if (!(detail.getValue() instanceof String)) {
                newDetails.add(detail);
                continue;
            }
            // Trimming lets a value with surrounding spaces, such as " {"op":..,"val":1} ", still
            // pass the anchored patterns, which start with a brace or bracket.
            String value = ((String) detail.getValue()).trim();
            List<RequestParameterInequality> parsedValues = 
                this.parseInequalities(parameter.getName(), value);
            // A list value holding three objects becomes three details, in the list's order.
            if (!parsedValues.isEmpty()) { // we have actual inequalities
                for (RequestParameterInequality inequality : 
                    parsedValues) {
                    RequestParameterDetail newDetail = 
                        this.createRequestParameterDetail(inequality);
                    newDetails.add(newDetail);
                }
            } else {
                // The original detail is kept, not a trimmed copy.
                newDetails.add(detail);
            }
        }
        // Every source detail adds at least one entry, so the list is empty only when the
        // parameter had no details. The list is built separately and swapped in after the loop, so
        // the details being iterated are not changed mid-loop.
        if (newDetails.isEmpty() == false) {
            parameter.clearParameterDetails();
            parameter.addParameterDetails(newDetails);
        }
    }
    
    /**
     * Takes a fresh detail from the factory and fills in the inequality's value and its op text
     * translated into an operator.
     */
    private RequestParameterDetail createRequestParameterDetail(
        RequestParameterInequality inequality) {
        RequestParameterDetail newDetail =
            this.detailFactory.getObject();
        newDetail.setValue(inequality.getValue());
        newDetail.setOperator(this.translateInequalityOperator(
            inequality.getOperation()));
        return newDetail;
    }

    /**
     * Compares the text case-insensitively with each operator's text form, or exactly with its SQL
     * form, checking NE, LT, GT, LE and GE in that order. Unknown text and null both fall back to
     * EQ, because the comparisons with null return false.
     */
    @Override
    public RequestParameterOperator translateInequalityOperator(
        String inequalityOperator) {
        RequestParameterOperator operator = 
            RequestParameterOperator.EQ;
        if (RequestParameterOperator.NE.getTextForm()
            .equalsIgnoreCase(inequalityOperator) ||
            RequestParameterOperator.NE.getSqlForm()
            .equals(inequalityOperator)) {
            operator = RequestParameterOperator.NE;
        } else if (RequestParameterOperator.LT.getTextForm()
            .equalsIgnoreCase(inequalityOperator) ||
            RequestParameterOperator.LT.getSqlForm()
            .equals(inequalityOperator)) {
            operator = RequestParameterOperator.LT;
        } else if (RequestParameterOperator.GT.getTextForm()
            .equalsIgnoreCase(inequalityOperator) ||
            RequestParameterOperator.GT.getSqlForm()
            .equals(inequalityOperator)) {
            operator = RequestParameterOperator.GT;
        } else if (RequestParameterOperator.LE.getTextForm()
            .equalsIgnoreCase(inequalityOperator) ||
            RequestParameterOperator.LE.getSqlForm()
            .equals(inequalityOperator)) {
            operator = RequestParameterOperator.LE;
        } else if (RequestParameterOperator.GE.getTextForm()
            .equalsIgnoreCase(inequalityOperator) ||
            RequestParameterOperator.GE.getSqlForm()
            .equals(inequalityOperator)) {
            operator = RequestParameterOperator.GE;
        }
        return operator;
    }
    
    /**
     * Also builds the List<RequestParameterInequality> JavaType from this mapper's type factory,
     * which the list branch of parsing needs.
     */
    @Autowired
    @Qualifier("requestParameterObjectMapper")
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        this.requestParameterInequalityListType = this.objectMapper.getTypeFactory()
            .constructCollectionType(List.class, RequestParameterInequality.class);
    }
    /**
     * Each getObject call on this factory supplies the new detail that
     * createRequestParameterDetail fills.
     */
    @Autowired
    @Qualifier("requestParameterDetailFactory")
    public void setRequestParameterDetailFactory(
        ObjectFactory<RequestParameterDetail> detailFactory) {
        this.detailFactory = detailFactory;
    }
}
