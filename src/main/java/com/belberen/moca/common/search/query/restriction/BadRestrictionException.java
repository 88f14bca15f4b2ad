/*
 * Reports a column, operator and value that do not form a valid restriction, under server code
 * 930, registering each part as a named argument for the message template.
 */
package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.search.query.SearchQueryException;

public class BadRestrictionException extends SearchQueryException {
    
    public static final int SERVER_CODE = 930;

    /**
     * The ^column^, ^operator^ and ^value^ markers match the argument names passed to addArg in
     * the constructor.
     */
    private static final String MESSAGE = "[^column^ ^operator^ ^value^] "
            + "is not a valid restriction.";

    private String column;

    private String operator;

    private String value;
    
    public BadRestrictionException(String column, String operator, Object value) {
        super(SERVER_CODE, MESSAGE);
        this.column = column;
        // The operator code is translated to its SQL symbol, so "LT" becomes " < "; a code missing
        // from OPERATOR_MAP stores null.
        this.operator = RestrictionUtils.OPERATOR_MAP.get(operator);
        // A null value is shown as the text "NULL" rather than left empty.
        this.value = value == null ? "NULL" : value.toString();
        addArg("column", this.column);
        addArg("operator", this.operator);
        addArg("value", this.value);
    }
    
    public String getColumn() {
        return this.column;
    }
    
    public String getOperator() {
        return this.operator;
    }
    
    public String getValue() {
        return this.value;
    }
}
