package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.util.Date;

/**
 * Contains the data for a specific parameter detail. Each parameter detail is
 * contained in a request parameter, which may hold one or many of them.
 *
 */
public interface RequestParameterDetail {
    
    /**
     * Gets the operator for this parameter.
     * @return
     */
	public RequestParameterOperator getOperator();
	
	/**
	 * Sets the operator for this parameter.
	 * @param operator
	 */
	public void setOperator(RequestParameterOperator operator);
	
	/**
	 * Gets the value for this parameter.
	 * @return
	 */
	public Object getValue();
	
	/**
	 * Sets the value for this parameter.
	 * @param value
	 */
	public void setValue(Object value);
	
	
	/**
	 * Coerces the value to the given {@link Class}
	 * 
	 * @param c class to coerce the value to
	 * @return object with coerced value
	 */
	public Object getValueAsType(Class<?> c) throws UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value as a boolean.
	 * 
	 * @return
	 */
	public boolean isBooleanTrue() throws UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value as a Date.
	 * 
	 * @return
	 * @throws UnsupportedTypeConversionException
	 */
	public Date getValueAsDate() throws UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value as a double.
	 * 
	 * @return
	 */
	public double getValueAsDouble() throws UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value as an int.
	 * 
	 * @return
	 */
	public int getValueAsInt() throws UnsupportedTypeConversionException;
	
	/**
	 * Coerces the value as a String.
	 * 
	 * @return
	 */
	public String getValueAsString() throws UnsupportedTypeConversionException;
	
}
