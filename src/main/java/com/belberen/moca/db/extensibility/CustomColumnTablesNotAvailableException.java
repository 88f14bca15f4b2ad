package com.belberen.moca.db.extensibility;

import com.belberen.moca.MocaException;

/**
 * This exception is thrown when a user attempts to generate a
 * migration script and none of the user defined columns have
 * been applied to any table.
 *
 */
public class CustomColumnTablesNotAvailableException extends MocaException {
	
	/**
	 * Thrown with code 921 after the zip has been written, when no column had a table.
	 */
	private static final long serialVersionUID = -3468311789571947145L;

	private static final int CODE = 921;
	private static String message = "Unable to generate migration script: No user defined columns have been applied to tables.";
	
	public CustomColumnTablesNotAvailableException() {
		super(CODE, message);
	}
}
