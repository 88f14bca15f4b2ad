package com.belberen.moca.web.rest.response.expansion;

/**
 * An enumeration that defines some property expansion strings
 * used throughout framework
 */
public enum ExpansionFormat {
	
	/**
	 * This is the http request parameter name that should be
	 * provided on the request for property expansion
	 */
	EXPANSION_PARAMETER_NAME("expand");
	
	private String format;
	
	/**
	 * The format is the literal request parameter name, and expand reads it when looking up the
	 * parameter.
	 */
	ExpansionFormat(String format) {
		this.format = format;
	}
	
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
}
