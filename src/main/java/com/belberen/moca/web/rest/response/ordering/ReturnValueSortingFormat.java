package com.belberen.moca.web.rest.response.ordering;

/**
 * Format strings for the request parameters
 * 
 *
 */
public enum ReturnValueSortingFormat {
    /** orderBy request parameter */
    ORDERBY("orderBy"),
    /** top request parameter */
    TOP("top"),
    /** descending */
    DESC("desc"),
    /** ascending */
    ASC("asc");
    
    /**
     * The literal text matched in request parameters; DESC is compared ignoring case, so "DESC"
     * and "Desc" both count.
     */
    private String syntaxFormat;
    
    ReturnValueSortingFormat(String syntaxFormat) {
        this.syntaxFormat = syntaxFormat;
    }
    
    /**
     * Returns the string format
     */
    public String getSyntaxFormat() {
        return syntaxFormat;
    }
}
