package com.belberen.moca.analysis;

/**
 * The level of importance for the issue in question
 *
 */
public enum IssueLevel {
    /**
     * The weights rise with severity. Issue ordering uses the enum's declaration order, not these
     * numbers.
     */
    NONE(0),
    INFO(10),
    WARN(1000),
    ERROR(10000);
    
    private int _level;
    
    IssueLevel(Integer level){
        this._level = level;
    }
    
    public Integer getLevel() {
        return _level;
    }
}
