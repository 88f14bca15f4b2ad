package com.belberen.moca.web.rest.request.builders;

import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.request.builders.modules.RequestContextBuilderModule;
import com.belberen.moca.web.rest.request.parameters.RequestContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
* This builder builds and returns a request context for the method
* invocation or request. This build is invoked by controllers
* that process the request and need a RequestContext.
* 
* @see RequestContext
* 
*/
public final class RequestContextBuilder {

    private MocaWebFactory webFactory;
    private List<RequestContextBuilderModule> modules = 
        new ArrayList<RequestContextBuilderModule>();
    
    public RequestContext createRequestContext(Map<String, String[]> args,
        Class<?> controller, Method method) {
        // Each module receives the context returned by the previous one and may replace it;
        // modules run in registration order.
        RequestContext requestContext = webFactory.getRequestContext();
        
        for (RequestContextBuilderModule module : modules) {
            requestContext = module.build(requestContext, args,
                controller, method);
        }
        
        return requestContext;
    }
    
    /**
     * Registration order is execution order, so modules depending on earlier results must be
     * registered after them.
     */
    public void registerBuilderModule(RequestContextBuilderModule module) {
        modules.add(module);
    }
    
    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }
}
