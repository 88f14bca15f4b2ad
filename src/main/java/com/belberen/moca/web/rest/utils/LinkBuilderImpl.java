package com.belberen.moca.web.rest.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Service to build dynamic portions of URLs common amongst all Moca web resources.
 * 
 */
public class LinkBuilderImpl implements LinkBuilder {

    private WebServiceApiVersionUtil apiVersionUtil;
    
    /**
     * This doesn't include the host portion of the URL.
     */
    @Override
    public StringBuilder getBasePath() {
        // Holds only the context path plus an optional version, e.g. "/app/v1", with no scheme or
        // host.
        StringBuilder basePath = new StringBuilder("");
        // We can get this globally based on the context
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .currentRequestAttributes())
                .getRequest();
        basePath.append(request.getContextPath());
        
        if (apiVersionUtil.isApi()) {
            String version = apiVersionUtil.getVersion();
            // Null or empty versions are skipped so the path never ends in a bare slash.
            if (version != null && !version.equals("")) {
                basePath.append("/"+version);
            }
        }
        return basePath;
    }
    
    @Override
    public String getScheme() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .currentRequestAttributes())
                .getRequest();
        return request.getScheme();
    }
    
    @Autowired
    public void setWebServiceApiVersionUtil(WebServiceApiVersionUtil apiVersionUtil) {
        this.apiVersionUtil = apiVersionUtil;
    }

}
