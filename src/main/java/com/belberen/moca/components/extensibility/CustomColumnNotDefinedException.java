package com.belberen.moca.components.extensibility;

/**
 * Unchecked exception indicating that a custom column was not defined in the extensibility
 * system but it is being accessed by the code.
 */
public class CustomColumnNotDefinedException extends RuntimeException {
    private static final long serialVersionUID = -7598919005188408827L;

    /**
     * Constructor for CustomColumnNotDefinedException
     * 
     * @param column
     *             The column that triggered the exception
     */
    public CustomColumnNotDefinedException(String column) {
        // A null column is appended as the text "null", so the message still builds.
        super("Custom column not defined in cust_col_definition table: " + column);
    }
}
