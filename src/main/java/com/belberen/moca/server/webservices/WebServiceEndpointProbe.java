package com.belberen.moca.server.webservices;

import com.belberen.mad.client.MadFactory;

/**
 * A {@link WebServiceProbe} of one endpoint (path and HTTP verb) and the Java
 * method that serves it; its probes are of type Web-Service-Endpoints with
 * the id as scope.
 */
public class WebServiceEndpointProbe extends WebServiceProbe {

    public WebServiceEndpointProbe(MadFactory factory, String endpoint, String httpVerb,
            String javaMethod) {
        // The probe scope is this id, so it reads like "GET /customColumnDefinitions".
        super(factory, "Web-Service-Endpoints", id(endpoint, httpVerb));
        _endpoint = endpoint;
        _httpVerb = httpVerb;
        _javaMethod = javaMethod;
    }

    /**
     * @return the verb and the endpoint, e.g. "GET /customColumnDefinitions"
     */
    public String getId() {
        return id(_endpoint, _httpVerb);
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public String getHttpVerb() {
        return _httpVerb;
    }

    public String getJavaMethod() {
        return _javaMethod;
    }

    /**
     * The id is the verb, one space, then the endpoint, so id("/x", "GET") is "GET /x".
     * WebServiceProbeManager keys endpoint probes by this string, so changing it changes which
     * probe a request finds.
     */
    static String id(String endpoint, String httpVerb) {
        return httpVerb + " " + endpoint;
    }

    private final String _endpoint;
    private final String _httpVerb;
    private final String _javaMethod;
}
