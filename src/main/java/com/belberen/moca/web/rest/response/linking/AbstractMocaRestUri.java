package com.belberen.moca.web.rest.response.linking;

import com.google.common.base.Charsets;
import com.belberen.moca.web.rest.response.linking.exceptions.InvalidUriPathFormatException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides basic functionality for {@link MocaRestUri} object. Implementers of this
 * abstract class are expected to provide their own query building capabilities
 * by implementing the method, {@link AbstractMocaRestUri#buildQueryString}. See the 
 * description of this method for more information. 
 *
 */
public abstract class AbstractMocaRestUri implements MocaRestUri {

    /**
     * Holds the base path followed by each appended element, unencoded; encoding happens only when
     * the URI is written out.
     */
    protected final StringBuilder pathBuilder;

    protected AbstractMocaRestUri(String basePath) {
        if (!StringUtils.isEmpty(basePath)) {
            pathBuilder = new StringBuilder(basePath);
        }
        else {
            pathBuilder = new StringBuilder();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendPathElement(String pathElement) {
        if (StringUtils.isEmpty(pathElement)) {
            throw new InvalidUriPathFormatException(pathElement);
        }
        // Only one trailing slash is removed, so "a//" still leaves "a/" in the path.
        if (pathElement.endsWith("/")) {
            pathElement = pathElement.substring(0, pathElement.length() - 1);
        }
        // A slash is added only when missing, so "x" and "/x" both append as "/x".
        if (!pathElement.startsWith("/")) {
            pathBuilder.append("/");
        }
        pathBuilder.append(pathElement);
    }

    /**
     * <pre>
     * Implementation of this method is expected to build query string 
     * for URI. It must call {@link AbstractMocaRestUri#encodeQueryParameter} 
     * to ensure that Query parametes are properly encoded.
     * </pre>
     * 
     * @return String
     *          Query string for URI
     */
    protected abstract String buildQueryString();

    /**
     * <pre>
     * Encodes the values provided in the given object. If there are
     * special characters or special formatting in the values these will
     * be escaped properly using URLEncoder.encode. Implementers of a {@link MocaRestUri} 
     * object must invoke this method to ensure that Query parameters are 
     * properly formatted.
     * </pre>
     * 
     * @param value
     *          Query parameter to encode
     * @return String
     *          Encoded String
     */
    protected String encodeQueryParameter(String value) {
        try {
            // URLEncoder turns spaces into '+' and also escapes '/', so callers should pass each
            // name or value on its own, not a whole query.
            return URLEncoder.encode(value, Charsets.UTF_8.toString());
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getEncodedUri();
    }

    private String getEncodedUri() {
        URI uri = null;
        try {
            // The multi-argument URI constructor quotes illegal characters in the path and turns
            // an existing "%" into "%25".
            uri = new URI(null, null, null, -1, getPath(), null, null);
        }
        catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        String uriString = uri.toString();
        // An element that was already "%2F" comes out as "%252F" after quoting; this turns it back
        // so an escaped slash stays one segment.
        uriString = uriString.replace("%252F", "%2F");
        String queryString = buildQueryString();
        // Both null and empty query strings mean no '?' is written.
        if ((!StringUtils.isEmpty(queryString))) {
            uriString = uriString + "?" + queryString;
        }
        return uriString;
    }

    private String getPath() {
        return pathBuilder.toString();
    }
}
