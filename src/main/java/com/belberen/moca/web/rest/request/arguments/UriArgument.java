package com.belberen.moca.web.rest.request.arguments;

/**
 * A raw URI argument: its name and every value given for it.
 */
public class UriArgument {

    private final String name;
    private final String[] values;

    public UriArgument(String name, String[] values) {
        this.name = name;
        // The array is kept as passed, so later changes by the caller show through getValues.
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }

    public boolean hasValues() {
        // Null and empty arrays both count as no values. An array holding only nulls still counts
        // as having values.
        return values != null && values.length > 0;
    }
}
