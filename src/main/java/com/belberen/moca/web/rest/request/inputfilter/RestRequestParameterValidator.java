/*
 * Checks REST URI arguments against the configured input filters. validate walks every parameter.
 * The reserved query parameter is parsed into a nested list of column conditions, which
 * processQueryParameterValue walks recursively. Every other parameter has each value split into
 * inequalities, or taken whole as an equality. Each resulting name, operator and value is passed
 * to the filter engine. Both collaborators are injected through setters and must be set before
 * validate runs, since it dereferences them without checks.
 */
package com.belberen.moca.web.rest.request.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.SearchQueryParseException;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterEngine;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.inputfilter.RequestParameterValidator;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterInequality;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;
import com.belberen.moca.web.rest.request.utils.MocaTranslator;
import com.belberen.moca.web.rest.request.utils.RequestParameterUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An input filter validator for REST uri arguments.
 *
 */
public class RestRequestParameterValidator implements
        RequestParameterValidator {
    protected static final Log log = Log.getLogger();
    
    private MocaInputFilterEngine mocaInputFilterEngine;
    private RequestParameterUtil requestParameterUtil;
    
    /**
     * Validate the input parameter map with the list of input filters, through the engine.
     * Checks with the engine to see if there are filters, if not, no further work is done.
     * 
     * We process the query parameter uniquely (if it is set) since we need the checks from
     * within {@link SearchUtils#parseFilterQueryString} to support nested
     * logical operations.
     */
    @Override
    public void validate(Map<String, String[]> parameters)
            throws MocaInputFilterException {
        // With no filters nothing can reject a value, so parsing and translation are skipped
        // entirely.
        if (!mocaInputFilterEngine.hasFilters()) {
            return;
        }

        // Fetched once and reused for every non-query filter call; the query path fetches the
        // current context again for each column condition.
        MocaContext mocaContext = MocaUtils.currentContext();
        for (Map.Entry<String, String[]> parameter : parameters
                .entrySet()) {
            if (RequestParameter.ReservedNames.QUERY.getName()
                    .equals(parameter.getKey())) {
                for (String value : parameter.getValue()) {
                    try {
                        // Null and empty query strings are skipped rather than parsed, so they
                        // never reach the engine.
                        if (!StringUtils.isEmpty(value)) {
                            processQueryParameterValue(SearchUtils.parseFilterQueryString(value));
                        }
                    } catch (SearchQueryParseException e) {
                        // The parse cause is logged here because the thrown filter exception
                        // carries only the parameter name.
                        log.error(
                                "Exception while parsing QUERY input request parameter",
                                e);
                        throw new MocaInputFilterException(parameter.getKey());
                    }
                }
            } else {
                for (String value : parameter.getValue()) {
                    // When parsing yields no inequalities, the raw value is filtered as a plain
                    // equality. Otherwise each inequality is filtered separately with its own
                    // operator and value, and the raw value itself is never filtered as a whole.
                    List<RequestParameterInequality> inequalities = requestParameterUtil.parseInequalities(parameter.getKey(), value);
                    if (inequalities.isEmpty()) {
                        mocaInputFilterEngine.processFilters(mocaContext,
                                parameter.getKey(),
                                MocaOperator.EQ, value);
                    } else {
                        for (RequestParameterInequality inequality : inequalities) {
                            // The operation goes through two translations: first into a request
                            // parameter operator, then into the MOCA operator that the engine
                            // expects.
                            RequestParameterOperator reqParamOperator = requestParameterUtil.translateInequalityOperator(
                                    inequality.getOperation());
                            mocaInputFilterEngine.processFilters(mocaContext, parameter.getKey(), 
                                MocaTranslator.translateOperator(reqParamOperator), inequality.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles one level of the parsed query. A map may hold an OR list, an AND list and a column
     * condition, and each one present is handled, nested lists first. For example, a map whose OR
     * list holds two column maps filters both columns, whatever the logical operator, since every
     * condition is checked on its own. The unchecked casts assume nested lists contain only maps.
     */
    @SuppressWarnings("unchecked")
    private void processQueryParameterValue(
            List<Map<String, Object>> queryParameterList)
            throws MocaInputFilterException {

        for (Map<String, Object> parameterMap : queryParameterList) {
            if (parameterMap.containsKey("OR")
                    && parameterMap.get("OR") instanceof List<?>) {
                processQueryParameterValue((List<Map<String, Object>>) parameterMap
                        .get("OR"));
            }

            if (parameterMap.containsKey("AND")
                    && parameterMap.get("AND") instanceof List<?>) {
                processQueryParameterValue((List<Map<String, Object>>) parameterMap
                        .get("AND"));
            }

            if (parameterMap.containsKey("column")) {
                String column = (String) parameterMap.get("column");
                String operator = (String) parameterMap.get("operator");
                Object value = parameterMap.get("value");
                MocaOperator mocaOperator = null;
                try {
                	// The operator string must match a MocaOperator constant name exactly, or
                	// valueOf throws.
                	mocaOperator = MocaOperator.valueOf(operator);                    
                } catch (IllegalArgumentException iae) {
                	// The unmatched operator is logged with its column, then the original
                	// exception is rethrown unchanged, so it leaves as an unchecked exception
                	// rather than a filter exception.
                	log.error("Unable to validate query parameter with column name {}, as did not found matching moca operator for provided operatopn {}", new Object[]{column, operator});
                	throw iae;
				}
                this.mocaInputFilterEngine.processFilters(MocaUtils.currentContext(), 
                        column, mocaOperator, value);
            }
        }
    }
        
    /**
     * Set by spring <bean/>
     * @param mocaInputFilterEngine
     */
    @Autowired
    public void setMocaInputFilterEngine(
            MocaInputFilterEngine mocaInputFilterEngine) {
        this.mocaInputFilterEngine = mocaInputFilterEngine;
    }
    
    /**
     * Set by spring <bean />
     * @param requestParameterUtil
     */
    @Autowired
    public void setRequestParameterUtil(RequestParameterUtil requestParameterUtil) {
        this.requestParameterUtil = requestParameterUtil;
    }
}
