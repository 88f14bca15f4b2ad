// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.services.bpp;

import java.net.URL;

/**
 * A client of one BPP service: binds the service's endpoint interface to an endpoint.
 * Implementations need a public no-argument constructor (RegistryService creates them).
 *
 * @param <T> The endpoint interface
 */
public interface BppService<T> {
    /**
     * @param endpoint The endpoint address the registry gives for the service's contract
     * @return The endpoint interface, bound to the endpoint
     */
    T bind(URL endpoint);
}
