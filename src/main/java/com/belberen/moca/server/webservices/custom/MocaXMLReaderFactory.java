package com.belberen.moca.server.webservices.custom;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class MocaXMLReaderFactory {

    private final XMLInputFactory factory;
    
    private static final MocaXMLReaderFactory instance = 
            new MocaXMLReaderFactory();
    
    /**
     * One shared factory, configured once; a stream reader is created per call.
     */
    private MocaXMLReaderFactory() {
        // Get the XMLInputFactory configured
        factory = XMLInputFactory.newFactory();
        // disable external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // disable support for dtd
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    }
    
    public static MocaXMLReaderFactory getInstance() {
        return instance;
    }
    
    /**
     * Helper method to create an {@link XMLStreamReader} that is secure
     * against external entity attacks, etc.
     *
     * @param xml The file to create the source for
     * @return The prepared source
     */
    public XMLStreamReader createSecureXMLStreamReader(File xml) throws IOException {
        XMLStreamReader xmlSource = null;
        
        // A null input returns null instead of throwing.
        if (xml != null) {
            // The file is always read as UTF-8, whatever encoding the XML declaration names; it is
            // read whole, so no stream is left open.
            xmlSource = prepareSecureSourceInternal(
                new StringReader(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)));
        }
        
        return xmlSource;
    }
    
    /**
     * Helper method to create an {@link XMLStreamReader} that is secure
     * against external entity attacks, etc.
     *
     * @param xml The XML text to create the source for
     * @return The prepared source
     */
    public XMLStreamReader createSecureXMLStreamReader(String xml) throws IOException {
        XMLStreamReader xmlSource = null;
        
        if (xml != null) {
            xmlSource = prepareSecureSourceInternal(new StringReader(xml));
        }
        
        return xmlSource;
    }
    
    private XMLStreamReader prepareSecureSourceInternal(Reader reader) throws IOException {
        try {
            return this.factory.createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            // Wrapped as IOException so callers deal with one checked exception type.
            throw new IOException("Unable to prepare secure XMLStreamReader.", e);
        }
    }

}
