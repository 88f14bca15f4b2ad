package com.belberen.moca.web.rest.response.linking;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * MocaRestUriWriter implementation that uses the context of the current request
 * to dynamically create a base path to ensure that URI will resolve
 * correctly.  This base path is created based on the scheme, hostname and port of the
 * current request.
 */
public class RequestMirroringBasePathUriWriter implements MocaRestUriWriter<MocaRestUri> {

    @Override
    public String write(MocaRestUri mocaUri) {
        if (mocaUri == null) {
            return null;
        }

        String uriString = mocaUri.toString();

        if (StringUtils.isEmpty(uriString)) {
            return null;
        }

        // Needs a request bound to the current thread; outside a request, currentRequestAttributes
        // throws IllegalStateException.
        HttpServletRequest currentRequest = getCurrentRequest();
        return currentRequest.getScheme() + "://" + currentRequest.getServerName() + ":" +
                currentRequest.getServerPort() + uriString;
    }

    /**
     * Returns a reference to the current HTTP request
     * @return HttpServletRequest
     */
    protected HttpServletRequest getCurrentRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

}
