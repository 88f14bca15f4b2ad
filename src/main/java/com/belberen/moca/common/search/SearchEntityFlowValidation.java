/*
 * Holds a variable path with two string arrays, equals and notEquals, and applies no check of its
 * own. The arrays are stored and returned by reference, not copied, so changes the caller makes to
 * them later show through the getters.
 */
package com.belberen.moca.common.search;

public class SearchEntityFlowValidation {
    
    public SearchEntityFlowValidation(String variablePath, String[] equals,
            String[] notEquals) {
        this.variablePath = variablePath;
        this.equals = equals;
        this.notEquals = notEquals;
    }

    public String getVariablePath() {
        return variablePath;
    }
    
    public void setVariablePath(String variablePath) {
        this.variablePath = variablePath;
    }
    
    public String[] getEquals() {
        return equals;
    }
    
    public void setEquals(String[] equals) {
        this.equals = equals;
    }
    
    public String[] getNotEquals() {
        return notEquals;
    }
    
    public void setNotEquals(String[] notEquals) {
        this.notEquals = notEquals;
    }
    
    private String variablePath;
    private String[] equals;
    private String[] notEquals;
}
