package com.belberen.bpp;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Configuration for the BPP server.
 */
public class BppConfiguration {
    /**
     * Base URL for the BPP server;
     */
    private static URI _baseUri;
    
    /**
     * Name of the site this MOCA installation is located at
     */
    private static String _siteName = "default";
    
    /**
     * Whether or not we have been initialized
     */
    private static boolean _hasInit = false;
    
    /**
     * Initialize the class
     */
    private static void init() throws ServerUrlInvalidException {
        // If we have been initialized just return
        if (_hasInit) {
            return;
        }
        
        // Configuration is read at most once; later calls return at the guard above, so config
        // changes need a restart to take effect.
        SystemContext ctxt = ServerUtils.globalContext();
        
        Map<String, String> section = 
            ctxt.getConfigurationSection("bpp", true);
        // A missing "bpp" section still counts as initialized, leaving no base URI, so getBaseUrl
        // then throws NoServerConfiguredException.
        if (section == null) {
            // Nothing to configure then
            _hasInit = true;
            return;
        }
        
        if (section.containsKey("BASE-URL")) {
            String uriString = section.get("BASE-URL");
            try {
                _baseUri = new URI(uriString);
            }
            catch (URISyntaxException e) { 
                // _hasInit stays false on a bad URL, so every later call re-reads the section and
                // throws again.
                throw new ServerUrlInvalidException(uriString, e);
            }
        }
        
        if (section.containsKey("SITE-NAME")) {
            String temp = section.get("SITE-NAME");
            // An empty or null SITE-NAME keeps the "default" site name.
            if (temp != null && !temp.isEmpty()) {
                _siteName = temp;
            }
        }
        
        _hasInit = true;
    }
    /**
     * Retrieves the base configured URL for the BPP server.
     *  
     * @return The configured BPP BaseUrl.
     * @throws NoServerConfiguredException  There is no BPP server configured for use.
     * @throws ServerUrlInvalidException The configured URL is invalid.
     */
    public static URI getBaseUrl() throws NoServerConfiguredException, ServerUrlInvalidException {
        init();
        if (_baseUri == null) {
            throw new NoServerConfiguredException();
        }
        return _baseUri;
    }
    
    /**
     * Retrieves the configured site name for this BPP installation.
     *  
     * @return The site name
     * @throws NoServerConfiguredException  There is no BPP server configured for use.
     * @throws ServerUrlInvalidException The configured URL is invalid.
     */
    public static String getSiteName() throws NoServerConfiguredException, ServerUrlInvalidException {
        // Even the site name lookup can fail with ServerUrlInvalidException, since it shares
        // initialization with the URL.
        init();
        return _siteName;
    }
}
