/*
 * Describes one flow target by module name, taskflow name and task id, and can carry a set of
 * validations on variable paths. The set starts null and is created only when addValidation first
 * runs, so getValidation returns null until then unless setValidation has stored a set.
 */
package com.belberen.moca.common.search;

import java.util.HashSet;
import java.util.Set;

public class SearchEntityFlow {

    public SearchEntityFlow(String moduleName,
            String taskflowName, String taskId) {
        this.moduleName = moduleName;
        this.taskflowName = taskflowName;
        this.taskId = taskId;
    }
    
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTaskflowName() {
        return taskflowName;
    }

    public void setTaskflowName(String taskflowName) {
        this.taskflowName = taskflowName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Set<SearchEntityFlowValidation> getValidation() {
        return validation;
    }

    public void setValidation(Set<SearchEntityFlowValidation> validation) {
        this.validation = validation;
    }
    
    /**
     * setValidation keeps the caller's own set, so later adds go into that set.
     * SearchEntityFlowValidation defines no equals or hashCode, so the HashSet compares by
     * identity and keeps identical rules added twice.
     */
    public void addValidation(String variablePath, String[] equals, String[] notEquals) {
        if (validation == null) {
            validation = new HashSet<SearchEntityFlowValidation>();
        }
        
        validation.add(new SearchEntityFlowValidation(variablePath, equals, notEquals));
    }

    private String moduleName;
    private String taskflowName;
    private String taskId;
    private Set<SearchEntityFlowValidation> validation;
}
