/*
 * Builds a new RequestParameterDetailImpl on each call and gives it the TypeConversionUtil that
 * Spring autowires into this factory, so every detail it creates shares that one util.
 */
package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.utils.TypeConversionUtil;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Simple factory for creating instances of {@link RequestParameterDetailImpl} 
 *
 */
public class RequestParameterDetailImplFactory implements ObjectFactory<RequestParameterDetail> {
    
    /**
     * Passed by reference to each new detail; whatever this field holds at the time of the call is
     * what that detail gets.
     */
    private TypeConversionUtil typeConversionUtil;

    @Override
    public RequestParameterDetail getObject() throws FactoryException {
        RequestParameterDetailImpl newInstance = new RequestParameterDetailImpl();
        newInstance.setTypeConversionUtil(this.typeConversionUtil);
        return newInstance;
    }
    
    /**
     * @param typeConversionUtil the typeConversionUtil to set
     */
    @Autowired
    public void setTypeConversionUtil(TypeConversionUtil typeConversionUtil) {
        this.typeConversionUtil = typeConversionUtil;
    }
}
