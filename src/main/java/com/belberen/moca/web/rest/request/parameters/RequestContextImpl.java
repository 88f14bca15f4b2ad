/*
 * Keeps at most one request parameter per name in a hash map, plus a separate list of reference
 * classes. New parameters come from the injected parameter factory and are linked back to this
 * context, and removal clears that link. The add methods append a detail to whatever parameter
 * already holds the name, while the set methods store a fresh parameter in place of it. The
 * filtered read asks the injected info provider for the bean property names of the given resource
 * classes and keeps parameters whose names match one of them or count as custom.
 */
package com.belberen.moca.web.rest.request.parameters;

import com.google.common.collect.Sets;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of the {@link RequestContext} interface.
 *
 */
public class RequestContextImpl implements RequestContext {
    
    /**
     * Source of every new parameter on both the add and set paths; it is injected by the setter
     * under the requestParameterFactory qualifier and must be present before a name is first added
     * or set.
     */
    private ObjectFactory<RequestParameter> requestParameterFactory;
    
    private WebResourceInfoProvider webResourceInfoProvider;
    
    /**
     * Keyed by each parameter's name, so a name maps to one parameter; being a HashMap, lists
     * built from it come back in no fixed order.
     */
    private Map<String, RequestParameter> requestParameters = new HashMap<String,RequestParameter>();
    
    /**
     * Insertion-ordered list that accepts duplicates, since the add methods append without any
     * checks.
     */
    private List<Class<?>> referenceClasses = new ArrayList<Class<?>>();
    
    // Implementation of RequestContext ---------------------------------------

    @Override
    public RequestParameter getRequestParameter(String name) {
        return requestParameters.get(name);
    }
    
    @Override
    public RequestParameter getRequestParameter(RequestParameter.ReservedNames reservedName) {
        // Looks up by the enum's string name, so a parameter stored under the plain name "limit"
        // is the same one found through LIMIT.
        return requestParameters.get(reservedName.getName());
    }
    
    @Override
    public List<RequestParameter> getRequestParameters(Class<?>... referenceClasses) {
    	// A null array, or the single null element that the no-argument overload passes, skips
    	// filtering and returns a new list of every stored parameter. An empty array does not take
    	// this path: it collects no supported names, so only custom-named parameters survive.
    	if (referenceClasses == null || referenceClasses.length == 1 && referenceClasses[0] == null) {
    		return new ArrayList<RequestParameter>(requestParameters.values());
    	}
    	
    	Set<String> supportedKeys = new HashSet<String>();
    	
    	/*
    	 * Find the set of supported names from the given reference classes to determine any unsupported ones
    	 */
    	for (Class<?> c : referenceClasses) {
    		// Null entries and classes that are neither web resources nor their keys add no names,
    		// so passing only such classes leaves just the custom-named parameters.
    		if (c == null || !(WebResource.class.isAssignableFrom(c) || WebResourcePK.class.isAssignableFrom(c))) {
    			continue;
    		}
    		// Every bean property name of the class becomes an accepted name, and names from
    		// several classes are unioned: properties id and name on one class and code on another
    		// accept all three.
    		WebResourceInfo wri = webResourceInfoProvider.getWebResourceInfo(c);
    		for (PropertyDescriptor pd : wri.getPropertyDescriptors()) {
    			supportedKeys.add(pd.getName());
    		}
    	}
    	
    	/*
    	 * We include any names we've found as supported and any names that are
    	 * custom fields
    	 */
    	List<RequestParameter> filteredRequestParameters = new ArrayList<RequestParameter>();
    	
        for (Map.Entry<String, RequestParameter> entry : requestParameters.entrySet()) {
            String name = entry.getKey();
        	// A parameter survives only if its name is a property of one of the classes or
        	// CustomizableUtils reports it as custom; reserved names such as limit are dropped too
        	// unless some class has a property of that name.
        	if (!supportedKeys.contains(name)
        	        && !CustomizableUtils.isCustom(name)) {
        	    continue;
        	}
        	// Null entries are skipped here, unlike in the unfiltered copy above.
        	if (entry.getValue() != null) {
        		filteredRequestParameters.add(entry.getValue());
        	}
        }
        
        // A new list on each call, so changing it leaves the map untouched.
        return filteredRequestParameters;
    }
    
    @Override
    public List<RequestParameter> getRequestParameters() {
    	// The cast makes Java pass an array holding one null instead of a null array; the first
    	// check of the filtered overload catches that case and returns every parameter.
    	return getRequestParameters((Class<?>) null);
    }
    
    @Override
    public Set<RequestParameter> getPagingRequestParameters() {
        // Missing parameters become null elements and a HashSet keeps one null: with neither set
        // the result is a one-element set holding null, and with only limit set it holds that
        // parameter and null.
        return Sets.newHashSet(getRequestParameter(RequestParameter.ReservedNames.OFFSET), getRequestParameter(RequestParameter.ReservedNames.LIMIT));
    }
    
    @Override
    public Set<RequestParameter> getSortRequestParameters() {
        // Always one element: the sort parameter, or null when none is stored.
        return Sets.newHashSet(getRequestParameter(RequestParameter.ReservedNames.SORT));
    }
    
    @Override
    public Set<String> getParameterNames() {
        // The map's own key view, so it reflects later adds and removals, and removing a name
        // through it removes that parameter from the context.
        return this.requestParameters.keySet();
    }
    
    @Override
    public void addRequestParameter(String name, Object value) {
        // The null operator is passed on; RequestParameterImpl turns it into EQ when it builds the
        // detail.
        this.addRequestParameter(name, value, null);
    }
    
    @Override
    public void addRequestParameter(String name, Object value, RequestParameterOperator operator) {
        // An existing parameter is reused, so adding "status" A then "status" B leaves one
        // parameter with two details rather than two parameters.
        RequestParameter requestParameter = getRequestParameter(name);
        if (requestParameter == null) {
            // Only a first-time name creates a parameter; it is named and linked before being
            // stored, so its map key equals its name.
            requestParameter = requestParameterFactory.getObject();
            requestParameter.setName(name);
            requestParameter.setRequestContext(this);
            this.requestParameters.put(requestParameter.getName(), requestParameter);
        }
        // Appended even when the value is null or repeats one already present.
        requestParameter.addParameterDetail(value, operator);
    }
    
    /**
     * Not part of the interface; it unpacks value and operator so the parameter builds its own new
     * detail instead of keeping the given object.
     */
    public void addRequestParameter(String name, RequestParameterDetail detail) {
        addRequestParameter(name, detail.getValue(), detail.getOperator());
    }
    
    @Override
    public void addRequestParameter(String name, List<RequestParameterDetail> details) {
        // Each detail goes through the add path, so all land in one parameter after any details it
        // already had; an empty list creates nothing.
        for (RequestParameterDetail detail : details) {
            addRequestParameter(name, detail);
        }
    }
    
    @Override
    public void setRequestParameter(String name, Object value) {
        this.setRequestParameter(name, value, null);
    }
    
    @Override
    public void setRequestParameter(String name, Object value, RequestParameterOperator operator) {
        // Always a fresh parameter, so earlier details under the name are discarded: after add A,
        // add B, set C the name holds only C.
        RequestParameter parameter = requestParameterFactory.getObject();
        parameter.setName(name);
        parameter.addParameterDetail(value, operator);
        setRequestParameter(parameter);
    }

    @Override
    public void setRequestParameter(RequestParameter parameter) {
        // Stored under the parameter's own name, replacing any parameter already there, so the
        // name must be set before this call.
        parameter.setRequestContext(this);
        this.requestParameters.put(parameter.getName(), parameter);
    }
    
    @Override
    public void setRequestParameters(Collection<RequestParameter> parameters) {
        // Applied one at a time in iteration order, so when two share a name the later one wins.
        for (RequestParameter parameter : parameters) {
            setRequestParameter(parameter);
        }
    }
    
    @Override
    public RequestParameter removeRequestParameter(String name) {
        // A name that is not stored returns null and changes nothing; a found parameter has its
        // context cleared so it no longer refers back here.
        RequestParameter ret = this.requestParameters.remove(name);
        if (ret != null) {
            ret.setRequestContext(null);
        }
        return ret;
    }
    
    @Override
    public RequestParameter removeRequestParameter(RequestParameter.ReservedNames reservedName) {
        return this.removeRequestParameter(reservedName.getName());
    }
    
    @Override
    public void addReferenceClasses(Collection<Class<?>> referenceClasses) {
    	// Appends all of them, keeping any duplicates already present.
    	this.referenceClasses.addAll(referenceClasses);
    }
    
    @Override
    public void addReferenceClass(Class<?> referenceClass) {
    	this.referenceClasses.add(referenceClass);
    }
    
    @Override
    public List<Class<?>> getReferenceClasses() {
    	// The internal list itself, not a copy, so a caller that modifies it changes this
    	// context's reference classes.
    	return this.referenceClasses;
    }
    
    // Getters/Setters --------------------------------------------------------

    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    
    @Autowired
    @Qualifier("requestParameterFactory")
    public void setRequestParameterFactory(final ObjectFactory<RequestParameter> requestParameterFactory) {
        this.requestParameterFactory = requestParameterFactory;
    }

}
