package com.belberen.moca.servlet.spring.postprocessors;

import org.springframework.context.ApplicationContext;

/**
 * A step run on a web service module's context once it is refreshed (see
 * WebserviceBootstrapper#performPostProcessing): every bean of this type runs.
 */
public interface ApplicationContextPostProcessor {

    /**
     * Called with the refreshed context; beans can be looked up by type or name.
     */
    void postProcess(ApplicationContext springContext);
}
