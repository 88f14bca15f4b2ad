/*
 * Loads a Hibernate mapping XML from the classpath, parses it once, and can append property
 * elements for custom columns to a text copy, which it then writes under a directory. The XPath
 * checks run against the document parsed at construction, while modifyHbmContents edits only the
 * modifiedContent string. A failed read or parse is logged and leaves content or xmlDoc null
 * instead of throwing. isValid reports whether both succeeded.
 */
package com.belberen.moca.db;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HbmResource {
    private static Logger _logger = LogManager.getLogger();
    
    public HbmResource(String resource) {
        this(resource, HbmResource.readHbmResourceAsString(resource));
    }
    
    /**
     * Takes the content directly, skipping the classpath lookup. Parsing happens here, so xmlDoc
     * reflects only this initial content.
     */
    protected HbmResource(String resource, String content) {
        this.resource = resource;
        this.content = content;
        this.modifiedContent = this.content;
        this.xmlDoc = HbmResource.parseHbmXmlContent(this.content);
    }
    
    public String getModifiedContent() { return this.modifiedContent; }
    /**
     * Callers should check this before the XPath methods, which evaluate against xmlDoc.
     */
    public boolean isValid() { return this.content != null && this.xmlDoc != null; }
    public boolean isModified() { return this.isModified; }
    
    private static Document parseHbmXmlContent(String content) {
        Document document = null;
        // With null content, parsing is not attempted and the document stays null.
        if (content != null) {
            try {
                document = readXmlDocument(content);
            } catch (SAXException | ParserConfigurationException | IOException e) {
                _logger.error("ERROR parsing hbm resource content", e);
            }
        }
        return document;
    }

    private static String readHbmResourceAsString(String resource) {
        String content = null;
        // The resource is resolved through the context class loader relative to the classpath
        // root. A missing resource gives a null stream, which is logged and results in null
        // content.
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        if (stream == null) {
            _logger.error("ERROR: Missing resource {}", resource);
        } else {
            try {
                content = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
            } catch (IOException e) {
                _logger.error("ERROR loading hbm resource: {}", resource, e);
            }
        }
        return content;
    }

    public boolean isTableDefined(String tableName) {
        // The table attribute must match exactly, including case.
        String tableXPath = "/hibernate-mapping/class[@table='" + tableName + "']";
        if (isExistingElement(xmlDoc, tableXPath)) {
            return true;
        }
        
        return false;
    }

    public boolean isColumnAlreadyDefined(String tableName, String columnName) {
        String tableXPath = "/hibernate-mapping/class[@table='" + tableName + "']";
        // A column counts as defined in either mapping form: a nested column element with that
        // name, or a column attribute on the property.
        String[] columnXPath = new String[] {
            tableXPath + "/property/column[@name='" + columnName + "']",
            tableXPath + "/property[@column='" + columnName + "']",
        };
        
        for (String xPath : columnXPath) {
            if (isExistingElement(xmlDoc, xPath)) {
                return true;
            }
        }
        
        return false;
    }
    
    public void modifyHbmContents(String tableName, List<String> columns) {
        // The table check guards the string surgery below; without it, the search for the table
        // attribute could find nothing.
        if (!isTableDefined(tableName)) {
            _logger.warn("Missing table element {}, skipping hbm modification", tableName);
            return;
        }
        
        // FORMAT:
        //
        // <property name="[property-name]">
        //   <column name="column-name" not-null="false"/>
        // </property>
        
        int startPoint = modifiedContent.toLowerCase().indexOf("table=\"" + tableName.toLowerCase() + "\"");
        // The table search above lowercases both sides, so it ignores case. The new properties go
        // just before the first closing class tag after that attribute, which closes this table's
        // class element.
        int insertPoint = modifiedContent.indexOf("</class>", startPoint);
        String before = modifiedContent.substring(0, insertPoint);
        String after = modifiedContent.substring(insertPoint);
        
        StringBuilder buffer = new StringBuilder(before);
        for (String columnName : columns) {
            // This check reads the document parsed at construction, not modifiedContent.
            if (isColumnAlreadyDefined(tableName, columnName)) {
                _logger.warn("Column definition {} already exists for table {}, skipping", columnName, tableName);
                continue;
            }
            
            _logger.debug("Adding a custom column definition for {} to table {}", columnName, tableName);
            // For column CUST_FLG this appends a property named custFlg that wraps a column
            // CUST_FLG with not-null="false".
            buffer.append(String.format("%n%n   <property name=\"%s\">%n      <column name=\"%s\" not-null=\"false\" />%n    </property>%n",
                                        DbCustomizationUtils.getPropertyName(columnName),
                                        columnName));
            // Set only when at least one property is actually appended; columns that are all
            // skipped leave isModified unchanged.
            isModified = true;
        }
        
        buffer.append(after);
        modifiedContent = buffer.toString();
    }

    
    public void writeModifiedContent(File customDir) {
        // The resource path is reused under customDir, so "a/b/Foo.hbm.xml" is written to
        // customDir/a/b/Foo.hbm.xml.
        File file = new File(customDir, resource);
        try {
            File dir = file.getParentFile();
            // A failure to create the directory is only logged. The write is still attempted, and
            // any IOException it raises is logged below.
            if (!dir.exists() && !dir.mkdirs()) {
                _logger.error("ERROR creating directory {}", dir.getAbsolutePath());
            }

            // Writes UTF-8 bytes with the default Files.write options, which create the file or
            // truncate an existing one.
            Files.write(file.toPath(), this.modifiedContent.getBytes(Charsets.UTF_8));
            _logger.debug("Successfully wrote modified content for resource {} to file {}",
                          this.resource, file.getAbsolutePath());
        } catch (IOException e) {
            _logger.error("ERROR writing modified content for resource {} to file {}",
                          this.resource, file.getAbsolutePath(), e);
        }
    }

    
    static Document readXmlDocument(String xmlDoc) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // The resolver supplies the DTD from the classpath, so the DOCTYPE's systemId is never
        // fetched during parsing.
        dBuilder.setEntityResolver(new EntityResolver() {

            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                // Resolve every external entity to the bundled hibernate DTD
                return new InputSource(Thread.currentThread().getContextClassLoader().getResourceAsStream("org/hibernate/hibernate-configuration-3.0.dtd"));
            }
        });
        
        Document document = dBuilder.parse(new InputSource(new StringReader(xmlDoc)));
        return document;
    }

    
    /**
     * Turns a malformed XPath into an unchecked IllegalArgumentException after printing its stack
     * trace. A valid query that matches nothing returns false.
     */
    static boolean isExistingElement(Document xmlDoc, String xpath) {
        boolean result = false;
        
        try {
            List<Element> elements = getElementList(xmlDoc, xpath);
            result = elements.size() > 0;
            
            return result;
        } catch (XPathExpressionException e) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid xpath:" + xpath, e);
            ex.printStackTrace();
            throw ex;
        }
    }
    
    
    /**
     * Only element nodes are kept, so a query that selects attributes or text yields an empty
     * list.
     */
    static List<Element> getElementList(Document xmlDoc, String xpath) throws XPathExpressionException {
        List<Element> result = new ArrayList<>();
        XPath xpathInstance = XPathFactory.newInstance().newXPath();
        NodeList nodes = (NodeList) xpathInstance.evaluate(xpath, xmlDoc, XPathConstants.NODESET);
        if (nodes != null) {
            for(int i = 0 ; i < nodes.getLength(); i++){
                Node node = nodes.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    result.add((Element) node);
                }
            }
        }
        
        return result;
    }

    public final String resource;
    public final String content;
    private final Document xmlDoc;
    /**
     * Starts equal to content and is replaced by each modifyHbmContents call that finds its table.
     */
    private String modifiedContent;
    private boolean isModified = false;
}
