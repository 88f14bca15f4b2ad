/*
 * Applies the input filters to the properties of a web resource found in a request body.
 * filterObject asks the resource info provider for the object's property descriptors and reads
 * each property that has both a getter and a setter. It passes each value to handleProperty.
 * Values of engine-supported types are filtered as equalities under the property name. Any other
 * value is handed back to the inspector, so nested resources are walked in turn.
 */
package com.belberen.moca.web.rest.request.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.server.webservices.inputfilter.AbstractRequestBodyInspectorModule;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A MocaInputFilter request body inspector module that works with
 * {@link WebResource}s providing a convenience method for inspecting
 * the properties of a web service resource recursively.
 * 
 */
public class WebResourceInspectorModule extends AbstractRequestBodyInspectorModule<WebResource> {
    
    /* (non-Javadoc)
     * @see com.belberen.moca.server.webservices.inputfilter.RequestBodyInspectorModule#handledType()
     */
    @Override
    public Class<WebResource> handledType() {
        return WebResource.class;
    }
    
    @Override
    public void filterObject(String name, WebResource obj) throws MocaInputFilterException {
        MocaContext context = getMocaContext();
        
        List<PropertyDescriptor> properties = webResourceInfoProvider.getWebResourceInfo(obj.getClass()).getPropertyDescriptors();
        
        for (PropertyDescriptor property : properties) {
            Method readMethod = property.getReadMethod();
            // Properties without a setter are skipped, so read-only values are never filtered.
            if (readMethod != null && property.getWriteMethod() != null) {
                try {
                    handleProperty(context, property.getName(), readMethod.invoke(obj));
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // Reflection failures are wrapped unchecked, so they propagate past the
                    // declared filter exception.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void handleProperty(MocaContext context, String name, Object value) throws MocaInputFilterException {
        if (value == null) {
            return;
        }
        
        // Values the engine cannot take directly go back to the inspector under the same property
        // name.
        if (mocaInputFilterEngine.isSupportedValueType(value.getClass())) {
            mocaInputFilterEngine.processFilters(context, name, MocaOperator.EQ, value);
        } else {
            // may be a web resource, delegate to request body inspector
            inspector.inspect(name, value);
        }
    }
    
    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    private WebResourceInfoProvider webResourceInfoProvider;
}
