package com.belberen.moca.servlet.spring.views;

import org.springframework.oxm.xstream.XStreamMarshaller;
import org.springframework.web.servlet.view.xml.MarshallingView;

/**
 * The XML view of the web services: marshals the model's object with the services' XStream
 * marshaller as application/xml.
 */
public class XmlMarshallingView extends MarshallingView {

    /**
     * Takes XStreamMarshaller rather than any Marshaller, so only XStream can back this view.
     */
    public XmlMarshallingView(XStreamMarshaller marshaller) {
        super(marshaller);
    }
}
