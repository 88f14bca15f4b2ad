/*
 * Answers API-mode questions by asking the injected WebServiceVersionInfo, and decides whether a
 * resource is API-visible by looking for the ApiResource annotation through Spring's
 * AnnotationUtils. That lookup also searches superclasses and interfaces.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.web.rest.config.WebServiceVersionInfo;
import com.belberen.moca.web.rest.resources.annotations.ApiResource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;

public class WebServiceApiVersionUtilImpl implements WebServiceApiVersionUtil {
    
    private WebServiceVersionInfo versionInfo;
    
    public boolean isApi() {
        return versionInfo.isApi();
    }
    
    public String getVersion() {
        // The version is only exposed in API mode and is null otherwise, so callers must allow for
        // null.
        if (isApi()) {
            return versionInfo.getVersion();
        }
        return null;
    }
    
    @Override
    public boolean isApiResource(Object resource) {
        // Checks the runtime class, so resource must be non-null.
        return AnnotationUtils.findAnnotation(resource.getClass(), ApiResource.class) != null;
    }
    
    @Override
    public boolean isApiResource(Class<?> resourceClass) {
        return AnnotationUtils.findAnnotation(resourceClass, ApiResource.class) != null;
    }
    
    @Autowired
    public void setWebServiceVersionInfo(WebServiceVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

}
