package com.belberen.moca.web.rest.config;

/**
 * An immutable value holder. Both fields are set once in the constructor, and version is kept as
 * given, including null.
 */
public class WebServiceVersionInfoImpl implements WebServiceVersionInfo {

    private boolean api;
    private String version;
    
    /**
     * Construct an instance of WebServiceVersionInfoImpl.
     * @param api Whether this is an api version
     * @param version The version of this webservice
     */
    public WebServiceVersionInfoImpl(boolean api, String version) {
        super();
        this.api = api;
        this.version = version;
    }

    @Override
    public boolean isApi() {
        return api;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
