/*
 * Lists the comparison operators used in search criteria, each carrying a two-letter code that
 * toString returns and getEnum maps back to the constant.
 */
package com.belberen.moca.common.search;

public enum Operator {

    Equals("EQ"),
    NotEquals("NE"),
    LessThan("LT"),
    GreaterThan("GT"),
    LessThanOrEqual("LE"),
    GreaterThanOrEqual("GE");
    
    Operator(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return this.value;
    }
    
    @Override
    public String toString() {
        return this.getValue();
    }
    
    /**
     * Matching ignores case, so "ge" and "GE" both give GreaterThanOrEqual. A null or unknown code
     * throws IllegalArgumentException with no message.
     */
    public static Operator getEnum(String value) {
        
        if (value == null) {
            throw new IllegalArgumentException();
        }
        
        for(Operator v : values()){
            if(value.equalsIgnoreCase(v.getValue())){
                return v;
            }
        }
        
        throw new IllegalArgumentException();
    }
    
    private String value;
}
