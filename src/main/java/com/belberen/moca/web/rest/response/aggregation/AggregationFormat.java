package com.belberen.moca.web.rest.response.aggregation;

/**
 * Enumeration to store various formats
 * associated with aggregation processing 
 */
public enum AggregationFormat {
    /**
     * Each constant pairs the token read from the request with the suffix used on output names;
     * for example sum of qty is returned as "qtySum".
     */
    SUM("$sum", "Sum"),
    COUNT("$count", "Count"),
    GROUP("groupBy", "Group"),
    /**
     * For the overall record count, the output name is "$total" itself, not a suffix.
     */
    COUNTALL("$total", "$total");

    // Syntax format of aggregation property
    private String syntaxFormat;
    // Format that will be appended to
    // each aggregation property name
    private String propertyFormat;

    private AggregationFormat(String syntaxFormat, String propertyFormat) {
        this.syntaxFormat = syntaxFormat;
        this.propertyFormat = propertyFormat;
    }

    public String getSyntaxFormat() {
        return syntaxFormat;
    }

    public String getPropertyFormat() {
        return propertyFormat;
    }
}
