/*
 * Creates a new RequestParameterImpl on each call and gives it the detail factory that Spring
 * injects under the requestParameterDetailFactory qualifier, which the parameter needs before it
 * can add any detail. Each call yields a separate instance with its own empty detail list.
 */
package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.ObjectFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Simple factory for creating instances of {@link RequestParameterImpl} 
 *
 */
public class RequestParameterImplFactory implements ObjectFactory<RequestParameter> {
    
    /**
     * Shared by every parameter this factory creates; it must be injected before getObject is
     * first called.
     */
    private ObjectFactory<RequestParameterDetail> detailFactory;

    @Override
    public RequestParameter getObject() throws FactoryException {
        RequestParameterImpl newInstance = new RequestParameterImpl();
        newInstance.setRequestParameterDetailFactory(this.detailFactory);
        return newInstance;
    }
    
    // Getters/Setters --------------------------------------------------
    
    @Autowired
    @Qualifier("requestParameterDetailFactory")
    public void setRequestParameterDetailFactory(ObjectFactory<RequestParameterDetail> detailFactory) {
        this.detailFactory = detailFactory;
    }
}
