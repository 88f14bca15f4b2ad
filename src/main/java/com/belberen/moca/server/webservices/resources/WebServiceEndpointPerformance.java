package com.belberen.moca.server.webservices.resources;

import com.belberen.moca.server.webservices.WebServiceEndpointProbe;

/**
 * Adds the endpoint identity fields to the shared timing and error figures of the parent.
 */
public class WebServiceEndpointPerformance extends WebServicePerformance {
    private final WebServiceEndpointProbe _endpointProbe;

    public WebServiceEndpointPerformance(WebServiceEndpointProbe probe) {
        // The parent constructor snapshots the timings of this same probe, so the probe must be
        // ready to report timings before this runs.
        super(probe);
        // Kept as the narrower type so the endpoint getters need no cast of the parent's probe.
        _endpointProbe = probe;
    }
    
    /**
     * @return Unique identifier used to distinguish this endpoint with other
     *         endpoints.
     */
    public String getId() {
        return _endpointProbe.getId();
    }

    /**
     * @return The endpoint which was invoked by an http client.
     */
    public String getEndpoint() {
        return _endpointProbe.getEndpoint();
    }

    /**
     * @return The http verb used to access the endpoint.
     */
    public String getHttpVerb() {
        return _endpointProbe.getHttpVerb();
    }
    
    /**
     * @return The java method which corresponds to the exposed endpoint.
     */
    public String getJavaMethod() {
        return _endpointProbe.getJavaMethod();
    }
}
