/*
 * Turns a URI argument into a request parameter that carries each of its non-empty values, or
 * returns null when no usable value remains. Its canTransform accepts every argument, so it can
 * serve as a general fallback. The paging subclasses reuse the injected factory through the
 * protected fields. Both setters must have run before transform is called, because it reads both
 * fields without checks.
 */
package com.belberen.moca.web.rest.request.arguments.transformers;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.utils.RequestParameterUtil;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
* This URI argument transformer processes uri arguments
* and converts them to request parameters.
* 
*/
public class BaseUriArgumentTransformer implements UriArgumentTransformer {
    
    private static final Log logger = Log.getLogger();
    
    /**
     * Supplies a fresh RequestParameter for each call to transform; it is protected so subclasses
     * can build their own parameters from it.
     */
    protected ObjectFactory<RequestParameter> requestParameterFactory;
    protected RequestParameterUtil requestParameterUtil;
    
    @Override
    public RequestParameter transform(UriArgument uriArgument,
        Class<?> controller, Method method,
        Map<String, UriArgument> argumentsView) {
        
        // if the values are null or empty do not proceed
        if (uriArgument.getValues() == null || uriArgument.getValues().length == 0) {
            return null;
        }
        
        // create request parameter
        logger.debug("Creating request parameter [" + uriArgument.getName() + "]");
        
        RequestParameter requestParameter = requestParameterFactory.getObject();
        requestParameter.setName(uriArgument.getName());
        
        // add all parameter details
        for (String value : uriArgument.getValues()) {
            // StringUtils.isEmpty skips null and zero-length values but keeps whitespace, so
            // values ["", "5", null] produce the single detail "5".
            if (!StringUtils.isEmpty(value)) {
                logger.debug("Adding parameter detail [" + value + "]");
                requestParameter.addParameterDetail(value);
            }
        }
        
        // if details were added parse inequalities and return
        if (!requestParameter.getParameterDetails().isEmpty()) {
            // Inequalities are parsed only after all details are in place. A parameter whose
            // values were all empty falls through to null instead, just like an argument with no
            // values.
            requestParameterUtil.parseInequalities(requestParameter);

            return requestParameter;
        }
        
        return null;
    }
    
    @Override
    public boolean canTransform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView) {
        // Every argument is accepted, whatever its name, controller or method.
        return true;
    }
    
    @Autowired
    @Qualifier("requestParameterFactory")
    public void setRequestParameterFactory(
        ObjectFactory<RequestParameter> requestParameterFactory) {
        this.requestParameterFactory = requestParameterFactory;
    }
    
    @Autowired
    @Qualifier("requestParameterUtil")
    public void setRequestParameterUtil(
        RequestParameterUtil requestParameterUtil) {
        this.requestParameterUtil = requestParameterUtil;
    }
}
