package com.belberen.moca.server;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The URL of a server instance (registry server.url), e.g.
 * <code>http://host:4500/</code>. Two URLs are equal when scheme, host (any
 * case), port and path (without a trailing slash) are.
 */
public class InstanceUrl implements Serializable {
    private static final long serialVersionUID = 2795061287749371093L;

    /**
     * @return the parsed URL, or null for null
     * @throws IllegalArgumentException if the text is no URL with a scheme and host
     */
    public static InstanceUrl fromChars(CharSequence chars) {
        if (chars == null) {
            return null;
        }
        // Surrounding spaces are trimmed, and the trimmed text is what toString returns.
        String text = chars.toString().trim();
        try {
            URI uri = new URI(text);
            // A scheme and a host are both required. "localhost:4500" parses as scheme "localhost"
            // with no host, so it is rejected.
            if (uri.getScheme() != null && uri.getHost() != null) {
                return new InstanceUrl(text, uri);
            }
        }
        catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid url [" + text + "]", e);
        }
        throw new IllegalArgumentException("Invalid url [" + text + "]");
    }

    private InstanceUrl(String text, URI uri) {
        _text = text;
        _scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        _host = uri.getHost();
        _port = uri.getPort() >= 0 ? uri.getPort() : ("https".equals(_scheme) ? 443 : 80);
        // Keeps the scheme and authority as written, so case and an explicit default port are not
        // normalized here.
        _baseUrl = uri.getScheme() + "://" + uri.getRawAuthority();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        // Only one trailing slash is stripped: "/a/" becomes "/a" and "/" becomes "", but "/a//"
        // becomes "/a/".
        _path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public String getHostName() {
        return _host;
    }

    /**
     * @return the port, or the scheme's default (443 for https, else 80)
     */
    public int getPort() {
        return _port;
    }

    /**
     * @return scheme and authority, e.g. <code>http://host:4500</code>
     */
    public String getBaseUrl() {
        return _baseUrl;
    }

    @Override
    public String toString() {
        return _text;
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, with the host lowercased, so URLs that are equal hash
        // alike.
        return (_scheme + "://" + _host.toLowerCase(Locale.ROOT) + ":" + _port + _path).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InstanceUrl)) {
            return false;
        }
        InstanceUrl other = (InstanceUrl) obj;
        return _scheme.equals(other._scheme) && _host.equalsIgnoreCase(other._host)
                && _port == other._port && _path.equals(other._path);
    }

    private final String _text;
    private final String _scheme;
    private final String _host;
    private final int _port;
    private final String _baseUrl;
    private final String _path;
}
