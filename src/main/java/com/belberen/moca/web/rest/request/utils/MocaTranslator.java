/*
 * Maps each of the six REST comparison operators to the MocaOperator of the same name; any other
 * value, including null, yields null.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.MocaOperator;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

public final class MocaTranslator {
    
    private MocaTranslator() {}

    public static MocaOperator translateOperator(RequestParameterOperator operator) {
        // Calling equals on the constants means a null operator just fails every check instead of
        // throwing.
        if (RequestParameterOperator.NE.equals(operator)) return MocaOperator.NE;
        else if (RequestParameterOperator.LT.equals(operator)) return MocaOperator.LT;
        else if (RequestParameterOperator.GT.equals(operator)) return MocaOperator.GT;
        else if (RequestParameterOperator.LE.equals(operator)) return MocaOperator.LE;
        else if (RequestParameterOperator.GE.equals(operator)) return MocaOperator.GE;
        else if (RequestParameterOperator.EQ.equals(operator)) return MocaOperator.EQ;

        else return null;
    }

}
