package com.belberen.bpp;

import com.belberen.bpp.core.RegistryService;
import com.belberen.services.bpp.BppService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Creates a bridge to the Bpp registry service.
 */
public class BppRegistry {
    /**
     * The relative part of the registry service endpoint
     */
    private static final String RelativeUri = 
        "/Services/BelbeRen.BPP.Server." +
        "RegistryServices.Registry/2010.2/IRegistry/mex";
    
    /**
     * The reference to the registry service client
     */
    private RegistryService _registry;
    
    /**
     * The constructor for the BppRegistry class.
     *  
     * @throws NoServerConfiguredException The BPP base URL is not configured.
     * @throws ServerUrlInvalidException The constructed URL is invalid.
     */
    public BppRegistry() throws NoServerConfiguredException, ServerUrlInvalidException {        
        // The base URL is fetched at construction, so a missing or invalid configuration fails
        // here rather than on first service lookup.
        _registry = RegistryService.createNewRegistryService(
            constructUrl(BppConfiguration.getBaseUrl()));
        
    }

    /**
     * Retrieves the service interface using given contract name and type
     *  
     * @param <T>              Service interface type
     * @param endpointContract The contract string
     * @param serviceClass     The Class object for the interface
     * @return service         The reference to the service interface
     * @throws MalformedURLException The endpoint in the registry is invalid.
     */
    @SuppressWarnings("unchecked")
    public <T> T getEndpointInterface(String endpointContract, 
        Class<? extends BppService<T>> serviceClass) 
            throws MalformedURLException {
        
        // The cast is unchecked; a registry returning the wrong type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T)_registry.getEndpointInterface(endpointContract, 
            serviceClass);
    }
    
    /**
     * Constructs the URL of the registry service endpoint.
     *  
     * @param baseUri The base URI of the BPP server.
     * @return The URL of the registry service endpoint.
     * @throws ServerUrlInvalidException Constructed url is invalid.
     */
    private static URL constructUrl(URI baseUri)
        throws ServerUrlInvalidException {
        try {
            URI registryUri = URI.create(RelativeUri);
            URI endpoint = baseUri.resolve(registryUri);
            
            return endpoint.toURL();
        }
        catch (MalformedURLException e) {
            // The reported URL is simple concatenation, so it may differ from the resolved one
            // that actually failed.
            throw new ServerUrlInvalidException(baseUri.toString() + RelativeUri, e);
        }
    }

}
