package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;
import com.belberen.moca.web.rest.utils.DateUtil;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Guesses the type of a parameter from its values: if any value is a string
 * in a date format, the parameter is treated as a date. Otherwise no type is
 * resolved and the values are passed on unchanged.
 *
 */
public class LegacyRequestParameterTypeResolver implements
        RequestParameterTypeResolver {
    
    private DateUtil dateUtil;

    @Override
    public Class<?> resolveTypeForValue(RequestParameter requestParameter) {
        for (RequestParameterDetail requestParameterDetail : requestParameter.getParameterDetails()) {
            // The first string value in a date format decides the type; that single hit makes the
            // whole parameter a date, including its other values.
            if (requestParameterDetail.getValue() instanceof String && dateUtil.isDateFormatted((String)requestParameterDetail.getValue())) {
                return Date.class;
            }
        }
        // Null tells callers to leave the raw values as they are.
        return null;
    }

    @Autowired
    @Qualifier("dateUtil")
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

}
