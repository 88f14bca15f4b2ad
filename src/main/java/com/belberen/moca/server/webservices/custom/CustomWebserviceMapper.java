/*
 * Turns action, action-link and resource XML, from a file or a string, into bound objects. The
 * constructor builds one JAXB context and unmarshaller per type once, and each read method feeds
 * its own unmarshaller a stream reader from the shared factory. Any JAXB failure comes back as an
 * IOException, which the repository catches and logs per file. JAXB unmarshallers are not
 * thread-safe, so reads on one mapper should not run at the same time.
 */
package com.belberen.moca.server.webservices.custom;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class CustomWebserviceMapper {

    private final JAXBContext _actionContext;
    private final JAXBContext _actionLinkContext;
    private final JAXBContext _resourceContext;
    private final Unmarshaller _actionUnmarshaller;
    private final Unmarshaller _actionLinkUnmarshaller;
    private final Unmarshaller _resourceUnmarshaller;
    private final MocaXMLReaderFactory _xmlReaderFactory;

    public CustomWebserviceMapper() {
        try {
            // The factory is fetched once, and every read below goes through its
            // createSecureXMLStreamReader.
            _xmlReaderFactory = MocaXMLReaderFactory.getInstance();
            _actionContext = JAXBContext.newInstance(Action.class);
            _actionLinkContext = JAXBContext.newInstance(ActionLink.class);
            _resourceContext = JAXBContext.newInstance(Resource.class);
            _actionUnmarshaller = _actionContext.createUnmarshaller();
            _actionLinkUnmarshaller = _actionLinkContext.createUnmarshaller();
            _resourceUnmarshaller = _resourceContext.createUnmarshaller();
        }
        catch (JAXBException e) {
            // A failure here aborts construction as an unchecked error, so no mapper exists with
            // some unmarshallers missing.
            throw new IllegalStateException("Unable to create JAXBContext.", e);
        }
    }

    /**
     * The File and String overloads differ only in where the stream reader reads from.
     */
    public Action readAction(final File xml) throws IOException {
        try {
            return (Action) _actionUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            // The cause is kept so the logged warning shows the underlying parse or binding error.
            throw new IOException("Unable to read Action.", e);
        }
    }
    
    public Action readAction(final String xml) throws IOException {
        try {
            return (Action) _actionUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            throw new IOException("Unable to read Action.", e);
        }
    }

    public ActionLink readActionLink(final File xml) throws IOException {
        try {
            // Each read uses the unmarshaller built for its own class, so an action-link document
            // is never bound through the action context.
            return (ActionLink) _actionLinkUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            throw new IOException("Unable to read ActionLink.", e);
        }
    }
    
    public ActionLink readActionLink(final String xml) throws IOException {
        try {
            return (ActionLink) _actionLinkUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            throw new IOException("Unable to read ActionLink.", e);
        }
    }

    public Resource readResource(final File xml) throws IOException {
        try {
            return (Resource) _resourceUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            throw new IOException("Unable to read Resource.", e);
        }
    }
    
    public Resource readResource(final String xml) throws IOException {
        try {
            return (Resource) _resourceUnmarshaller.unmarshal(
                    _xmlReaderFactory.createSecureXMLStreamReader(xml));
        }
        catch (JAXBException e) {
            throw new IOException("Unable to read Resource.", e);
        }
    }

}
