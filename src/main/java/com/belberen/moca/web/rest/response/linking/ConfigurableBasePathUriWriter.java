package com.belberen.moca.web.rest.response.linking;

import org.apache.commons.lang3.StringUtils;

/**
 * MocaRestUriWriter implementation that prepends a configured base path to a URI.
 */
public class ConfigurableBasePathUriWriter implements MocaRestUriWriter<MocaRestUri> {

    /**
     * Prepended as is with no slash handling, so a null base path yields the text "null" at the
     * front.
     */
    private final String basePath;

    /**
     * Creates a new {@code ConfigurableBasePathUriWriter} with the provided
     * base path
     *
     * @param basePath the base path
     */
    public ConfigurableBasePathUriWriter(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public String write(MocaRestUri mocaUri) {
        if (mocaUri == null) {
            return null;
        }

        String uriString = mocaUri.toString();

        // An empty URI string gives null rather than just the base path.
        if (StringUtils.isEmpty(uriString)) {
            return null;
        }

        return basePath + uriString;
    }

}
