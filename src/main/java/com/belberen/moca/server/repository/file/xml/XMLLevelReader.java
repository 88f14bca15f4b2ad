/*
 * Reads a component level definition from a file or stream through the shared XML parsing and
 * field helpers, and fills a new ComponentLevel from the root element.
 */
package com.belberen.moca.server.repository.file.xml;

import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.file.CommandRepositoryReader.RepositoryReaderEvents;
import com.belberen.moca.server.repository.file.LevelReader;
import com.belberen.moca.server.repository.file.RepositoryReadException;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads a {@code <level>}: name, sortseq, description, package, namespace, product.
 */
public class XMLLevelReader extends XMLDefinitionReader implements LevelReader {

    public XMLLevelReader(RepositoryReaderEvents events) {
        super(events, "level", "name", "sortseq", "description", "package", "namespace",
            "product");
    }

    @Override
    public ComponentLevel read(InputStream in) throws RepositoryReadException {
        // A stream has no name, so parse errors and warnings name it <stream>.
        return read(parse(in, "<stream>"));
    }

    @Override
    public ComponentLevel read(File componentLevelFile) throws RepositoryReadException {
        return read(parse(componentLevelFile));
    }

    private static ComponentLevel read(Element e) throws RepositoryReadException {
        // name is required and read first; sortseq defaults to 0, and the other fields stay null
        // when absent or blank.
        ComponentLevel level = new ComponentLevel(required(e, "name"));
        level.setSortseq(integer(e, "sortseq", 0));
        level.setDescription(text(e, "description"));
        level.setPackage(text(e, "package"));
        level.setNamespace(text(e, "namespace"));
        level.setProduct(text(e, "product"));
        return level;
    }
}
