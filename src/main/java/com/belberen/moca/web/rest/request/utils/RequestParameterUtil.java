/*
 * Declares inequality parsing for a request parameter or for a pair of inequality and value
 * strings, and translation of an operator string to a RequestParameterOperator.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterInequality;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

import java.util.List;

public interface RequestParameterUtil {

    void parseInequalities(RequestParameter requestParameter);

    List<RequestParameterInequality> parseInequalities(String inequalityString, String inequalityValueString);

    RequestParameterOperator translateInequalityOperator(String inequalityOperatorString);

}
