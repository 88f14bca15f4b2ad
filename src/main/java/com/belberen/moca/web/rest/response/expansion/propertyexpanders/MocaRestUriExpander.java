/*
 * Expands a property by following the MocaRestUri held in its sibling property, which has the same
 * name plus "_uri", and fetching that resource with a GET request. canExpandProperty accepts a
 * name only when that sibling has a getter and a MocaRestUri type. expandProperty reads the URI,
 * adds the expansion and filter query parameters, and writes the URI to a string with the injected
 * writer. It then opens an HttpURLConnection carrying the incoming request's headers. The
 * response's data is written back to JSON in an ExpandedUri, and codes of 400 and above become
 * UriPropertyExpansionException.
 */
package com.belberen.moca.web.rest.response.expansion.propertyexpanders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.server.webservices.MocaErrorResponse;
import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.HttpMethod;
import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.response.ResponseBodyWrapper;
import com.belberen.moca.web.rest.response.expansion.ExpansionFormat;
import com.belberen.moca.web.rest.response.expansion.exceptions.MalformedUriException;
import com.belberen.moca.web.rest.response.expansion.exceptions.UriPropertyExpansionException;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUriWriter;
import com.belberen.moca.web.rest.response.propertyfiltering.FilterableWebResource;
import com.belberen.moca.web.rest.response.propertyfiltering.PropertyFilter;
import com.belberen.moca.web.rest.response.propertyfiltering.PropertyFilterType;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Expands any properties representing MocaRestURI references (properties that are
 * suffixed with _uri and are of type MocaRestUri). This class throws
 * UriPropertyExpansionExceptions to indicate that some error occured during
 * the expansion.
 * 
 */
public class MocaRestUriExpander implements PropertyExpander
{
    
    @Override
    public boolean canExpandProperty(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo)
    {
        // Custom properties, as judged by CustomizableUtils.isCustom, are refused before any
        // descriptor lookup.
        if (CustomizableUtils.isCustom(propertyName))
        {
            logger.debug("Custom properties are not expandable {}", propertyName);
            return false;
        }

        // The descriptor is looked up under the suffixed name: for "warehouse" the check reads
        // "warehouse_uri", and the unsuffixed name is never checked.
        final PropertyDescriptor propDesc = webResourceInfo.getPropertyDescriptor(propertyName
                + EXPANSION_PROPERTY_URI_SUFFIX);
        // Both a getter and a type assignable to MocaRestUri are required; a property without a
        // read method, or of any other type, returns false.
        if (propDesc != null && propDesc.getReadMethod() != null)
        {
            if (MocaRestUri.class.isAssignableFrom(propDesc.getPropertyType()))
            {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public ExpandedUri expandProperty(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo, final String subExpansionConfig,
            final NativeWebRequest request) throws UriPropertyExpansionException,
            MalformedUriException
    {
        // A new ExpandedUri comes from the factory for each call; for "warehouse" its property
        // name is "warehouse_uri" and its expanded name is "warehouse".
        final ExpandedUri expandedUri = this.expandedUriFactory.getObject();
        expandedUri.setPropertyName(translateUriPropertyName(propertyName));
        expandedUri.setExpandedPropertyName(propertyName);
        
        final String urlString = buildUrlString(propertyName, webResource, webResourceInfo,
                subExpansionConfig);
        // A null URI property, or an empty string from the writer, returns the ExpandedUri without
        // making any request, leaving its code and body unset.
        if (StringUtils.isEmpty(urlString))
        {
            return expandedUri;
        }
        
        processWebServiceRequest(urlString, request, expandedUri);
        
        return expandedUri;
    }
    
    protected String buildUrlString(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo, final String subExpansionConfig)
            throws UriPropertyExpansionException
    {
        final String uriPropertyName = translateUriPropertyName(propertyName);
        MocaRestUri mocaUri = null;
        
        try
        {
            // Read failures are wrapped with their cause kept, so callers see only
            // UriPropertyExpansionException.
            mocaUri = (MocaRestUri) webResourceInfo.readProperty(webResource, uriPropertyName);
        }
        catch (final WebServiceException e)
        {
            logger.debug("Unexpected MocaWebServiceException thrown when reading property ["
                    + webResource.getClass().getSimpleName() + "." + uriPropertyName + "]", e);
            throw new UriPropertyExpansionException(e);
        }
        
        if (mocaUri == null)
        {
            return null;
        }

        // The sub-expansion config is carried as a query parameter so that the nested expansion
        // settings reach the fetched resource; it is dropped when null or empty.
        appendURIQueryArgument(mocaUri,
                ExpansionFormat.EXPANSION_PARAMETER_NAME.getFormat(),
		    subExpansionConfig);
        
        // Only resources with a property filter pass filtering on: the inclusion and exclusion
        // sub-filters for this property name become separate request parameters, and each is
        // skipped when empty.
        if (FilterableWebResource.class.isInstance(webResource))
        {
            final PropertyFilter filter = ((FilterableWebResource) webResource).getPropertyFilter();
            if (filter != null)
            {
		    appendURIQueryArgument(mocaUri,
		        PropertyFilterType.INCLUSION.getRequestParameterName(),
			    filter
			        .getPropertySubFilter(PropertyFilterType.INCLUSION,
				        propertyName));
		    appendURIQueryArgument(mocaUri,
		        PropertyFilterType.EXCLUSION.getRequestParameterName(),
			    filter
			        .getPropertySubFilter(PropertyFilterType.EXCLUSION,
				        propertyName));
            }
        }
        
        return this.uriWriter.write(mocaUri);
    }
    
    private void appendURIQueryArgument(MocaRestUri mocaUri, String argumentName, String argumentValue)
    {
	    // Null or empty names and values are skipped, so optional settings never produce empty
	    // parameters.
	    if (argumentName == null || argumentName.isEmpty()
	            || argumentValue == null || argumentValue.isEmpty()) {
	        	return;
	        }
       
	    mocaUri.addQueryParameter(argumentName, argumentValue); 
    }

    @SuppressWarnings("unchecked")
    protected void handleWebServiceResponse(final HttpURLConnection connection,
            final ExpandedUri expandedUri) throws UriPropertyExpansionException
    {
        InputStream inputStream = null;
        
        try
        {
            // The status code is recorded before any body is read, so it is still set on the
            // ExpandedUri when an exception follows.
            expandedUri.setResponseCode(connection.getResponseCode());
            
            if (connection.getResponseCode() >= 400)
            {
                // The error stream may be null. A parsed MocaErrorResponse with an errors list
                // supplies a user message; otherwise the connection's reason phrase is used.
                // Either way, the expansion fails with that text as the reason.
                inputStream = connection.getErrorStream();
                final MocaErrorResponse errorResponse = inputStream == null ? null
                        : this.objectMapper.readValue(inputStream, MocaErrorResponse.class);
                String errorMessage;
                
                if (errorResponse != null && errorResponse.getErrors() != null)
                {
                    // just pick the 1st error for now
                    errorMessage = errorResponse.getErrors().iterator()
                            .next().getUserMessage();
                }
                else
                {
                    errorMessage = connection.getResponseMessage();
                }
                
                throw new UriPropertyExpansionException(errorMessage);
            }
            else
            {
                // A success body is parsed as a ResponseBodyWrapper, and only its data is
                // serialized back to JSON as the expanded body.
                inputStream = connection.getInputStream();
                final ResponseBodyWrapper responseWrapper = this.objectMapper.readValue(inputStream,
                        ResponseBodyWrapper.class);
                expandedUri.setResponseBody(this.objectMapper.writeValueAsString(responseWrapper.getData()));
            }
        }
        catch (final IOException e)
        {
            // Connection and parsing failures land here (Jackson's processing exceptions are
            // IOExceptions). The UriPropertyExpansionException raised for error codes is not an
            // IOException, so it passes through unchanged.
            logger.debug("IOException raised while handling response from uri ["
                    + connection.getURL().toString() + "]", e);
            throw new UriPropertyExpansionException(e);
        }
        finally
        {
            // Closing in finally releases the stream on success and on every exception path; a
            // failed close is ignored so it cannot replace the original outcome.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (final IOException e)
            {
                // nothing we can do you you, do nothing
            }
        }
    }
    
    /**
     * Maps a requested name to the property holding its URI, for example "warehouse" to
     * "warehouse_uri".
     */
    private String translateUriPropertyName(final String propertyName)
    {
        return propertyName + EXPANSION_PROPERTY_URI_SUFFIX;
    }
    
    private void processWebServiceRequest(final String urlString,
            final NativeWebRequest originalRequest, final ExpandedUri expandedUri)
            throws UriPropertyExpansionException, MalformedUriException
    {
        final URL url;
        try
        {
            // A string that java.net.URL cannot parse is reported as MalformedUriException instead
            // of a general expansion failure.
            url = new URL(urlString);
        }
        catch (final MalformedURLException e)
        {
            logger.debug("MalformedURLException raised attempting to expand uri [" + urlString
                    + "]", e);
            throw new MalformedUriException();
        }
        
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            
            // Headers and request settings must be applied before handleWebServiceResponse,
            // because its first getResponseCode call opens the connection and HttpURLConnection
            // rejects request properties once connected.
            copyRequestHeaders(originalRequest, connection);
            connection.setRequestMethod(HttpMethod.GET.asString());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            
            handleWebServiceResponse(connection, expandedUri);
        }
        catch (final IOException e)
        {
            logger.debug("IOException raised while expanding uri [" + urlString + "]", e);
            throw new UriPropertyExpansionException(e);
        }
        finally
        {
            // Disconnect runs whether or not handling succeeded, so each expansion releases its
            // connection.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
    
    private void copyRequestHeaders(final NativeWebRequest source,
            final HttpURLConnection target)
    {
        // Each header name is copied with getHeader, which returns only the first value of a
        // header sent several times.
        for (final Iterator<String> headerIterator = source.getHeaderNames(); headerIterator
                .hasNext();)
        {
            final String headerName = headerIterator.next();
            target.setRequestProperty(headerName, source.getHeader(headerName));
        }
    }
    
    @Autowired
    @Qualifier("expandedUriFactory")
    public void setExpandedUriFactory(final ObjectFactory<ExpandedUri> expandedUriFactory)
    {
        this.expandedUriFactory = expandedUriFactory;
    }
    
    @Autowired
    @Qualifier("objectMapper")
    public void setObjectMapper(final ObjectMapper objectMapper)
    {
        this.objectMapper = objectMapper;
    }
    
    @SuppressWarnings("unchecked")
    @Autowired
    @Qualifier("expansionMocaRestUriWriter")
    public void setMocaRestUriWriter(final MocaRestUriWriter<MocaRestUri> uriWriter)
    {
        this.uriWriter = uriWriter;
    }
    
    /**
     * These are set by the autowired setters and read on every expansion: the factory by
     * expandProperty, the writer by buildUrlString, and the mapper by handleWebServiceResponse.
     */
    private ObjectFactory<ExpandedUri> expandedUriFactory;
    private ObjectMapper objectMapper;
    private MocaRestUriWriter<MocaRestUri> uriWriter;
    
    /**
     * Joins a requested property name to the name of the property holding its MocaRestUri.
     */
    private static final String EXPANSION_PROPERTY_URI_SUFFIX = "_uri";
    private static final Log logger = Log.getLogger();
}
