/*
 * Runs once the Spring context is built. It fetches the MVC FormattingConversionService from the
 * context and registers the StringToWebResourcePKConverterFactory bean on it. After that, MVC can
 * turn string request values into the types that factory produces. The conversion service must
 * already exist in the context when postProcess is called.
 */
package com.belberen.moca.web.rest.spring.postprocessors;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.web.rest.spring.typeconverters.StringToWebResourcePKConverterFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.format.support.FormattingConversionService;

public class MvcConversionServicePostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {        
        log.debug("Configuring Spring MVC's FormattingConversionService with our own converters");
        
        FormattingConversionService mvcConversionService = springContext.getBean(FormattingConversionService.class, "mvcConversionService");
        
        log.debug("Adding {} to the Spring MVC conversion service", StringToWebResourcePKConverterFactory.class.getSimpleName());
        // The factory is added to the shared MVC conversion service, so it applies to every
        // controller argument conversion the service performs, not only REST endpoints.
        mvcConversionService.addConverterFactory(springContext.getBean(StringToWebResourcePKConverterFactory.class, "stringToWebResourcePKConverterFactory"));
    }
    
    private static final Log log = Log.getLogger();
}
