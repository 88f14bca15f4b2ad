/*
 * Indexes values the same way as StringIdentifierBridge, but turns the stored string back into a
 * Description when reading. The lookup uses the columnName bridge parameter, which
 * setParameterValues requires. The DescriptionService is obtained once, on first use, through a
 * holder class.
 */
package com.belberen.moca.common.search.hibernate.bridge;

import com.belberen.moca.common.DomainFactory;
import com.belberen.moca.common.description.Description;
import com.belberen.moca.common.description.DescriptionService;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.hibernate.search.bridge.ParameterizedBridge;

/**
 * Bridge for translations since they do not actually get persisted in the
 * database. They are more of a field metadata to give information about
 * what to display on the UI.
 * 
 */
public class TranslationBridge extends StringIdentifierBridge implements
        ParameterizedBridge {

    private String columnName;
    
    @Override
    public Object get(String propertyName, Document document) {
        Fieldable fieldable = document.getFieldable(propertyName);
        Description desc = null;
        if (fieldable != null) {
            String value = fieldable.stringValue();
            // The result is whatever the service returns for this column and value. A document
            // without the field gives null and makes no service call.
            desc = getDescriptionService().getDescription(columnName, value);
        }
        return desc;
    }
    
    @Override
    public void setParameterValues(Map<String, String> parameters) {
        columnName = parameters.get("columnName");
        
        // Without columnName, bridge setup fails at once rather than on every later lookup.
        if (columnName == null) {
            throw new IllegalArgumentException("Missing Column Name");
        }
        
    }
    
    protected static DescriptionService getDescriptionService() {
        return DescriptionServiceHolder.INSTANCE;
    }
    
    /**
     * The JVM initializes this holder only on the first getDescriptionService call and does so
     * once, so DomainFactory is asked for the service a single time, even when threads race.
     */
    private static class DescriptionServiceHolder {
        private static final DescriptionService INSTANCE = DomainFactory.get(DescriptionService.class);
    }
}
