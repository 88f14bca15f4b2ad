/*
 * Parses one XML definition file or stream into a DOM element and gives the level and trigger
 * readers typed access to its fields. parse builds the document and checks the root tag against
 * the one given to the constructor. It then warns through the events object about each top-level
 * child whose tag is not a known field. The callers read the returned root with the static
 * helpers: text finds a field, required, integer, flag and enumValue build on text, and arguments
 * turns repeated child elements into ArgumentInfo objects.
 */
package com.belberen.moca.server.repository.file.xml;

import com.belberen.moca.server.repository.ArgType;
import com.belberen.moca.server.repository.ArgumentInfo;
import com.belberen.moca.server.repository.file.CommandRepositoryReader.RepositoryReaderEvents;
import com.belberen.moca.server.repository.file.RepositoryReadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the three XML readers share: one definition per file, whose root element names the kind
 * of definition and whose child elements are named after the fields. The fields of an
 * {@code <argument>} (and of a documentation {@code <column>}) may also be given as attributes;
 * its text is its comment.
 */
abstract class XMLDefinitionReader {

    /**
     * The field names are kept as a set only for the unknown-element check in parse; repeated
     * names collapse into one.
     */
    XMLDefinitionReader(RepositoryReaderEvents events, String root, String... fields) {
        _events = events;
        _root = root;
        _fields = new HashSet<String>(Arrays.asList(fields));
    }

    /**
     * Parses the file and checks its root element.
     */
    Element parse(File file) throws RepositoryReadException {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in, file.getPath());
        }
        catch (IOException e) {
            // A missing or unreadable file arrives here as an IOException and is rethrown with the
            // file name, keeping the cause.
            throw new RepositoryReadException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    Element parse(InputStream in, String source) throws RepositoryReadException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set, any document carrying a DOCTYPE declaration is rejected with
            // a SAXException, which the catch below turns into a read error.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
            // only fatal errors reach the catch below.
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(in).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RepositoryReadException(source + ": not a valid XML file: "
                + e.getMessage(), e);
        }
        // The tag comparison is exact and case-sensitive, so a level reader given a file rooted at
        // <Level> fails here.
        if (!root.getTagName().equals(_root)) {
            throw new RepositoryReadException(source + ": root element must be <" + _root
                + ">, not <" + root.getTagName() + ">");
        }
        // Only direct children of the root are checked, and only by tag; unknown attributes and
        // unknown tags further down pass without a warning.
        for (Element child : children(root, null)) {
            if (!_fields.contains(child.getTagName())) {
                _events.reportWarning(source, "unknown element <" + child.getTagName()
                    + "> ignored");
            }
        }
        return root;
    }

    /**
     * @return the trimmed text of the field (attribute, else child element), or null if it is
     * absent or empty
     */
    static String text(Element e, String field) {
        // An attribute wins over a child element of the same name even when it is empty: with
        // name="" and <name>x</name>, the result is null, not x.
        String value = e.hasAttribute(field) ? e.getAttribute(field) : null;
        if (value == null) {
            List<Element> found = children(e, field);
            value = found.isEmpty() ? null : found.get(0).getTextContent();
        }
        value = value == null ? null : value.trim();
        // Only the first matching child counts, its text taken from all its descendants; blank
        // text becomes null, so "  " and a missing field both give null.
        return value == null || value.isEmpty() ? null : value;
    }

    static String required(Element e, String field) throws RepositoryReadException {
        String value = text(e, field);
        if (value == null) {
            throw new RepositoryReadException("<" + e.getTagName() + "> has no " + field);
        }
        return value;
    }

    static int integer(Element e, String field, int defaultValue) throws RepositoryReadException {
        String value = text(e, field);
        try {
            // Absent gives the default; the text is already trimmed, so " 7 " gives 7, while "7.0"
            // or a value beyond int range throws NumberFormatException.
            return value == null ? defaultValue : Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            throw new RepositoryReadException(field + " is not a number: " + value);
        }
    }

    static boolean flag(Element e, String field) {
        String value = text(e, field);
        // Only true or yes in any case, or exactly 1, count as set; a missing field, no, 0 or any
        // other text gives false.
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
            || value.equals("1"));
    }

    static <T extends Enum<T>> T enumValue(Element e, String field, Class<T> type, T defaultValue)
            throws RepositoryReadException {
        String value = text(e, field);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Upper-casing with Locale.ROOT keeps the result independent of the default locale,
            // and spaces and hyphens become underscores, so "a b-c" looks up A_B_C.
            return Enum.valueOf(type, value.toUpperCase(Locale.ROOT).replace(' ', '_')
                .replace('-', '_'));
        }
        catch (IllegalArgumentException ex) {
            throw new RepositoryReadException("invalid " + field + ": " + value);
        }
    }

    /**
     * Reads the {@code <argument>} (or {@code <column>}) children: name, alias, datatype
     * (default string), defaultValue, required, comment.
     */
    static List<ArgumentInfo> arguments(Element parent, String tag) throws RepositoryReadException {
        List<ArgumentInfo> args = new ArrayList<ArgumentInfo>();
        for (Element e : children(parent, tag)) {
            // Arguments are built in document order; a missing name or an unknown datatype aborts
            // the whole list.
            ArgumentInfo arg = new ArgumentInfo(required(e, "name"), text(e, "alias"),
                enumValue(e, "datatype", ArgType.class, ArgType.STRING),
                text(e, "defaultValue"), flag(e, "required"));
            String comment = text(e, "comment");
            // Element text becomes the comment only when there are no child elements, since
            // otherwise it would run the field values together: <argument name="id">Row
            // key</argument> gets the comment Row key.
            if (comment == null && children(e, null).isEmpty()) {
                comment = e.getTextContent().trim();
            }
            arg.setComment(comment == null || comment.isEmpty() ? null : comment);
            args.add(arg);
        }
        return args;
    }

    /**
     * @return the child elements with the tag (any tag for null)
     */
    static List<Element> children(Element e, String tag) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, comment and other non-element nodes are skipped, and descendants below the
            // direct children are not searched.
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private final RepositoryReaderEvents _events;
    private final String _root;
    private final Set<String> _fields;
}
