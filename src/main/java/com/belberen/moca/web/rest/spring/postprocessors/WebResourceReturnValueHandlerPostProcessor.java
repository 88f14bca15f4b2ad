/*
 * Runs after context setup to give the webResourceReturnValueHandler bean its delegate, which is
 * the mocaReturnValueHandler bean. The handler calls that delegate for every value it processes.
 * The handler's delegate is not autowired, so until this runs it has nothing to hand its wrapped
 * result to.
 */
package com.belberen.moca.web.rest.spring.postprocessors;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.servlet.spring.returnvaluehandlers.MocaReturnValueHandler;
import com.belberen.moca.web.rest.spring.returnvaluehandlers.WebResourceReturnValueHandler;

import org.springframework.context.ApplicationContext;

/**
 * Wires the MOCA return value handler into the WebResourceReturnValueHandler as its delegate.
 */
public class WebResourceReturnValueHandlerPostProcessor implements
        ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        log.debug("Configuring the WebResourceReturnValueHandler bean");
        
        // Looking up by name with a required type makes Spring throw if the bean is missing or is
        // of a different type.
        WebResourceReturnValueHandler webResourceReturnValueHandler = 
                springContext.getBean("webResourceReturnValueHandler", WebResourceReturnValueHandler.class);
        
        webResourceReturnValueHandler.setHandlerDelegate(
                springContext.getBean("mocaReturnValueHandler", MocaReturnValueHandler.class));
    }
    
    private static final Log log = Log.getLogger();

}
