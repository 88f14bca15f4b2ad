package com.belberen.moca.server.repository.docs;

import com.belberen.moca.server.repository.ArgumentInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The documentation of a command: free-text remarks and the columns of the rows it returns
 * (each column given by name, data type and comment).
 */
public class CommandDocumentation implements Serializable {

    private static final long serialVersionUID = -6120281093962917731L;

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) {
        _remarks = remarks;
    }

    /**
     * @return the returned columns, or null when the documentation does not describe them
     */
    public List<ArgumentInfo> getReturnRows() {
        return _returnRows;
    }

    /**
     * The list is stored as given, so later changes to it by the caller show through.
     */
    public void setReturnRows(List<ArgumentInfo> returnRows) {
        _returnRows = returnRows;
    }

    private String _remarks;
    private List<ArgumentInfo> _returnRows;
}
