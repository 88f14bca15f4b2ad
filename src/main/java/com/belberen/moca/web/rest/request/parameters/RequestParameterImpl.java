/*
 * Represents one named request parameter as an ordered list of value and operator details, each
 * built by an injected detail factory. Every add path funnels into the value-and-operator
 * overload, which creates a new detail and turns a null operator into EQ, so a caller's detail
 * objects are copied rather than kept. The single-value accessors all go through
 * getParameterDetail, which succeeds only when exactly one detail exists. Equality and hashing use
 * the name alone, which is what the hash sets built by the request context rely on.
 */
package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.request.exceptions.UnexpectedRequestParameterDetailsException;
import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of the {@link RequestParameter} interface.
 *
 */
public class RequestParameterImpl implements RequestParameter {

    /**
     * Set by RequestParameterImplFactory right after construction and used for every new detail.
     */
    private ObjectFactory<RequestParameterDetail> detailFactory;

    private String name;
    
    /**
     * Kept in insertion order; callers only ever receive copies of this list.
     */
    private List<RequestParameterDetail> details;

    private RequestContext requestContext;
    
    // Constructors -----------------------------------------------------------
    
    /**
     * Default constructor
     */
    public RequestParameterImpl() {

        this.details = new ArrayList<RequestParameterDetail>();

    }

    // Implementation of RequestParameter -------------------------------------
    
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof RequestParameter)) {
            return false;
        }

        RequestParameter other = (RequestParameter) obj;
        // Two distinct objects are equal only when both names are non-null, non-empty and the
        // same; details and context are ignored, so two parameters named "" are unequal.
        if ((this.name != null) && (!this.name.isEmpty())) {
            if ((other.getName() != null) && (!other.getName().isEmpty())) {
                return (this.name.equals(other.getName()));
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the name, agreeing with equals, so equal parameters share a hash.
        return this.name.hashCode();
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public RequestContext getRequestContext() {
        return requestContext;
    }
    
    @Override
    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }
    
    @Override
    public void addParameterDetail(Object value) {
        this.addParameterDetail(value, null);
    }
    
    @Override
    public void addParameterDetail(Object value, RequestParameterOperator operator) {
        // A new detail per call: the value is stored as given and a null operator becomes EQ, so
        // details added here never start with a null operator.
        RequestParameterDetail detail = detailFactory.getObject();
        detail.setValue(value);
        detail.setOperator(operator == null ? RequestParameterOperator.EQ : operator);
        this.details.add(detail);
    }
    
    @Override
    public void addParameterDetail(RequestParameterDetail detail) {
        // Copies value and operator into a fresh detail, so later changes to the given object do
        // not reach this parameter.
        addParameterDetail(detail.getValue(), detail.getOperator());
    }
    
    @Override
    public void addParameterDetails(Collection<RequestParameterDetail> details) {
        for (RequestParameterDetail d : details) {
            addParameterDetail(d);
        }
    }

    @Override
    public List<RequestParameterDetail> getParameterDetails() {
        // A copy: adding to or removing from it leaves this parameter unchanged, though the detail
        // objects inside are shared.
        return new ArrayList<RequestParameterDetail>(this.details);
    }
    
    @Override
    public List<RequestParameterDetail> getParameterDetails(RequestParameterOperator filter) {
        List<RequestParameterDetail> details = getParameterDetails();
        
        Iterator<RequestParameterDetail> iter = details.iterator();
        while (iter.hasNext()) {
            RequestParameterDetail detail = iter.next();
            // Keeps details whose operator equals the filter, working on the copy so the stored
            // list is untouched. With EQ 1, GT 5, EQ 2 and filter EQ, the result is EQ 1 then EQ
            // 2.
            if (!filter.equals(detail.getOperator())) {
                iter.remove();
            }
        }
        
        return details;
    }
    
    @Override
    public void clearParameterDetails() {
        this.details.clear();
    }
    
    @Override
    public RequestParameterDetail getParameterDetail() throws UnexpectedRequestParameterDetailsException {
        // Exactly one detail is required; zero, or two and more, throw with this parameter's name,
        // so every single-value accessor below fails the same way on a multi-valued parameter.
        if (this.details.size() == 1) {
            return this.details.get(0);
        }
        
        throw new UnexpectedRequestParameterDetailsException(this.name);
    }

    @Override
    public RequestParameterOperator getOperator() throws UnexpectedRequestParameterDetailsException {
    	return this.getParameterDetail().getOperator();
    }

    @Override
    public void setOperator(RequestParameterOperator operator) throws UnexpectedRequestParameterDetailsException {
    	// Changes the stored detail in place, since getParameterDetail returns the list element
    	// itself.
    	this.getParameterDetail().setOperator(operator);
    }
    
    @Override
    public Object getValue() throws UnexpectedRequestParameterDetailsException {
    	return this.getParameterDetail().getValue();
    }
    
    @Override
    public void setValue(Object value) throws UnexpectedRequestParameterDetailsException {
    	this.getParameterDetail().setValue(value);
    }

	@Override
	public Object getValueAsType(Class<?> c) throws UnexpectedRequestParameterDetailsException,
			UnsupportedTypeConversionException {
		// After the count check passes, the single detail may still throw its own conversion
		// exception.
		return this.getParameterDetail().getValueAsType(c);
	}
	
    @Override
    public boolean isBooleanTrue() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException {
        return this.getParameterDetail().isBooleanTrue();
    }
	
	@Override
	public Date getValueAsDate() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException {
		return this.getParameterDetail().getValueAsDate();
	}
	
	@Override
	public double getValueAsDouble() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException {
		return this.getParameterDetail().getValueAsDouble();
	}
	
	@Override
	public int getValueAsInt() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException {
		return this.getParameterDetail().getValueAsInt();
	}
	
    @Override
    public String getValueAsString() throws UnexpectedRequestParameterDetailsException, UnsupportedTypeConversionException {
        return this.getParameterDetail().getValueAsString();
    }
	
    // Getters/Setters --------------------------------------------------------

    public void setRequestParameterDetailFactory(ObjectFactory<RequestParameterDetail> detailFactory) {
        // Must be called before any detail is added; the parameter factory does this on creation.
        this.detailFactory = detailFactory;
    }
}
