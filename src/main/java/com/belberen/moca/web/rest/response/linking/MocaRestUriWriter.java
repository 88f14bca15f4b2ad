package com.belberen.moca.web.rest.response.linking;

/**
 * Interface implemented by classes that write {@link MocaRestUri} instances to
 * String representations.  This provides a way to write URIs to different formats
 * which may, for instance, encode additional information required to access the
 * URI.
 *
 */
public interface MocaRestUriWriter<T extends MocaRestUri> {

    /**
     * Write the provided {@code mocaUri} to a String format.  If the provided
     * {@code mocaUri} is {@code null}, then this method will return {@code null}.
     *
     *
     * @param mocaUri the URI to write
     * @return an encoded String representation of the {@code URI}
     */
    public String write(T mocaUri);
}
