package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.controllers.MocaRestController;
import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinition;
import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinitionUtil;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.custom.WebResourcePropertyCustomizationService;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;

import java.beans.PropertyDescriptor;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * This resolver handles referenced classes' properties, and in it's current form
 * returns the first type found. If no type was found and the parameter is a
 * custom one, its type is resolved by the customization service, falling back to
 * java.lang.String.
 * </p>
 * <p>
 * One should be careful with reference class definitions in order to write
 * a consistent (and hopefully complete) rest method.
 * </p>
 */
public class ReferenceClassBasedTypeResolver implements RequestParameterTypeResolver {

    private RequestParameterDefinitionUtil requestParameterDefinitionUtil;
    private WebResourceInfoProvider webResourceInfoProvider;
    private WebResourcePropertyCustomizationService customizationService;

    @Override
    public Class<?> resolveTypeForValue(RequestParameter requestParameter) {
        // Reference classes are tried first; the customization service only runs when they give no
        // type.
        Class<?> result = resolveTypeByReferenceClass(requestParameter);

        // Custom parameters are not found in the reference classes,
        // so their type is resolved at runtime
        if (result == null) {
        	String parameterName = requestParameter.getName();
        	// Only names that CustomizableUtils treats as custom get a fallback type, so other
        	// unknown parameters resolve to null and keep their raw values.
        	if (CustomizableUtils.isCustom(parameterName)) {
        		result = resolveCustomParameterType(requestParameter);
        	}
        }
        
        return result;
    }

	private Class<?> resolveTypeByReferenceClass(RequestParameter requestParameter) {
		List<Class<?>> referenceClasses = requestParameter.getRequestContext().getReferenceClasses();
		if (referenceClasses == null || referenceClasses.isEmpty())
		            return null;

		// The first matching reference class decides the type, the same precedence the name
		// resolver uses.
		for (Class<?> referenceClass : referenceClasses) {
		    if (WebResource.class.isAssignableFrom(referenceClass) || WebResourcePK.class.isAssignableFrom(referenceClass)) {
		        String propertyName = requestParameter.getName();
		        WebResourceInfo webResourceInfo = webResourceInfoProvider.getWebResourceInfo(referenceClass);
		        // A property missing from this resource is not an error; the loop moves on to the
		        // next reference class.
		        java.beans.PropertyDescriptor property = webResourceInfo.getPropertyDescriptor(propertyName);
		        if (property != null)
		            return property.getPropertyType();
		    }
		    else if (MocaRestController.class.isAssignableFrom(referenceClass)) {
		        RequestParameterDefinition parameterDefinition = requestParameterDefinitionUtil.getRequestParameterDefinition(referenceClass, requestParameter.getName());
		        // For a controller, the type declared in its parameter definition is returned as
		        // given.
		        if (parameterDefinition != null)
		            return parameterDefinition.type();
		    }
		}
		
		return null;
	}
    
    /**
     * Each value is offered to the customization service in turn, and the first non-null type
     * applies to every value of the parameter.
     */
    private Class<?> resolveCustomParameterType(RequestParameter requestParameter) {        
        for (RequestParameterDetail requestParameterDetail : requestParameter.getParameterDetails()) {
            Class<?> result = customizationService.resolveCustomPropertyType(requestParameter.getName(), requestParameterDetail.getValue());
            if (result != null)
            	return result;
        }

        // No type could be resolved, fall back to String
        return java.lang.String.class;
    }
    
    @Autowired
    public void setRequestParameterDefinitionUtil(RequestParameterDefinitionUtil requestParameterDefinitionUtil) {
        this.requestParameterDefinitionUtil = requestParameterDefinitionUtil;
    }

    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }

    @Autowired
    public void setWebResourcePropertyCustomizationService(WebResourcePropertyCustomizationService customizationService){
    	this.customizationService = customizationService;
    }
    
    
}
