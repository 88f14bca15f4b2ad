package com.belberen.moca.web.rest.spring.messageconverters;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Claims the XML media types and rejects every read and write as unsupported.
 */
public class XmlHttpMessageConverter extends AbstractHttpMessageConverter<Object> {
    
    public XmlHttpMessageConverter() {
        super();
        // The "*+xml" subtype matches suffixed types such as application/atom+xml.
        setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_XML, MediaType.TEXT_XML, 
                new MediaType("application", "*+xml")));
    }

    @Override
    protected Object readInternal(Class<? extends Object> clazz,
            HttpInputMessage inputMessage) 
            throws IOException, HttpMessageNotReadableException {
        
        throw new HttpMessageNotReadableException("XML unsupported");
    }

    @Override
    protected void writeInternal(Object object, HttpOutputMessage outputMessage) 
            throws IOException, HttpMessageNotWritableException {
        
        throw new HttpMessageNotWritableException("XML unsupported");
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Returning true for every class makes canRead and canWrite depend only on the media type.
        return true;
    }

}
