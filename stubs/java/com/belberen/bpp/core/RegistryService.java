// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.core;

import com.belberen.services.bpp.BppService;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Client of the BPP registry service, which tells the endpoint of each service contract.
 * The stand-in has no remote registry: the endpoint of a contract is
 * {@code /Services/<contract>} on the registry's server, next to the registry's own
 * endpoint ({@code /Services/<registry contract>/mex}).
 */
public class RegistryService {
    private final URL _registryUrl;

    private RegistryService(URL registryUrl) {
        _registryUrl = registryUrl;
    }

    /**
     * @param registryUrl The registry service's endpoint
     * @return A client of that registry
     */
    public static RegistryService createNewRegistryService(URL registryUrl) {
        return new RegistryService(registryUrl);
    }

    /**
     * Gets the endpoint interface of a service.
     *
     * @param endpointContract The service's contract, e.g. {@code Some.Service/2010.2/IService}
     * @param serviceClass The service client class, created with its no-argument constructor
     * @return The endpoint interface bound to the contract's endpoint
     * @throws MalformedURLException The contract gives no valid endpoint URL
     */
    public Object getEndpointInterface(String endpointContract,
            Class<? extends BppService<?>> serviceClass) throws MalformedURLException {
        URL endpoint = new URL(_registryUrl, "/Services/" + endpointContract);
        try {
            return serviceClass.getDeclaredConstructor().newInstance().bind(endpoint);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + serviceClass.getName(), e);
        }
    }
}
