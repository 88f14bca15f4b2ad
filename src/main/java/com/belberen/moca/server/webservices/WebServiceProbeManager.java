/*
 * Keeps one probe per servlet name and one per endpoint-and-verb id, each built from the shared
 * MadFactory on its first request. ConcurrentHashMap.computeIfAbsent makes concurrent callers
 * asking for the same key get the same instance. The list getters return copies of the current
 * values, so probes added later do not show up in a list already returned.
 */
package com.belberen.moca.server.webservices;

import com.belberen.mad.client.MadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds the web service probes of the server, one per servlet and one per
 * endpoint, made on first use. Kept as the global attribute under its class name.
 */
public class WebServiceProbeManager {

    public WebServiceProbeManager(MadFactory factory) {
        _factory = factory;
    }

    public WebServiceProbe getProbe(String servletName) {
        return _probes.computeIfAbsent(servletName, name -> new WebServiceProbe(_factory, name));
    }

    public WebServiceEndpointProbe getEndpointProbe(String endpoint, String httpVerb, String javaMethod) {
        // The key leaves out javaMethod, so a later call with the same endpoint and verb but
        // another Java method gets the probe built with the first method.
        return _endpointProbes.computeIfAbsent(WebServiceEndpointProbe.id(endpoint, httpVerb),
            id -> new WebServiceEndpointProbe(_factory, endpoint, httpVerb, javaMethod));
    }

    public List<WebServiceProbe> getProbes() {
        return new ArrayList<WebServiceProbe>(_probes.values());
    }

    public List<WebServiceEndpointProbe> getEndpointProbes() {
        return new ArrayList<WebServiceEndpointProbe>(_endpointProbes.values());
    }

    private final MadFactory _factory;
    private final ConcurrentMap<String, WebServiceProbe> _probes =
        new ConcurrentHashMap<String, WebServiceProbe>();
    private final ConcurrentMap<String, WebServiceEndpointProbe> _endpointProbes =
        new ConcurrentHashMap<String, WebServiceEndpointProbe>();
}
