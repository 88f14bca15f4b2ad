package com.belberen.moca.db.extensibility;

import com.belberen.moca.MocaException;

/**
 * This exception is thrown when a user attempts to generate a
 * migration script and no custom columns can be found for 
 * use in script generation.
 *
 */
public class CustomColumnsNotAvailableException extends MocaException {
	
	/**
	 * Code 920, raised before any zip entry is written.
	 */
	private static final long serialVersionUID = -3468311789571947123L;

	private static final int CODE = 920;
	private static String message = "Could not find user defined columns for use in script generation.";
	
	public CustomColumnsNotAvailableException() {
		super(CODE, message);
	}
}
