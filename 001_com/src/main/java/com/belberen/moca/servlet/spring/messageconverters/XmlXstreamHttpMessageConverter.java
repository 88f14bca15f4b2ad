package com.belberen.moca.servlet.spring.messageconverters;

import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.xstream.XStreamMarshaller;

/**
 * Reads and writes XML bodies (application/xml, text/xml, application/*+xml) with the web
 * services' XStream marshaller, so XML bodies look like those of the XML view.
 */
public class XmlXstreamHttpMessageConverter extends MarshallingHttpMessageConverter {

    public XmlXstreamHttpMessageConverter(XStreamMarshaller marshaller) {
        super(marshaller);
    }
}
