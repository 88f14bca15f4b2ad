/*
 * Mutable holder for three strings: a module, a taskflow and a task context. The constructor sets
 * all three together and the setters change them one at a time. No value is checked or defaulted,
 * so each getter returns exactly what was last stored, null included.
 */
package com.belberen.moca.common.search;

public class SearchEntityContext {

    public SearchEntityContext(String moduleContext,
            String taskflowContext, String taskContext) {
        this.moduleContext = moduleContext;
        this.taskflowContext = taskflowContext;
        this.taskContext = taskContext;
    }
    
    public String getModuleContext() {
        return moduleContext;
    }

    public void setModuleContext(String moduleContext) {
        this.moduleContext = moduleContext;
    }

    public String getTaskflowContext() {
        return taskflowContext;
    }

    public void setTaskflowContext(String taskflowContext) {
        this.taskflowContext = taskflowContext;
    }

    public String getTaskContext() {
        return taskContext;
    }

    public void setTaskContext(String taskContext) {
        this.taskContext = taskContext;
    }

    private String moduleContext;
    private String taskflowContext;
    private String taskContext;
}
