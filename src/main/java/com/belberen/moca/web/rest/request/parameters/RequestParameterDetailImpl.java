/*
 * Holds one operator and one value for a request parameter and converts that value on demand
 * through a TypeConversionUtil. The getters and setters only read and write the two fields, with
 * no defaulting or checks. Each conversion method hands the current value to the util on every
 * call, so results follow any later setValue. The util arrives through setTypeConversionUtil,
 * which the detail factory calls right after construction, and it has to be there before any
 * conversion runs.
 */
package com.belberen.moca.web.rest.request.parameters;

import com.belberen.moca.web.rest.utils.TypeConversionUtil;
import com.belberen.moca.web.rest.utils.UnsupportedTypeConversionException;

import java.util.Date;

/**
 * Default implementation of the {@link RequestParameterDetail} interface.
 *
 */
public class RequestParameterDetailImpl implements RequestParameterDetail {
    
    /**
     * Starts null; RequestParameterImpl substitutes EQ when it creates details, but setOperator
     * here accepts null.
     */
    private RequestParameterOperator operator;
    
    private Object value;

    private TypeConversionUtil typeConversionUtil;
    
    // Constructors -----------------------------------------------------------
    
    public RequestParameterDetailImpl() {
        this.operator = null;
        this.value = null;
    }
    
    // Implementation of RequestParameterDetail -------------------------------
    
    @Override
    public RequestParameterOperator getOperator() {
        return operator;
    }
    
    @Override
    public void setOperator(RequestParameterOperator operator) {
        this.operator = operator;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

	@Override
	public Object getValueAsType(Class<?> c) throws UnsupportedTypeConversionException {
		// Delegates coercion to the util; a value it cannot convert surfaces as
		// UnsupportedTypeConversionException.
		return this.typeConversionUtil.parseAsType(value, c);
	}
    
    @Override
    public boolean isBooleanTrue() throws UnsupportedTypeConversionException {
        return this.typeConversionUtil.parseBoolean(value);
    }
    
    @Override
    public Date getValueAsDate() throws UnsupportedTypeConversionException {
        return this.typeConversionUtil.parseDate(value);
    }
    
    @Override
    public double getValueAsDouble() throws UnsupportedTypeConversionException {
        return this.typeConversionUtil.parseDouble(value);
    }
    
    @Override
    public int getValueAsInt() throws UnsupportedTypeConversionException {
        return this.typeConversionUtil.parseInt(value);
    }
    
    @Override
    public String getValueAsString() throws UnsupportedTypeConversionException {
        return this.typeConversionUtil.parseString(value);
    }
    
    // Getters/Setters --------------------------------------------------------

    /**
     * @param typeConversionUtil the typeConversionUtil to set
     */
    public void setTypeConversionUtil(TypeConversionUtil typeConversionUtil) {
        this.typeConversionUtil = typeConversionUtil;
    }
}
